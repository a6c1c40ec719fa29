/*
 * A YYScene subtype that takes its scene id from the caller.
 */
package com.evveza.ad.reader.scene;

import com.evveza.ad.base.scene.YYScene;

/**
 * 开屏场景，1
 */
public class SplashScene extends YYScene {

    public SplashScene(int scene) {
        super(scene);
    }

}
