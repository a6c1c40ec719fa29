/*
 * Base ad scene storing a scene id; loadAdConfig and loadAd are no-ops until overridden.
 */
package com.evveza.ad.base.scene;

public abstract class YYScene {

    private int scene;
    private boolean loadConfig;

    public YYScene(int scene) {
        this.scene = scene;
    }

    /**
     * 加载广告配置
     */
    public void loadAdConfig() {
    }

    /**
     * 加载广告
     */
    public void loadAd() {
    }

}
