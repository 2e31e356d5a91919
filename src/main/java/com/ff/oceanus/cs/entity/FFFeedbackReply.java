/*
 * Holds one reply's sender id, sender name, text and time, read as strings from a JSON object; no
 * setters exist, so they are fixed after construction.
 */
package com.ff.oceanus.cs.entity;

import org.json.JSONObject;

public class FFFeedbackReply {
	FFFeedbackReply(JSONObject jsonObject) {
		// A null object leaves all four fields null, whereas missing keys in a non-null object
		// become empty strings.
		if (jsonObject == null) {
			return;
		}
		gmUUID = jsonObject.optString("gm_uuid");
		gmName = jsonObject.optString("gm_name");
		gmContent = jsonObject.optString("gm_content");
		gmCreateTime = jsonObject.optString("gm_create_time");
	}
	
	/**
	 * =====gmuuid
	 */
	private String gmUUID;
	/**
	 * =====gm昵称
	 */
	private String gmName;
	/**
	 * =====gm回复内容
	 */
	private String gmContent;
	/**
	 * =====回复时间
	 */
	private String gmCreateTime;
	
	public String getGmUUID() {
		return gmUUID;
	}
	public String getGmName() {
		return gmName;
	}
	public String getGmContent() {
		return gmContent;
	}
	public String getGmCreateTime() {
		return gmCreateTime;
	}
	
}
