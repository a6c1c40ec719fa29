/* Stand-in for the Umeng SDKs (com.umeng): accepts the calls and keeps nothing; sends nothing. */
package com.umeng.commonsdk.utils;

import android.content.Context;

public final class UMUtils {
    private UMUtils() {
    }

    /** No Umeng id is ever issued: empty. */
    public static String getUMId(Context context) {
        return "";
    }
}
