/*
 * Sends customer-service requests: postJson sends JSON bodies and uploadFile sends multipart
 * forms, and both go through enqueue, so every call runs asynchronously on the one OkHttpClient
 * that init builds. The holder class creates the single instance on the first getInstance call.
 * Each init replaces the client, so calls already queued keep the old client while new calls use
 * the new one. Results come back to FFCSCallBack as the raw body string, and the callback decides
 * success from the body's content rather than from the HTTP status.
 */
package com.ff.oceanus.cs.net;

import com.ff.oceanus.cs.utils.FFLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Singleton around one OkHttpClient for the customer-service server. init() must run before any
 * request. Both callbacks run on an OkHttp worker thread; callers post their view work to the UI
 * thread themselves.
 */
public class FFCSHttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Seconds allowed for connecting and for each read; writes get UPLOAD_TIMEOUT instead.
     */
    private static final int TIMEOUT = 10;
    /**
     * A report carries up to three images of up to 2 MB, so sending gets more time.
     */
    private static final int UPLOAD_TIMEOUT = 60;

    private OkHttpClient client;

    private FFCSHttpUtil() {

    }

    public static FFCSHttpUtil getInstance() {
        return FFCSHttpInstance.INSTANCE;
    }

    /**
     * Lazy holder: the JVM builds INSTANCE on the first getInstance call, and class loading makes
     * that one-time and thread-safe without locks.
     */
    private static class FFCSHttpInstance {
        private static final FFCSHttpUtil INSTANCE = new FFCSHttpUtil();
    }

    /**
     * FFCSSDK calls this on every open, so each open gets a fresh client.
     */
    public void init() {
        client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        // Only the write timeout is long, because an upload spends its time sending. Each read of
        // the answer must still make progress within TIMEOUT seconds, and postJson shares the same
        // 60-second write limit.
        client.setWriteTimeout(UPLOAD_TIMEOUT, TimeUnit.SECONDS);
    }

    public void postJson(String url, String json, FFCSCallBack callBack) {
        FFLog.FFGame.d("postJson url = " + url);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        enqueue(request, callBack);
    }

    /**
     * Multipart form: File values go as file parts named after the file, every other value as a
     * text field. Null values are left out, as JSONObject.put leaves them out of postJson bodies.
     */
    public void uploadFile(String url, Map<String, Object> params, FFCSCallBack callBack) {
        FFLog.FFGame.d("uploadFile url = " + url);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof File) {
                File file = (File) value;
                // Maps by file extension, so "shot.png" is sent as image/png, and a name with no
                // known extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = type == null ? OCTET_STREAM : MediaType.parse(type);
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            } else {
                // Numbers and booleans are sent as their toString text; for example, Integer 3
                // becomes "3".
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        enqueue(request, callBack);
    }

    /**
     * Any response hands its body to onSuccess, which reads the result code itself. A failed
     * connection, an unreadable file part or an unreadable body gives onError.
     */
    private void enqueue(Request request, final FFCSCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                FFLog.FFGame.e("request failed: " + request.urlString(), e);
                // e.getMessage() can be null, so onError may receive null.
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                String body;
                try {
                    // string() reads the whole body into memory and closes it, so it can run only
                    // once per response. A non-2xx status still arrives here with its body.
                    body = response.body().string();
                } catch (IOException e) {
                    FFLog.FFGame.e("read response failed", e);
                    callBack.onError(e.getMessage());
                    return;
                }
                callBack.onSuccess(body);
            }
        });
    }
}
