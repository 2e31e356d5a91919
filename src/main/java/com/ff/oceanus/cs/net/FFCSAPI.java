/*
 * Builds and sends customer-service feedback requests to a host taken from FFConfig: a multipart
 * upload for new feedback, and JSON posts for listing, deleting and finishing feedback. Every
 * request goes through FFCSHttpUtil with a callback supplied by the caller. One lazily created
 * instance holds the host, and init must set it before any request; until then the host is empty
 * and each URL is just the path. Every request carries the same identity fields from FFRoleInfo.
 * The instance also stores a current feedback and type, which other code can share through the
 * accessors.
 */
package com.ff.oceanus.cs.net;

import android.content.Context;
import android.os.Build;

import com.ff.oceanus.cs.entity.FFFeedback;
import com.ff.oceanus.cs.entity.FFRoleInfo;
import com.ff.oceanus.cs.utils.FFConfig;
import com.ff.oceanus.cs.utils.FFLog;
import com.ff.oceanus.cs.utils.NetUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FFCSAPI {
    /**
     * 上报某种类型问题
     */
    private static final String FEEDBACK_COMMIT = "/report";
    /**
     * 删除已完结的反馈信息
     */
    private static final String FEEDBACK_DELETE = "/delete";
    /**
     * 查看反馈列表
     */
    private static final String FEEDBACK_QUERY = "/list";
    /**
     * 完结反馈
     */
    private static final String FEEDBACK_FINISH = "/finish";
    // [ ================== 反馈 ==================]
    
    private String host = "";
    /**
     * -1 means no type is chosen; it is only stored and read through the accessors, and no request
     * here uses it.
     */
    private int feedbackType = -1;
    
    private FFCSAPI() {
        
    }
    
    public static FFCSAPI getInstance() {
        return FFCSInstance.INSTANCE;
    }
    
    /**
     * The holder is initialized by the JVM on the first getInstance call, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class FFCSInstance {
        private static final FFCSAPI INSTANCE = new FFCSAPI();
    }
    
    public void init() {
        // If reading the config throws, the exception is only printed and host keeps its old
        // value, which is empty on a first call.
        try {
            host = FFConfig.getInstance().getCsHost();
            // Strips one trailing slash so that joining with "/report" does not give a double
            // slash: "cs/" becomes "cs", while "cs//" becomes "cs/".
            if (host.endsWith("/")) {
                host = host.substring(0, host.lastIndexOf("/"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared holder for the feedback currently being worked on; none of the requests read it.
     */
    private FFFeedback feedback;
    
    /**
     * 上传完整信息[图文]
     * 
     * @param roleInfo
     * @param feedbackID
     * @param type
     * @param contactInfo
     * @param callBack
     */
    public void commitFeedback(Context context, FFRoleInfo roleInfo, int feedbackID, int type,
            String description, List<String> filePath, String contactInfo,
            FFCSCallBack callBack) {
        String url = host + FEEDBACK_COMMIT;
        int imgLen = filePath == null ? 0 : filePath.size();
        // The capacity is only a sizing hint for the HashMap, which grows as needed.
        Map<String, Object> valueMap = new HashMap<>(13 + imgLen);
        // roleInfo is dereferenced at once, so it must not be null.
        valueMap.put("uuid", roleInfo.getUuid());
        valueMap.put("token", roleInfo.getToken());
        valueMap.put("feedback_id", feedbackID);// 反馈ID
        valueMap.put("type", type);
        valueMap.put("game_id", roleInfo.getGameId());
        valueMap.put("server_id", roleInfo.getServerId());
        valueMap.put("role_id", roleInfo.getRoleId());
        valueMap.put("role_name", roleInfo.getRoleName());
        valueMap.put("description", description);
        valueMap.put("zone_id", roleInfo.getZoneId());
        valueMap.put("device_model", Build.MODEL);// 设备
        valueMap.put("net_type", NetUtils.getNetworkState(context));// 网络
        valueMap.put("contact_info", contactInfo);
        if (filePath != null) {
            valueMap.put("img_num", filePath.size());
            // Each path becomes a File keyed by its index; two paths give img_num 2, img0 and
            // img1. Whether the files exist is not checked here.
            for (int i = 0; i < filePath.size(); i++) {
                valueMap.put("img" + i, new File(filePath.get(i)));
            }
        } else {
            // A null list still sends img_num 0, so the key is always present.
            valueMap.put("img_num", 0);
        }
        // 提交数据
        FFCSHttpUtil.getInstance().uploadFile(url, valueMap, callBack);
    }
    
    /**
     * 查询反馈信息列表
     * 
     * @param roleInfo
     * @param callBack
     */
    public void queryFeedbackList(FFRoleInfo roleInfo, FFCSCallBack callBack) {
        // Goes to the four-argument overload, so neither "index" nor "feedback_id" is sent.
        feedbackRequest(FEEDBACK_QUERY, roleInfo, 0, callBack);
    }
    
    /**
     * 查询反馈信息列表
     * 
     * @param roleInfo
     * @param callBack
     */
    public void queryFeedbackList(FFRoleInfo roleInfo, int index,
            FFCSCallBack callBack) {
        // Goes to the five-argument overload with 0 as the id, so "index" is sent and
        // "feedback_id" is left out.
        feedbackRequest(FEEDBACK_QUERY, roleInfo, index, 0, callBack);
    }
    
    /**
     * 查询反馈信息列表
     * 
     * @param roleInfo
     * @param callBack
     */
    public void queryFeedbackList(FFRoleInfo roleInfo, int index, int startID,
            FFCSCallBack callBack) {
        // startID is sent under the "feedback_id" key; a value of 0 leaves it out.
        feedbackRequest(FEEDBACK_QUERY, roleInfo, index, startID, callBack);
    }
    
    /**
     * 查询反馈信息包含额外参数
     * @param roleInfo
     * @param extra
     * @param index
     * @param startID
     * @param callBack
     */
    public void queryFeedbackList(FFRoleInfo roleInfo, JSONObject extra, int index, int startID,
            FFCSCallBack callBack) {
        // extra is nested under the "extra" key only when it is non-null.
        feedbackRequest(FEEDBACK_QUERY, roleInfo, extra, index, startID, callBack);
    }
    
    /**
     * 删除反馈信息(完结之后的反馈信息)
     * 
     * @param roleInfo
     * @param feedbackID
     * @param callBack
     */
    public void deleteFeedback(FFRoleInfo roleInfo, int feedbackID, FFCSCallBack callBack) {
        // Delete and finish build the same body and differ only in the path; a feedbackID of 0
        // sends no id at all.
        feedbackRequest(FEEDBACK_DELETE, roleInfo, feedbackID, callBack);
    }
    
    /**
     * 完结反馈
     * 
     * @param roleInfo
     * @param feedbackID
     * @param callBack
     */
    public void finishFeedback(FFRoleInfo roleInfo, int feedbackID, FFCSCallBack callBack) {
        feedbackRequest(FEEDBACK_FINISH, roleInfo, feedbackID, callBack);
    }
    
    // [ ================== private method ==================]
    // feedbackID 如果为0，则无效
    private void feedbackRequest(String path, FFRoleInfo roleInfo, int feedbackID,
            FFCSCallBack callBack) {
        String url = host + path;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", roleInfo.getUuid());
            jsonObject.put("token", roleInfo.getToken());
            jsonObject.put("game_id", roleInfo.getGameId());
            jsonObject.put("zone_id", roleInfo.getZoneId());
            jsonObject.put("server_id", roleInfo.getServerId());
            jsonObject.put("role_id", roleInfo.getRoleId());
            jsonObject.put("role_name", roleInfo.getRoleName());
            if (feedbackID != 0)
                jsonObject.put("feedback_id", feedbackID);
            // The post sits inside the try, so a JSONException from any put skips the request and
            // the callback is never called.
            FFCSHttpUtil.getInstance().postJson(url, jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    // feedbackID 如果为0，则无效
    private void feedbackRequest(String path, FFRoleInfo roleInfo, int index, int feedbackID,
            FFCSCallBack callBack) {
        String url = host + path;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", roleInfo.getUuid());
            jsonObject.put("token", roleInfo.getToken());
            jsonObject.put("game_id", roleInfo.getGameId());
            jsonObject.put("zone_id", roleInfo.getZoneId());
            jsonObject.put("server_id", roleInfo.getServerId());
            jsonObject.put("role_id", roleInfo.getRoleId());
            jsonObject.put("role_name", roleInfo.getRoleName());
            // In this overload "index" is always sent, even when it is 0.
            jsonObject.put("index", index);
            if (feedbackID != 0)
                jsonObject.put("feedback_id", feedbackID);
            FFCSHttpUtil.getInstance().postJson(url, jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    // feedbackID 如果为0，则无效
    private void feedbackRequest(String path, FFRoleInfo roleInfo, JSONObject extra, int index,
            int feedbackID, FFCSCallBack callBack) {
        String url = host + path;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", roleInfo.getUuid());
            jsonObject.put("token", roleInfo.getToken());
            jsonObject.put("game_id", roleInfo.getGameId());
            jsonObject.put("zone_id", roleInfo.getZoneId());
            jsonObject.put("server_id", roleInfo.getServerId());
            jsonObject.put("role_id", roleInfo.getRoleId());
            jsonObject.put("role_name", roleInfo.getRoleName());
            jsonObject.put("index", index);
            if (extra != null) {
                jsonObject.put("extra", extra);
                // Logs the extra payload before it is sent.
                FFLog.FFGame.d("=====:" + extra.toString());
            }
            if (feedbackID != 0)
                jsonObject.put("feedback_id", feedbackID);
            FFCSHttpUtil.getInstance().postJson(url, jsonObject.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public FFFeedback getFeedback() {
        return feedback;
    }
    
    public void setFeedback(FFFeedback feedback) {
        this.feedback = feedback;
    }
    
    public String getHost() {
        return host;
    }
    
    public int getFeedbackType() {
        return feedbackType;
    }
    
    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }
}
