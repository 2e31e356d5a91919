/*
 * Posts JSON reports to a configured data server with OkHttp, and tries a configured IP address
 * once when the host attempt fails. A single lazily created instance owns one OkHttpClient, whose
 * timeouts and retry setting are fixed in the constructor. init has to run before uploadData,
 * because uploadData builds both the host URL and the IP URL from NKDConfig. uploadData hands post
 * an NKDCallBack whose error branch starts the second post. Outcomes are only logged and nothing
 * is returned to the caller.
 */
package com.miririx.nkodatasdk;

import android.app.Activity;

import com.miririx.NKDeviceUtil;
import com.miririx.nkodatasdk.util.NKDCallBack;
import com.miririx.nkodatasdk.util.NKDConfig;
import com.miririx.nkodatasdk.util.NKDataLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends the game's and the SDK's event reports (json) to the data server.
 */
public class NKDataSDK {
    private static final String UPLOAD_PATH = "/nkdata/upload";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Seconds, applied separately to the connect, read and write phases, so one attempt can last
     * longer than 10 seconds in total.
     */
    private static final int TIMEOUT = 10;

    private static NKDataSDK instance;
    private final OkHttpClient client = new OkHttpClient();

    private NKDataSDK() {
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        // the IP retry below is the only retry
        client.setRetryOnConnectionFailure(false);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static NKDataSDK getInstance() {
        if (instance == null) {
            instance = new NKDataSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        NKDataLog.NKLog.d("NKDataSDK init");
        NKDConfig.getInstance().init(activity);
    }

    public void onCreate() {
        NKDataLog.NKLog.d("NKDataSDK onCreate");
    }

    public void onDestroy() {
        NKDataLog.NKLog.d("NKDataSDK onDestroy");
    }

    public String getDeviceId() {
        return NKDeviceUtil.getInstance().getImei();
    }

    /**
     * Posts json to the data host on OkHttp's threads; when that fails, once more to the data IP.
     */
    public void uploadData(final String json) {
        NKDataLog.NKLog.d("uploadData " + json);
        // Built now rather than on failure, so the fallback uses the IP that NKDConfig held when
        // the upload began.
        final String ipUrl = NKDConfig.getInstance().getDataIp() + UPLOAD_PATH;
        post(NKDConfig.getInstance().getDataHost() + UPLOAD_PATH, json, new NKDCallBack() {
            @Override
            public void onSuccess(String msg) {
                NKDataLog.NKLog.d("upload success " + msg);
            }

            @Override
            public void onError(String msg) {
                // The nested callback starts no further post, so one upload makes at most two
                // attempts: host, then IP.
                NKDataLog.NKLog.w("upload to host failed: " + msg + ", retry with ip");
                post(ipUrl, json, new NKDCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        NKDataLog.NKLog.d("upload success " + msg);
                    }

                    @Override
                    public void onError(String msg) {
                        NKDataLog.NKLog.e("upload failed: " + msg);
                    }
                });
            }
        });
    }

    /**
     * A URL the builder rejects is reported through onError at once on the caller's thread, so the
     * IP fallback can start before any network call has been made.
     */
    private void post(String url, String json, final NKDCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, json))
                    .build();
        } catch (Exception e) {
            // no data host configured (NKDConfig not loaded) gives an unusable url
            callBack.onError(url + " " + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                String body;
                try {
                    // The body is read before the status is checked, so a failed reply still
                    // carries its text, for example "http 500 <body>".
                    body = response.body().string();
                } catch (IOException e) { // a reply cut short fails like no reply
                    callBack.onError(e.getMessage());
                    return;
                }
                // isSuccessful covers codes 200 to 299; a 404 becomes "http 404 ..." and also
                // triggers the IP retry in uploadData.
                if (response.isSuccessful()) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onError("http " + response.code() + " " + body);
                }
            }
        });
    }
}
