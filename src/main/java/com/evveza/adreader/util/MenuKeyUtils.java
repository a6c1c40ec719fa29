package com.evveza.adreader.util;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class MenuKeyUtils {

    /**
     * To check whether the current device has both a permanent Menu key and a hardware Back key.
     *
     * @param context getContext()
     * @return true if both keys exist; false otherwise.
     */
    public static boolean hasHardwareMenuKey(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when both a permanent Menu key and a Back key are reported.
        if ((!hasMenuKey) || (!hasBackKey)) {
            return false;
        } else {
            return true;
        }
    }
}
