package com.evveza.adreader.ad.report;

import android.content.Context;

import com.evveza.adreader.util.Logger;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Crash and event reports of the app (activation, built-in book results, failed requests, caught
 * exceptions, the shelf search click). They are written to the log under the tag "CrashReporter";
 * no crash-reporting SDK is part of the build.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void reportActivate(Context context, String result, String downloadUrl, String onShow) {
        Logger.log(TAG, "activate result=" + result + " url=" + downloadUrl + " show=" + onShow);
    }

    public static void report(Context context, String eventId, Map<String, String> params) {
        Logger.log(TAG, "event " + eventId + " " + params);
    }

    /**
     * A failed HTTP request: its URL, the error type and the message.
     */
    public static void report(Context context, HttpUrl url, int type, String msg) {
        Logger.error(TAG, "request " + url + " type=" + type + " " + msg);
    }

    public static void logRequest(Context context, String format, Object... args) {
        Logger.log(TAG, String.format(format, args));
    }

    public static void reportException(Context context, Exception e) {
        Logger.error(TAG, "exception " + e);
    }

    public static void reportError(Context context, Exception e) {
        reportException(context, e);
    }

    public static void reportSearchClick(Context context, String from) {
        Logger.log(TAG, "search click from " + from);
    }
}
