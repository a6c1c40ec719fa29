/* Stand-in for a helper of the Sogou feed-ads SDK (com.evrovan.feedads.util, which the project does not hold): only what the SDK's files in the project call; it uploads nothing. */
package com.evrovan.feedads.util;

import android.util.Log;

public final class SdkLogger {
    private static final String TAG = "SGAdSdk";
    private static boolean enabled;

    private SdkLogger() {
    }

    /** The SDK config's debug switch. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** A failure the SDK caught; written to the log while debugging is on. */
    public static void reportThrowable(Throwable e) {
        if (enabled) {
            Log.w(TAG, e);
        }
    }
}
