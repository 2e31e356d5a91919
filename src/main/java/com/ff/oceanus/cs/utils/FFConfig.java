/*
 * Holds key-value settings loaded from an asset properties file through a single lazily created
 * shared instance. init must run before any getter, because properties stays null until then.
 */
package com.ff.oceanus.cs.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FFConfig {


    private static FFConfig instance;

    public static FFConfig getInstance(){
        if (null == instance) {
            instance = new FFConfig();
        }
        return instance;
    }

    private static final String CS_HOST = "CS_HOST";
    private static final String CS_HELP_URL = "CS_USING_HELP_URL";

    /**
     * Stays null until init loads the asset file.
     */
    private Properties properties = null;

    public String getCsHost() {
        return properties.getProperty(CS_HOST, "");
    }

    /**
     * Returns "" when the key is absent, which UsingHelpView treats as "use the built-in URL".
     */
    public String getCsHelpUrl() {
        return properties.getProperty(CS_HELP_URL, "");
    }

    public String getConfigValue(String key) {
        return properties.getProperty(key, "");
    }


    /**
     * An absent key parses the default "0"; a non-numeric value such as "abc" is logged and also
     * yields 0.
     */
    public int getConfigIntValue(String key) {

        try {
            return Integer.parseInt(properties.getProperty(key, "0"));
        } catch (Exception e) {
            FFLog.FFGame.e(e);
        }
        return 0;
    }


    /**
     * Each call replaces the whole property set, so keys from an earlier file are not kept.
     */
    public void init(Context context, String filename) {
        properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(filename)) {
            properties.load(inputStream);
        } catch (IOException e) {
            FFLog.FFGame.e(e);
            System.exit(0);
        }
    }

}
