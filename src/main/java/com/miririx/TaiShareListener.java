/*
 * Three callbacks, one for each stage (setup, authorisation and the share result), each with a
 * code and a readable message.
 */
package com.miririx;

/**
 * The game's callbacks from the share SDK. Codes are NKConsts.RESULT_OK (0),
 * RESULT_USER_CANCEL (1) and RESULT_UNKNOWN_ERROR (-1).
 */
public interface TaiShareListener {
    void onInit(int code, String message);

    void onAuth(int code, String message);

    void onResult(int code, String message);
}
