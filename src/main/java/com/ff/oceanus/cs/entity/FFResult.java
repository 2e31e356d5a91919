/*
 * Parses a raw server response into a code, a message and an optional result object. The
 * constructor throws JSONException when the string is not a JSON object.
 */
package com.ff.oceanus.cs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FFResult {
	
	// =====[[[ JSON字段
	/**
	 * =====返回码
	 */
	private int code;
	
	/**
	 * =====返回内容
	 */
	private String message;
	
	/**
	 * =====返回对象
	 */
	private JSONObject result;
	// ]]]===== JSON字段
	
	public FFResult(String responseStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(responseStr);
		// A missing code reads as 0.
		code = jsonObject.optInt("code");
		message = jsonObject.optString("message");
		// Null when "result" is absent or is not an object.
		result = jsonObject.optJSONObject("result");
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public JSONObject getResult() {
		return result;
	}
}
