package com.evveza.common.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default key-value store (a private preferences file) for small values such as the
 * search history or the start mode.
 */
public class DefaultKV {

    private static DefaultKV instance;
    private final SharedPreferences prefs;

    private DefaultKV(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("default_kv", Context.MODE_PRIVATE);
    }

    public static synchronized DefaultKV getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultKV(context);
        }
        return instance;
    }

    public Integer getValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
