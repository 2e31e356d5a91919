/*
 * Thin wrapper over android.util.Log with the fixed tag "UnityGame" and only the debug, info and
 * error levels; messages are passed through unchanged.
 */
package com.garratix.haxy;

import android.util.Log;

/**
 * Logs under the activity's tag, so the shell's own lines read together in logcat.
 */
public class DebugHelper {
	private static final String TAG = "UnityGame";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
