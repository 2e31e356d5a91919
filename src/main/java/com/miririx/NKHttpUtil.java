/*
 * Sends JSON POST requests through one shared OkHttp client and turns each reply into an NKResult
 * for an NKHttpCallBack. Each public post tries the host URL first; when that connection fails it
 * sends the same body to the IP URL, and only that second failure reaches the caller as onError.
 * postJson also reports failed connections and non-zero or unreadable replies through reportData,
 * tagged with the uuid saved in NKDataCenter. init must run before any post, and callbacks arrive
 * on OkHttp's worker threads.
 */
package com.miririx;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NKHttpUtil {
    /**
     * Static and created by init, so it is null until init runs; calling init again swaps in a new
     * client for later requests.
     */
    private static OkHttpClient client;
    /**
     * Seconds, applied separately to connect, read and write, so one stalled phase fails the call
     * after 6 s.
     */
    private static final int TIMEOUT = 6;

    private static NKHttpUtil mInstance = null;

    public static NKHttpUtil getInstance(){
        NKLog.MiriRix.d("NKHttpUtil getInstance");
        if (mInstance == null) {
            mInstance = new NKHttpUtil();
        }
        return mInstance;
    }

    public void init(){
        NKLog.MiriRix.d("NKHttpUtil init");
        client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        // With OkHttp's own retry off, a failed connection goes straight to onFailure, where the
        // code's host-to-IP fallback takes over.
        client.setRetryOnConnectionFailure(false);
        // Beyond 20 calls per host or 256 in all, the dispatcher queues new calls until running
        // ones finish.
        client.getDispatcher().setMaxRequestsPerHost(20);
        client.getDispatcher().setMaxRequests(256);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * First try to post request to the url server domain name, if the request fails,
     * try again with postJson(String ipUrl, String json, NKHttpCallBack callBack)
     * @param hostUrl
     * @param ipUrl
     * @param json
     * @param callBack
     */
    public void postJson(final String hostUrl, final String ipUrl, final String json, final NKHttpCallBack callBack) {
        // NKLog.MiriRix starts at ERROR level, so these d() lines print nothing unless its level
        // is lowered.
        NKLog.MiriRix.d("NKHttpUtil postJson json url = "+hostUrl);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(hostUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NKLog.MiriRix.d("NKHttpUtil response onFailure");
                // The fallback is enqueued before the failure is reported, so one host failure
                // yields at most two requests and one error report per failed attempt.
                postJson(ipUrl, json, callBack);    // Host request failed, retry with the IP url
                reportData(NKConsts.TYPE_REQUEST_ERROR, hostUrl,"");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                NKLog.MiriRix.d("NKHttpUtil response success");
                try {
                    // onResponse fires for any HTTP status, including 500; only whether the body
                    // parses as JSON decides between onSuccess and onError, and string() reads and
                    // closes the body.
                    String str = response.body().string();
                    JSONObject obj = new JSONObject(str);
                    NKResult result = new NKResult();
                    result.setCode(obj.optString(NKConsts.KEY_CODE));
                    // optInt gives 0 when state is missing or not a number, so {"code":"a"} yields
                    // state "0" and no report, while {"state":3,"code":"x"} yields "3" and a
                    // report with code "x".
                    result.setState(""+obj.optInt(NKConsts.KEY_STATE));
                    result.setMessage(obj.optString(NKConsts.KEY_MESSAGE));
                    result.setResult(obj.optString(NKConsts.KEY_RESULT));
                    // onSuccess is called whatever the state is, so the caller must check getState
                    // itself; the report is sent after it.
                    callBack.onSuccess(result);
                    if (!result.getState().equals("0")){
                        reportData(NKConsts.TYPE_REQUEST_VALIDATION, hostUrl, result.getCode());
                    }
                } catch (Exception e) {
                    // The catch also covers callBack.onSuccess, so an exception thrown there ends
                    // up here and the caller then gets onError after onSuccess.
                    e.printStackTrace();
                    NKLog.MiriRix.d("NKHttpUtil response Exception " + e.getMessage());
                    callBack.onError("nkb_server_error");
                    reportData(NKConsts.TYPE_REQUEST_VALIDATION, hostUrl, "DataError");
                }
            }
        });
    }

    /**
     * Retries the request over the IP url after the host request failed.
     * @param ipUrl
     * @param json
     * @param callBack
     */
    private void postJson(final String ipUrl, final String json, final NKHttpCallBack callBack) {
        // This is the last attempt. A failed connection reaches the caller as
        // "nkb_connect_server_timeout", a reply that can't be read or parsed as "nkb_server_error".
        NKLog.MiriRix.d("NKHttpUtil postJson json url = "+ipUrl);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(ipUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NKLog.MiriRix.d("NKHttpUtil response onFailure ");
                callBack.onError("nkb_connect_server_timeout");
                reportData(NKConsts.TYPE_REQUEST_ERROR, ipUrl, "");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String str = response.body().string();
                    JSONObject obj = new JSONObject(str);
                    NKResult result = new NKResult();
                    result.setCode(obj.optString(NKConsts.KEY_CODE));
                    result.setState(""+obj.optInt(NKConsts.KEY_STATE));
                    result.setMessage(obj.optString(NKConsts.KEY_MESSAGE));
                    result.setResult(obj.optString(NKConsts.KEY_RESULT));
                    callBack.onSuccess(result);
                    if (!result.getState().equals("0")){
                        reportData(NKConsts.TYPE_REQUEST_VALIDATION, ipUrl, result.getCode());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    NKLog.MiriRix.d("NKHttpUtil response Exception " + e.getMessage());
                    callBack.onError("nkb_server_error");
                    reportData(NKConsts.TYPE_REQUEST_VALIDATION, ipUrl, "DataError");
                }
            }
        });
    }

    /**
     * Only delivery matters here: any response, whatever its status or body, has its body closed
     * unread and hands an empty NKResult to onSuccess, and nothing is sent to reportData.
     */
    public void  postCheckOrderJson(final String hostUrl, final String ipUrl, final String json, final NKHttpCallBack callBack) {
        NKLog.MiriRix.d("url = "+hostUrl);
        RequestBody body = RequestBody.create(JSON, json);
        NKLog.MiriRix.d("body = "+json);
        Request request = new Request.Builder()
                .url(hostUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NKLog.MiriRix.d("NKHttpUtil response onFailure");
                postCheckOrderJson(ipUrl, json, callBack);    // Host request failed, retry with the IP url
            }

            @Override
            public void onResponse(Response response) throws IOException {
                NKLog.MiriRix.d("postCheckOrderJson success");
                response.body().close();
                callBack.onSuccess(new NKResult());
            }
        });
    }

    private void  postCheckOrderJson(String ipUrl, String json, final NKHttpCallBack callBack){
        NKLog.MiriRix.d("postCheckOrderJson with ip");
        NKLog.MiriRix.d("url = "+ipUrl);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(ipUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NKLog.MiriRix.d("NKHttpUtil response onFailure");
                // Here an IP failure reaches the caller as "nkb_server_error", not the timeout
                // string postJson uses.
                callBack.onError("nkb_server_error");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                NKLog.MiriRix.d("postCheckOrderJson success");
                response.body().close();
                callBack.onSuccess(new NKResult());
            }
        });
    }

    /**
     * Reports a request error together with the stored uuid to the SDK.
     */
    private void reportData(String type, String object, String code){
        // getStringData returns "" when no uuid is saved, and NKDataCenter.init must have run or
        // this lookup fails.
        String uuid = NKDataCenter.getInstance().getStringData(NKConsts.KEY_UUID);
        // Arguments are reordered: the URL passed in as object goes last, after type, uuid and
        // code.
        NKBaseSDK.getInstance().reportData(type, uuid, code, object);
    }
}
