package com.evveza.adreader.util;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Sets the launcher badge to count (0 clears it) through the badge broadcast that launchers
     * listen for.
     */
    public static void updateBadge(int count, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
