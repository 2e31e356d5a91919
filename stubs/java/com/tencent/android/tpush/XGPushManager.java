// Stand-in for the push service: registering an account answers a device token made from the
// app and the account; register and unregister are logged under the tag "XGPush".
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    static final String TAG = "XGPush";

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account).getBytes())
                .toString().replace("-", "");
        Log.i(TAG, "registerPush account=" + account + " token=" + token);
        // Called at once on the caller's thread, unlike the push service, which answers
        // asynchronously.
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush " + context.getPackageName());
    }
}
