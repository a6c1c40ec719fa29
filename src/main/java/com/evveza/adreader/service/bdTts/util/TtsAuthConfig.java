package com.evveza.adreader.service.bdTts.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The Baidu speech engine's registration of this app, read from the manifest's meta-data
 * (com.baidu.speech.APP_ID, API_KEY, SECRET_KEY, SN, SPEAKER); "" (null for the speaker) when the
 * manifest has none.
 */
public class TtsAuthConfig {
    private static TtsAuthConfig instance;
    private final Bundle meta;

    private TtsAuthConfig(Context context) {
        Bundle bundle = null;
        try {
            bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        meta = bundle == null ? new Bundle() : bundle;
    }

    public static synchronized TtsAuthConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TtsAuthConfig(context.getApplicationContext());
        }
        return instance;
    }

    private String value(String name) {
        Object value = meta.get("com.baidu.speech." + name);
        return value == null ? "" : String.valueOf(value);
    }

    public String getAppId() {
        return value("APP_ID");
    }

    public String getApiKey() {
        return value("API_KEY");
    }

    /** The same key as getApiKey (the engine's "app key"). */
    public String getAppKey() {
        return getApiKey();
    }

    public String getSecretKey() {
        return value("SECRET_KEY");
    }

    public String getSn() {
        return value("SN");
    }

    public String getSpeakerName() {
        Object value = meta.get("com.baidu.speech.SPEAKER");
        return value == null ? null : String.valueOf(value);
    }
}
