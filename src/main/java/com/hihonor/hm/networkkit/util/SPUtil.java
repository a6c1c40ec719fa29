/*
 * Wraps SharedPreferences access for one file, whose name is chosen at construction or defaults to
 * a built-in name. The file is reopened on every call. Typed getters and setters route through the
 * generic get and put methods. These pick the SharedPreferences method from the runtime type of
 * the default value or the stored object, and use their own context and file-name arguments rather
 * than the fields.
 */
package com.hihonor.hm.networkkit.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String DEFAULT_PREFS_NAME = "network_kit_config";
    private final Context context;
    private final String prefsName;

    public SPUtil(Context context) {
        this(context, DEFAULT_PREFS_NAME);
    }

    public SPUtil(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public void clear() {
        // Removes every key in this instance's file. apply writes asynchronously.
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns null when defaultValue is null or of an unlisted type, because no branch matches.
     */
    public Object get(Context context, String sharedPreferencesName, String key, Object defaultValue) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Double) {
            // A Double default is read with getFloat, so the result is a Float. For example, a
            // default of 1.5 with a missing key returns Float 1.5.
            return sharedPreferences.getFloat(key, Float.parseFloat(defaultValue.toString()));
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public long getLong(String key, long defaultValue) {
        // The long is boxed to Long, so get takes its Long branch and the cast unboxes the result.
        return (long) get(context, prefsName, key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        // A null default is replaced by the empty string, because a null default would match no
        // branch in get and yield null.
        defaultValue = defaultValue == null ? "" : defaultValue;
        return (String) get(context, prefsName, key, defaultValue);
    }

    public void put(Context context, String sharedPreferencesName, String key, Object object) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Double) {
            // Doubles are narrowed to float through their string form, so any precision beyond
            // float is lost.
            editor.putFloat(key, Float.parseFloat(object.toString()));
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // For a null or unlisted object type, no value is written, but the empty edit is still
        // applied.
        editor.apply();
    }

    public void putLong(String key, long value) {
        put(context, prefsName, key, value);
    }

    public void putString(String key, String value) {
        put(context, prefsName, key, value);
    }

    public void remove(String key) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }
}
