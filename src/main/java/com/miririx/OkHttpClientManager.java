/*
 * Sends JSON POST requests with OkHttp and hands the result to a listener on the activity's UI
 * thread. A lazily created singleton exposes post, and each call builds its own client with a
 * five-second connect timeout. Network failures, body-read failures and exceptions thrown by
 * enqueue all end in the listener's onFailure; successful replies arrive with their bodies already
 * read into memory.
 */
package com.miririx;

import android.app.Activity;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class OkHttpClientManager {

    private static OkHttpClientManager mInstance;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on first use and reused after that; the private constructor keeps this the only way
     * to get an instance.
     */
    static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    private OkHttpClientManager() {
    }

    /**
     * Both methods are always called on the activity's UI thread.
     */
    interface OkHttpListener {

        void onResponse(Response response);
        void onFailure();
    }

    void post(final Activity activity, final String url, final JSONObject data, final OkHttpListener okHttpListener) {
        // A new client is built for each request, so the 5 s connect timeout applies only to this
        // call.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        RequestBody body = RequestBody.create(JSON, data.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = okHttpClient.newCall(request);
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            okHttpListener.onFailure();
                        }
                    });
                }

                @Override
                public void onResponse(Response reply) {
                    // the body is read and closed here, off the main thread; the listener gets it in memory
                    final Response response;
                    try {
                        response = reply.newBuilder()
                                .body(ResponseBody.create(reply.body().contentType(), reply.body().bytes())).build();
                    } catch (IOException e) {
                        // A read failure goes to the same path as a network failure, so the
                        // listener gets onFailure on the UI thread.
                        onFailure(reply.request(), e);
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            okHttpListener.onResponse(response);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    okHttpListener.onFailure();

                }
            });
        }
    }

}
