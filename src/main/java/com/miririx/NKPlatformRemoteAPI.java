/*
 * Posts scan-login and scan-order requests to a server whose host and port the caller supplies,
 * not to the configured login or pay hosts. Both methods send the same six fields and differ only
 * in path.
 */
package com.miririx;

import org.json.JSONObject;

public class NKPlatformRemoteAPI {

    public static NKPlatformRemoteAPI instance;

    public static NKPlatformRemoteAPI getInstance() {
        if (instance == null) {
            instance = new NKPlatformRemoteAPI();
        }
        return instance;
    }

    public void scanLogin(String host, String port, String uuid, String token, String autoCode, String type, String ticket, JSONObject deviceInfo, NKHttpCallBack callBack) {
        String url = host + ":" + port + "/nik/login/scan";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", uuid);
            jsonObject.put("token", token);
            jsonObject.put("auto_code", autoCode);
            jsonObject.put("type", type);
            jsonObject.put("ticket", ticket);
            jsonObject.put("device_info", deviceInfo);
            NKHttpUtil.getInstance().postJson(url, url, jsonObject.toString(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors reach the callback as a fixed user-facing message ("server error, please exit
            // and retry"), not the "nkb_server_error" code used by the login and pay APIs.
            callBack.onError("服务器异常，请退出重试");
        }
    }

    public void scanOrder(String host, String port, String uuid, String token, String autoCode, String type, String ticket, JSONObject deviceInfo, NKHttpCallBack callBack) {
        String url = host + ":" + port + "/nik/order/scan";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", uuid);
            jsonObject.put("token", token);
            jsonObject.put("auto_code", autoCode);
            jsonObject.put("type", type);
            jsonObject.put("ticket", ticket);
            jsonObject.put("device_info", deviceInfo);
            NKHttpUtil.getInstance().postJson(url, url, jsonObject.toString(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError("服务器异常，请退出重试");
        }
    }

    public boolean init() {
        return true;
    }
}
