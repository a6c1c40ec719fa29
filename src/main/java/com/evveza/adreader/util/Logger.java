package com.evveza.adreader.util;

import android.util.Log;

/**
 * The app's log lines, written to Logcat under the caller's tag.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
