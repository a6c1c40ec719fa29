/*
 * Base for ad scenes that carry a numeric scene id and an optional onEnter hook.
 */
package com.evveza.scene.base;

public abstract class AdVirtualScene extends EntitySceneLifecycle {

    public int sceneId;

    public AdVirtualScene(int sceneId) {
        this.sceneId = sceneId;
    }

    public void onEnter() {

    }

}
