// Stand-in for the push service's configuration: keeps the debug switch and logs it (tag "XGPush").
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
        Log.i(XGPushManager.TAG, "enableDebug " + enable);
    }
}
