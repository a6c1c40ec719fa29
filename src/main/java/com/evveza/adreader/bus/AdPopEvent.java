package com.evveza.adreader.bus;

import com.evveza.ad.model.AdAppInfo;

/**
 * A tap on the app details of a download ad: type 1 asks for the app's permission list, type 2
 * for its privacy policy.
 */
public class AdPopEvent {
    private final int type;
    private final AdAppInfo appInfo;

    public AdPopEvent(int type, AdAppInfo appInfo) {
        this.type = type;
        this.appInfo = appInfo;
    }

    public int getType() {
        return type;
    }

    public AdAppInfo getAppInfo() {
        return appInfo;
    }
}
