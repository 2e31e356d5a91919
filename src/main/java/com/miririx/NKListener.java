/*
 * One callback per SDK operation; each passes a result code and a JSON object, so the game handles
 * outcomes as they arrive rather than through return values.
 */
package com.miririx;

import org.json.JSONObject;

/**
 * The game's callbacks from the SDK. The code is NKConsts.RESULT_OK (0) on success.
 */
public interface NKListener {
    void onInit(int code, JSONObject json);

    void onLogin(int code, JSONObject json);

    void onLogout(int code, JSONObject json);

    void onPay(int code, JSONObject json);

    void onQuit(int code, JSONObject json);
}
