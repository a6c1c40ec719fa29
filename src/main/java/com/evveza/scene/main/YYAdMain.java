/*
 * Ad scene with id 2 that, when attached, records a tracking call and posts a one-time ad display
 * to the ad engine's handler.
 */
package com.evveza.scene.main;

import android.app.Activity;

import app.module.ad.base.track.AdTracker;
import app.module.ad.scene.show.control.AdController;
import app.module.engine.AdEngine;

import com.evveza.scene.base.AdVirtualScene;

public class YYAdMain extends AdVirtualScene {

    public boolean loaded;

    public YYAdMain() {
        super(2);
    }

    private void showAd(Activity activity) {
        // Guards against showing again on a repeated attach; this class never resets it, so each
        // instance shows at most once.
        if (!loaded) {
            loaded = true;
            AdController.getInstance().setType(1);
            AdController.getInstance().show(activity);
        }
    }

    @Override
    public void attach(Activity activity) {
        // Does not call super.attach, so no lifecycle observer is registered for this scene.
        AdTracker.getInstance().track(87, 87, null);
        AdEngine.getInstance().getHandler().post(() -> showAd(activity));
    }
}
