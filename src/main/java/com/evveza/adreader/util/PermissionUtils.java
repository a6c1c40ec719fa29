/*
 * Checks and requests the runtime permissions for phone state and for reading and writing external
 * storage.
 */
package com.evveza.adreader.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Checks phone state, storage write and storage read in that order and returns the missing
     * ones in the same order. When all are granted it returns null rather than an empty array.
     * checkSelfPermission needs API 23.
     */
    @TargetApi(23)
    public static String[] getMissingPermissions(Context context) {
        List<String> permissionsList = new ArrayList<String>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionsList.size() == 0) {
            return null;
        } else {
            String[] missingPermissions = new String[permissionsList.size()];
            permissionsList.toArray(missingPermissions);
            return missingPermissions;
        }
    }

    /**
     * Asks for the given permissions. The answer comes back to the activity's
     * onRequestPermissionsResult with request code 1024.
     */
    @TargetApi(23)
    public static void requestPermissions(String[] permissions, Activity activity) {
        activity.requestPermissions(permissions, 1024);
    }
}
