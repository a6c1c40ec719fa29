/*
 * Stand-in for the lrz coroutine library (com.lrz.coroutine), which no registry here serves: the
 * library's log, written to the platform log.
 */
package com.lrz.coroutine;

import android.util.Log;

public class AppLog {
    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
