package com.evveza.adreader.service.ad.partner.EvveZa.ad;

/**
 * 广告监听接口
 */
public interface EvveZaAdListener {
    /**
     * 广告加载成功
     */
    void onADLoaded();
    /**
     * 广告曝光
     */
    void onADExposure();
    /**
     * 广告点击
     */
    void onADClicked();
    /**
     * 广告关闭
     */
    void onADDismissed();
    /**
     * 广告加载失败
     */
    void onNoAD(int code, String msg);
}
