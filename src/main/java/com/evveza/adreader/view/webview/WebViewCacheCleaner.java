/*
 * On vivo or BBK devices running Android 7 or later, clears the WebView's Chromium preferences and
 * deletes its GPU cache directory; on other devices it does nothing.
 */
package com.evveza.adreader.view.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evveza.adreader.activity.EvveZaApplication;

import java.io.File;

public final class WebViewCacheCleaner {

    /**
     * Children go first because File.delete removes only empty directories; delete results are
     * ignored, and the caller catches any exception thrown here.
     */
    private static void deleteRecursive(@NonNull File file) {
        final File[] files;

        if (file.isDirectory() ) {
            files = file.listFiles();
            for (final File childFile : files) {
                deleteRecursive(childFile);
            }
        }
        file.delete();
    }

    public static void clearWebViewCache() {
        // Method not available on Android < 7
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            return;

        // Only needed on vivo or bbk devices.
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !(Build.MANUFACTURER.toLowerCase().contains("bbk") || Build.MANUFACTURER.toLowerCase().startsWith("vivo")))
            return;

        try {
            final Context context = EvveZaApplication.getContext();
            // Empties the private preferences file named WebViewChromiumPrefs, written
            // asynchronously through apply.
            final SharedPreferences prefs = context.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
            // The target is dataDir/app_webview/GPUCache; getDataDir needs API 24, which the
            // version check ensures.
            final File webViewDir = new File(context.getDataDir() + File.separator + "app_webview" + File.separator + "GPUCache");
            deleteRecursive(webViewDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
