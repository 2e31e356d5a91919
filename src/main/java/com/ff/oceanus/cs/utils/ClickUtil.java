/*
 * Debounces taps with one static timestamp shared by every caller, so a tap on one button also
 * blocks a tap on another within half a second.
 */
package com.ff.oceanus.cs.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtil {
    /**
     * 两次有效点击的最小间隔(毫秒)
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * 0 until a click is accepted, so the first click always counts, even just after boot.
     */
    private static long lastClickTime;

    /**
     * True when this click comes within MIN_CLICK_DELAY_TIME of the last accepted one; such a
     * click does not move the interval on.
     */
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. Example: with a tap accepted at 1000 ms, a
        // tap at 1300 is fast and one at 1500 is accepted.
        if (lastClickTime != 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
