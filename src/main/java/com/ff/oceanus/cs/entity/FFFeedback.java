/*
 * Wraps one feedback entry parsed from a server JSON object. The constructor reads the plain
 * fields with opt getters, so a missing key becomes 0 or an empty string. It then fills the
 * screenshot array and the conversation history from nested arrays, building each history element
 * as an FFFeedbackRecord, which in turn builds its own info and reply. After construction only
 * status and serialNum can be changed. The raw JSON is kept in jsonResult, and both array helpers
 * read from it.
 */
package com.ff.oceanus.cs.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class FFFeedback {
	/**
	 * =====充值反馈
	 */
	public static final int TYPE_RECHARGE = 1;
	/**
	 * =====BUG反馈
	 */
	public static final int TYPE_BUG = 2;
	/**
	 * =====玩法建议
	 */
	public static final int TYPE_ADVISE = 3;
	/**
	 * 包含以上所有类型的反馈
	 */
	public static final int TYPE_LIST = 4;
	/**
	 * =====已完结
	 */
	public static final int STATUS_FINISH = 0;
	/**
	 * =====已提交(未回复)
	 */
	public static final int STATUS_COMMIT = 1;
	/**
	 * =====GM已被回复(未追问)
	 */
	public static final int STATUS_REPLY = 2;
	/**
	 * =====玩家已追问，GM未回复
	 */
	public static final int STATUS_APPEND = 3;
	/**
	 * =====玩家已追问，GM已回复
	 */
	public static final int STATUS_APPEND_REPLY = 4;

	/**
	 * Must be assigned before setImgs and setHistory run, since both read their arrays from it
	 * rather than from a parameter.
	 */
	private JSONObject jsonResult;
	
	/**
	 * =====反馈ID（同时也是唯一标识ID）
	 */
	private int feedbackID; 
	/**
	 * =====反馈类型1.充值；2.bug; 3.玩法建议
	 */
	private int type;
	/**
	 * =====反馈描述
	 */
	private String description;
	/**
	 * =====反馈状态(只需要知道是否完结即可，会有提示)
	 */
	private int status;
	/**
	 * =====反馈创建时间
	 */
	private String createTime;
	/**
	 * =====设备信息
	 */
	private String deviceModel;
	/**
	 * =====网络状态
	 */
	private String netType;
	/**
	 * =====联系
	 */
	private String contactInfo;
	/**
	 * =====版本
	 */
	private String version;
	/**
	 * =====截图的序列号
	 */
	private String serialNum;
	/**
	 * =====截图
	 */
	private String[] imgs;
	/**
	 * =====fd-cs 对话记录
	 */
	private List<FFFeedbackRecord> history; 
	
	/**
	 * Only setHistory can throw here, when a history element is not a JSON object; the whole
	 * object is then abandoned.
	 */
	public FFFeedback(JSONObject jsonObject) throws JSONException {
		jsonResult = jsonObject;
		// optInt yields 0 for a missing or non-numeric key, so feedbackID 0 means the server sent
		// no id.
		feedbackID = jsonResult.optInt("feedback_id");
		type = jsonResult.optInt("type");
		description = jsonResult.optString("description");
		// A missing "status" also reads as 0, which equals STATUS_FINISH, so such a feedback looks
		// finished.
		status = jsonResult.optInt("status");
		createTime = jsonResult.optString("create_time");
		deviceModel = jsonResult.optString("device_model");
		netType = jsonResult.optString("net_type");
		contactInfo = jsonResult.optString("contact_info");
		version = jsonResult.optString("version");
		serialNum = jsonResult.optString("serial_num");
		// Order matters: both helpers dereference jsonResult, which was set at the top of the
		// constructor.
		setImgs();
		setHistory();
	}

	private void setImgs() {
		JSONArray imgsList = jsonResult.optJSONArray("imgs");
		// guard clause
		if (imgsList == null) {
			return;
		}
		String[] imgs = new String[imgsList.length()];
		for (int i = 0; i < imgsList.length(); i++) {
			try {
				imgs[i] = (String) imgsList.get(i);
			} catch (JSONException e) {
				// A failed element leaves its slot null while the loop goes on, so the array keeps
				// the JSON array's length.
				e.printStackTrace();
			}
		}
		this.imgs = imgs;
	}

	private void setHistory() throws JSONException {
		JSONArray historyList = jsonResult.optJSONArray("history");
		// guard clause
		if (historyList == null) {
			// An empty list rather than null, so getHistory callers can iterate without a null
			// check.
			history = new ArrayList<>();
			return;
		}
		
		List<FFFeedbackRecord> historyArr = new ArrayList<>(historyList.length());
		for (int i = 0; i < historyList.length(); i++) {
			// getJSONObject throws for a non-object element, which propagates out of the
			// constructor instead of skipping that element.
			historyArr.add(new FFFeedbackRecord(historyList.getJSONObject(i)));
		}
		history = historyArr;
	}
	
	//=====================================================================
	//====get set
	//=====================================================================
	
	/**
	 * =====反馈ID（同时也是唯一标识ID）
	 */
	public int getFeedbackID() {
		return feedbackID;
	}

	/**
	 * =====反馈类型1.充值；2.bug; 3.玩法建议
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns the internal array itself, or null when the JSON had no "imgs".
	 */
	public String[] getImgs() {
		return imgs;
	}
	
	/**
	 * =====反馈描述
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * =====反馈状态(只需要知道是否完结即可，会有提示)
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * =====反馈状态(只需要知道是否完结即可，会有提示)
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * =====反馈创建时间
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * =====设备信息
	 */
	public String getDeviceModel() {
		return deviceModel;
	}
	
	/**
	 * =====网络状态
	 */
	public String getNetType() {
		return netType;
	}
	
	/**
	 * =====联系
	 */
	public String getContactInfo() {
		return contactInfo;
	}
	
	/**
	 * =====版本
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * =====截图的序列号
	 */
	public String getSerialNum() {
		return serialNum;
	}
	
	/**
	 * =====截图的序列号
	 */
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public List<FFFeedbackRecord> getHistory() {
		return history;
	}
}
