/*
 * Holds one feedback text, either set through the setter or read from the "description" key of a
 * JSON object; the JSON constructor is package-private, so only code in this package can build one
 * that way.
 */
package com.ff.oceanus.cs.entity;

import org.json.JSONObject;

/**
 * 玩家提交的一条反馈内容
 */
public class FFFeedbackInfo {
	/**
	 * A null object leaves description null; a present object without the key gives "".
	 */
	FFFeedbackInfo(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		description = jsonObject.optString("description");
	}
	
	/**
	 * Leaves description null until setDescription is called.
	 */
	public FFFeedbackInfo() {
	}
	
	/**
	 * =====反馈描述
	 */
	private String description;
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
}
