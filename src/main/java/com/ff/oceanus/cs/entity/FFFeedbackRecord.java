/*
 * Pairs one user entry in a feedback history with the optional staff reply to it. FFFeedback
 * builds it from JSON, or it can be assembled through the public no-argument constructor and the
 * setters.
 */
package com.ff.oceanus.cs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FFFeedbackRecord {

	/**
	 * =====用户上传的数据
	 */
	private FFFeedbackInfo info;
	
	/**
	 * =====回复
	 */
	private FFFeedbackReply reply;
	
	FFFeedbackRecord(JSONObject jsonObject) throws JSONException {
		// FFFeedbackInfo is constructed even when "feedback_info" is absent, in which case it
		// receives null.
		info = new FFFeedbackInfo(jsonObject.optJSONObject("feedback_info"));
		JSONObject replyObj = jsonObject.optJSONObject("reply");
		// reply stays null for an entry nobody has answered yet, so getReply can return null.
		if (replyObj != null) {
			reply = new FFFeedbackReply(replyObj);
		}
	}
	
	public FFFeedbackRecord() {
	}
	
	//====================================================================
	//===== getter and setter
	//====================================================================
	
	/**
	 * =====用户上传的数据
	 */
	public FFFeedbackInfo getInfo() {
		return info;
	}
	/**
	 * =====回复
	 */
	public FFFeedbackReply getReply() {
		return reply;
	}
	
	public void setInfo(FFFeedbackInfo info) {
		this.info = info;
	}
	
	public void setReply(FFFeedbackReply reply) {
		this.reply = reply;
	}
	
}
