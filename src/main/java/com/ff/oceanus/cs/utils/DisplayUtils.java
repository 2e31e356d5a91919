package com.ff.oceanus.cs.utils;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for code that sets view sizes at run time.
 */
public class DisplayUtils {

    /**
     * dp to px at the screen's density, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds half up before the cast truncates: 10 dp at density 2.75 gives 28 px,
        // not 27.
        return (int) (dip * density + 0.5f);
    }
}
