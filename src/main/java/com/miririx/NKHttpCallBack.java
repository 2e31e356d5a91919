package com.miririx;

/**
 * Callback function interface that encapsulates HTTP response events from the server
 */
public interface NKHttpCallBack {
    /**
     * Server data responds to callback functions with success or failure
     * @param result
     */
    void onSuccess(NKResult result);
    /**
     * Receives a short key such as "nkb_server_error" or "nkb_connect_server_timeout", not text
     * from the server.
     */
    void onError(String result);
}
