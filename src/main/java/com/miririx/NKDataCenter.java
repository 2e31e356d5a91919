/*
 * Keeps app data two ways: a HashMap that lasts only as long as the process, and SharedPreferences
 * named after the app's package in private mode, which persists. init must run first on the single
 * shared instance, since it creates both stores.
 */
package com.miririx;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class NKDataCenter {
    private static NKDataCenter instance;
    private Map<String, String> database;
    SharedPreferences sharedPreferences;

    public static NKDataCenter getInstance() {
        if (null == instance) {
            instance = new NKDataCenter();
        }
        return instance;
    }

    public void init(Context context) {
        database = new HashMap<>();
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setTempData(String key, String value) {
        database.put(key, value);
    }

    public String getTempData(String key) {
        return database.get(key);
    }

    /**
     * apply() writes to disk in the background, though later reads on this instance see the change
     * at once.
     */
    public void putData(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putData(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean.
     */
    public void putData(String key, Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void delData(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Absent keys read as "" here and as -1 from the int and long getters, so a stored -1 can't be
     * told from a missing key.
     */
    public String getStringData(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean getBooleanData(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getIntData(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public long getLongData(String key){
        return sharedPreferences.getLong(key, -1);
    }
}
