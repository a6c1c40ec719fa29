/*
 * Read-only holder of adType; nothing in this class sets it.
 */
package com.evveza.adreader.bean.ad;

public class AdBannerToggle {
    private int adType;

    public int getAdType() {
        return adType;
    }
}
