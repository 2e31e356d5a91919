/*
 * Loads a properties file from the app's assets into a lazily created singleton and serves two
 * host settings from it. Call init with a Context before the getters; until then they read an
 * empty Properties and return null.
 */
package com.miririx.nkodatasdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// 加载配置文件
public class NKDConfig {

    private static final String DATA_HOST = "NK_DATA_HOST";
    private static final String DATA_IP = "NK_DATA_IP";
    private static NKDConfig instance;
    private Properties properties = new Properties();

    public static NKDConfig getInstance() {
        if (instance == null) {
            instance = new NKDConfig();
        }

        return instance;
    }

    public void init(Context context) {
        NKDataLog.NKLog.d("NKDConfig init");
        properties = new Properties();
        // A missing or unreadable asset is only logged, which leaves properties empty, so later
        // lookups return null.
        try (InputStream is = context.getAssets().open("nkdata.properties")) {
            properties.load(is);

        } catch (IOException e) {
            NKDataLog.NKLog.e("nkdata.properties can't be read: " + e.getMessage());
        }
    }

    public String getDataHost() {
        return properties != null ? properties.getProperty(DATA_HOST) : "";
    }

    public String getDataIp() {
        return properties != null ? properties.getProperty(DATA_IP) : "";
    }
}
