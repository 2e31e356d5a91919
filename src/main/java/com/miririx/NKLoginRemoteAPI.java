/*
 * Sends the SDK's login-related requests to the login server: first-run activation, device login,
 * auto-login, account login, registration, account binding and password reset. Each method builds
 * one URL from NKUtil.getLoginHost() and a second from NKUtil.getLoginIP() with the same path. It
 * serializes a JSONObject body and hands both addresses and the caller's callback to
 * NKHttpUtil.postJson, so results arrive only through that callback. Almost every body carries the
 * device description from NKDeviceUtil.getNKLoginBaseJson() under "device_info". Failures while
 * building or posting become callBack.onError("nkb_server_error") instead of being thrown.
 */
package com.miririx;

import org.json.JSONObject;

public class NKLoginRemoteAPI {

    /**
     * Created by getInstance on its first call and reused afterwards; init does no setup and
     * always returns true.
     */
    private static NKLoginRemoteAPI instance;

    static NKLoginRemoteAPI getInstance() {
        if (instance == null) {
            instance = new NKLoginRemoteAPI();
        }
        return instance;
    }

    public boolean init() {
        NKLog.MiriRix.d("NKLoginRemoteAPI init");
        return true;
    }

    /**
     * Unlike the other requests, this one has no try/catch, so an exception from building the
     * device JSON or from postJson reaches the caller instead of callBack.onError. The body is the
     * device description alone, not wrapped under "device_info".
     */
    void firstRunActive(NKHttpCallBack callBack) {
        NKLog.MiriRix.d("NKLoginRemoteAPI firstRunActive");
        String url = NKUtil.getLoginHost() + "/nik/login/active";
        String ip = NKUtil.getLoginIP() + "/nik/login/active";
        NKHttpUtil.getInstance().postJson(url, ip, NKDeviceUtil.getInstance().getNKLoginBaseJson().toString(), callBack);
    }

    /**
     * Posts to the same register path as register, but takes the device id from
     * NKDeviceUtil.getImei() and sends no password. register instead receives imei as a parameter
     * and sends the password under "extra".
     */
    void loginConvert(String id, String token, String type, String email, NKHttpCallBack callBack) {
        String url = NKUtil.getLoginHost() + "/nik/login/register/";
        String ip = NKUtil.getLoginIP() + "/nik/login/register/";
        try {
            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("token", token);
            data.put("type", type);
            data.put("email", email);
            data.put("imei", NKDeviceUtil.getInstance().getImei());
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI loginByPhone Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }

    void autoLogin(String uuid, String autoCode, NKHttpCallBack callBack) {
        // autoCode is appended to the path as-is, with no encoding: "abc" gives host +
        // "/nik/login/auto/abc", and a null autoCode gives ".../auto/null" through string
        // concatenation.
        String url = NKUtil.getLoginHost() + "/nik/login/auto/" + autoCode;
        String ip = NKUtil.getLoginIP() + "/nik/login/auto/" + autoCode;
        try {
            JSONObject data = new JSONObject();
            data.put("uuid", uuid);
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI loginByPhone Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }

    void loginByDevice(NKHttpCallBack callBack) {
        String url = NKUtil.getLoginHost() + "/nik/login/device/";
        String ip = NKUtil.getLoginIP() + "/nik/login/device/";
        try {
            JSONObject data = new JSONObject();
            // Device login identifies the device with getTouristImei(), not the getImei() value
            // that loginConvert sends.
            data.put("imei", NKDeviceUtil.getInstance().getTouristImei());
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI loginByDevice Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }


    void bindAccount(String autoCode, String bindId, String bindType, String uuid, String userName, String psw, NKHttpCallBack callBack) {
        String url = NKUtil.getLoginHost() + "/nik/login/bind";
        String ip = NKUtil.getLoginIP() + "/nik/login/bind";
        try {
            JSONObject data = new JSONObject();
            // These keys come from NKSDKConstants (auto_code, bind_id, bind_type, user_name,
            // password), while uuid uses a literal equal to NKSDKConstants.KEY_UUID. Changing a
            // constant changes the field name the server receives.
            data.put(NKSDKConstants.KEY_AUTO_CODE, autoCode);
            data.put(NKSDKConstants.KEY_BIND_ID, bindId);
            data.put(NKSDKConstants.KEY_BIND_TYPE, bindType);
            data.put(NKSDKConstants.KEY_USER_NAME, userName);
            data.put("uuid", uuid);
            data.put(NKSDKConstants.KEY_PASSWORD, psw);
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI bindAccount Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }

    void loginByAccount(String accountId, String password, NKHttpCallBack callBack) {
        String url = NKUtil.getLoginHost() + "/nik/login/account/";
        String ip = NKUtil.getLoginIP() + "/nik/login/account/";
        try {
            JSONObject data = new JSONObject();
            data.put("account_id", accountId);
            data.put("password", password);
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI loginByAccount Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }

    void resetPassword(String accountId, String oldPassword, String newPassword, NKHttpCallBack callBack) {

        String url = NKUtil.getLoginHost() + "/nik/login/account/reset/";
        String ip = NKUtil.getLoginIP() + "/nik/login/account/reset/";
        try {
            JSONObject data = new JSONObject();
            data.put("account_id", accountId);
            // The current password travels under "password", the same key loginByAccount uses, and
            // the replacement under "new_password".
            data.put("password", oldPassword);
            data.put("new_password", newPassword);
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI resetPassword Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }

    /**
     * 注册新账号
     */
    void register(String id, String imei, String email, String psw, String token, String type, NKHttpCallBack callBack) {
        String url = NKUtil.getLoginHost() + "/nik/login/register/";
        String ip = NKUtil.getLoginIP() + "/nik/login/register/";
        try {
            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("type", type);
            data.put("email", email);
            // The password is sent under "extra", not under "password" as in loginByAccount.
            data.put("extra", psw);
            data.put("token", token);
            data.put("imei", imei);
            data.put("device_info", NKDeviceUtil.getInstance().getNKLoginBaseJson());
            NKHttpUtil.getInstance().postJson(url, ip, data.toString(), callBack);
        } catch (Exception e) {
            NKLog.MiriRix.d("NKLoginRemoteAPI register Exception" + e.getMessage());
            callBack.onError("nkb_server_error");
        }
    }
}
