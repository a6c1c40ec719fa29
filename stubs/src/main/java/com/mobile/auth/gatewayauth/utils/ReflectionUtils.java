/* Stand-in for the Aliyun number-auth SDK utilities (com.mobile.auth.gatewayauth.utils): the activity on screen. */
package com.mobile.auth.gatewayauth.utils;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The activity on screen (null if there is none). */
    public static Activity getActivity() {
        return ActivityUtils.getTopActivity();
    }
}
