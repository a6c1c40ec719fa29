/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.splash;

/** Splash display events; a caller overrides the ones it needs. */
public abstract class SplashAdDisplayListener {
    public void onAdClick() {
    }

    public void onAdShowed() {
    }
}
