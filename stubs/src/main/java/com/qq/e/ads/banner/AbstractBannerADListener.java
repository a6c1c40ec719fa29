/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

/** Banner events; a caller overrides what it needs beyond the two it must answer. */
public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADOpenOverlay() {
    }
}
