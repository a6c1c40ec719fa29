/* Stand-in for a helper of the Sogou feed-ads SDK (com.evrovan.feedads.util, which the project does not hold): only what the SDK's files in the project call. */
package com.evrovan.feedads.util;

import android.content.Context;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The name the download notifications' channel shows in the system settings: the app's label. */
    public static String getChannelName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
