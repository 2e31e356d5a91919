/*
 * Maps short region tags to Locale values and applies the chosen locale to a context's resources,
 * so later resource lookups use that language.
 */
package com.ff.oceanus.cs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {

    public static final String LANGUAGE_TAG_CH = "CN";
    public static final String LANGUAGE_TAG_TW = "TW";
    public static final String LANGUAGE_TAG_EN = "EN";
    public static final String LANGUAGE_TAG_KR = "KR";
    public static final String LANGUAGE_TAG_TH = "TH";


    /**
     * Changes the configuration of the passed context's Resources in place. Strings already loaded
     * are not refreshed by this call.
     */
    public static void setLanguage(Context context, String tag) {
        Locale locale = getLocale(tag);
        FFLog.FFGame.d("language"+locale.getCountry());
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // setLocale exists from API 17; older versions assign the public locale field.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        res.updateConfiguration(conf, dm);

    }


    /**
     * TW and any unrecognized tag both give Traditional Chinese. A null tag throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static Locale getLocale(String tag) {

        switch (tag) {
            case LanguageUtils.LANGUAGE_TAG_EN:
                return Locale.ENGLISH;
            case LANGUAGE_TAG_TW:
            default:
                return Locale.TRADITIONAL_CHINESE;
            case LANGUAGE_TAG_CH:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_TAG_KR:
                return Locale.KOREA;
            case LANGUAGE_TAG_TH:
                // Locale has no Thai constant, so it is built from the language and country codes.
                return new Locale("th","TH");
        }
    }


}
