/*
 * Looks up resources by name and type at runtime, so code can refer to layouts, ids and strings by
 * name rather than through generated R constants. It also builds a compact date string.
 */
package com.ff.oceanus.cs.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FFCSUtils {
    /**
     * The generic return type is inferred at the call site, so a wrong type fails only with a
     * ClassCastException there.
     */
    public static <T extends View> T findView(View parent, String id) {
        return parent.findViewById(getIdFromResource(parent.getContext(), id));
    }

    public static <T extends View> T findView(Activity activity, String id) {
        return activity.findViewById(getIdFromResource(activity, id));
    }

    /**
     * An unknown name resolves to 0, and getString(0) throws Resources.NotFoundException.
     */
    public static String getStringFromResource(Context context, String resName) {
        return context.getString(getFromResource(context, resName, "string"));
    }

    public static int getLayoutIdFromResource(Context context, String resName) {
        return getFromResource(context, resName, "layout");
    }

    public static int getIdFromResource(Context context, String resName) {
        return getFromResource(context, resName, "id");
    }

    public static int getDrawableFromResource(Context context, String resName) {
        return getFromResource(context, resName, "drawable");
    }

    public static int getDimenFromResource(Context context, String resName) {
        return getFromResource(context, resName, "dimen");
    }

    public static int getColorFromResource(Context context, String resName) {
        return getFromResource(context, resName, "color");
    }

    /**
     * All lookups search the context's own package; getIdentifier returns 0 when nothing matches.
     */
    private static int getFromResource(Context context, String resName, String type) {
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * The date is six digits: two-digit year, then month, then day, in local time.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
