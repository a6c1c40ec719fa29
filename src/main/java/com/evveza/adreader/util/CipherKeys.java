package com.evveza.adreader.util;

import android.content.Context;

/**
 * Key material of this build (the published app's keys are not part of the project; these are
 * this build's own). getKey is the DES key of the request's _p parameter, the BI payloads and the
 * local .yy cache files, and the key of the URL signature; getSecret salts the reward "extra"
 * signatures. A server that wants to read _p decrypts it with getKey (DES/ECB/PKCS5, Base64).
 */
public class CipherKeys {
    private static final String KEY = "evR3ad8k";
    private static final String SECRET = "evS3cr7t";

    private CipherKeys() {
    }

    public static String getKey(Context context) {
        return KEY;
    }

    public static String getSecret(Context context) {
        return SECRET;
    }
}
