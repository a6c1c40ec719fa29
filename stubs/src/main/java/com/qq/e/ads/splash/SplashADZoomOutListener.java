/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
