/*
 * A YYScene subtype whose scene id comes from its creator.
 */
package com.evveza.ad.reader.scene;

import com.evveza.ad.base.scene.YYScene;

/**
 * 阅读页插屏
 */
public class ReadPageScreenScene extends YYScene {

    public ReadPageScreenScene(int scene) {
        super(scene);
    }
}
