/*
 * Guards SDK setup with a static flag so repeated calls return early, and sends any exception to
 * the logger rather than throwing it.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;

import com.evrovan.feedads.api.opensdk.SGAdConfig;
import com.evrovan.feedads.init.SdkInitializer;
import com.evrovan.feedads.util.SdkLogger;

public class AdSdkInitializer {
    public static boolean initialized = false;

    public static void init(Context mContext, SGAdConfig config) {
        try {
            // Runs before the flag check, so the debug setting from the config is applied on every
            // call, even after setup.
            SdkLogger.setEnabled(config.isDebug());
            Context applicationContext = mContext.getApplicationContext();
            if (initialized) return;
            SdkInitializer.getInstance().init(applicationContext, config);
            // Set only after setup returns without throwing, so a failed setup is tried again on
            // the next call.
            initialized = true;
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

}
