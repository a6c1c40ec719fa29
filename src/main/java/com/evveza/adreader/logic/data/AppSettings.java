package com.evveza.adreader.logic.data;

import com.evveza.adreader.util.AppHelper;

/**
 * Start-up settings kept in the preferences: whether the permission explanation (privacy state)
 * has been agreed to, and whether the update check at start-up is switched off.
 */
public class AppSettings {

    /**
     * Greater than 0 once the user agreed to the permission explanation.
     */
    public static int getPrivacyState() {
        return AppHelper.getInt("privacy_state", 0);
    }

    public static void setPrivacyAgreed() {
        AppHelper.putInt("privacy_state", 1);
    }

    public static boolean isUpdateCheckDisabled() {
        return AppHelper.getBoolean("update_check_disabled", false);
    }
}
