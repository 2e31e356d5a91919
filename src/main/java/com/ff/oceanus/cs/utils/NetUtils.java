/*
 * Classifies the active network connection as a short upper-case label for the feedback report,
 * reading ConnectivityManager afresh on each call with no caching.
 */
package com.ff.oceanus.cs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 当前网络类型, 随反馈一起上报
 */
public class NetUtils {

    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_MOBILE = "MOBILE";
    private static final String NETWORK_NONE = "NONE";

    /**
     * The kind of the active network: "WIFI", "MOBILE", or "NONE" when nothing is connected. Other
     * kinds (ethernet, ...) give their own type name in upper case.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated like having no connection, so the method returns "NONE"
        // instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Locale.US keeps upper-casing the same in every device locale; in a Turkish locale, "i"
        // would otherwise become a dotted capital.
        return info.getTypeName().toUpperCase(Locale.US);
    }
}
