/*
 * Answers each SDK lifecycle call at once, on the calling thread, with RESULT_OK through the
 * inherited listener, after letting NKBaseSDK's version run first. Login always reports the fixed
 * uuid "1234567890" and token "invalid token"; pay only defers to the base class and sdkPay does
 * nothing, so no pay callback comes from here.
 */
package com.miririx;

import org.json.JSONException;
import org.json.JSONObject;

public class NKFakeSDK extends NKBaseSDK {

    @Override
    public void sdkInit() {
        JSONObject jsonObject = new JSONObject();
        try {
            // RESULT_OK goes in as the int 0, unlike the "0" string state of server replies.
            jsonObject.put(NKConsts.KEY_RESULT, NKConsts.RESULT_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onInit(NKConsts.RESULT_OK, jsonObject);
    }

    @Override
    public void login(String lineID, String lineName) {
        super.login(lineID, lineName);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NKConsts.KEY_RESULT, NKConsts.RESULT_OK);
            jsonObject.put(NKConsts.KEY_UUID,   "1234567890");
            jsonObject.put(NKConsts.KEY_TOKEN,  "invalid token");
        } catch (JSONException e) {
            NKLog.MiriRix.e(e);
        }
        listener.onLogin(NKConsts.RESULT_OK, jsonObject);
    }

    @Override
    public void logout() {
        super.logout();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NKConsts.KEY_RESULT, NKConsts.RESULT_OK);
        } catch (JSONException e) {
            NKLog.MiriRix.e(e);
        }
        listener.onLogout(NKConsts.RESULT_OK, jsonObject);
    }

    @Override
    public void pay(final NKPayInfo payInfo) {
        super.pay(payInfo);
    }

    @Override
    public void sdkPay() {

    }

    @Override
    public void quit() {
        super.quit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NKConsts.KEY_RESULT, NKConsts.RESULT_OK);
        } catch (JSONException e) {
            NKLog.MiriRix.e(e);
        }
        listener.onQuit(NKConsts.RESULT_OK, jsonObject);
    }

    /**
     * Capability answers are constant: a quit panel, no user center, version "0.1" and platform ID
     * 0.
     */
    @Override
    public boolean hasQuitPanel() {
        return true;
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public String getVersion() {
        return "0.1";
    }

    @Override
    public int getPlatformID() {
        return 0;
    }

}
