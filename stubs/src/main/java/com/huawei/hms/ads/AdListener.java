/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads;

/** Ad events; a caller overrides the ones it needs. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }
}
