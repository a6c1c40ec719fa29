/*
 * Stand-in for the JingZhunTong (JD) splash-ad listener: the events the stand-in SplashAd reports.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode, String msg);

    void onADLoaded();

    void onADExposure();

    void onADClicked();
}
