/*
 * A YYScene subtype whose scene id is supplied by the caller.
 */
package com.evveza.ad.reader.scene;

import com.evveza.ad.base.scene.YYScene;

/**
 * 阅读页banner，5
 */
public class ReadPageBannerScene extends YYScene {

    public ReadPageBannerScene(int scene) {
        super(scene);
    }
}
