/*
 * Loads ads for a scene slot and reports either an error code and message or a list of YYAdView
 * objects.
 */
package com.evveza.ad.base.scene;

import android.content.Context;

import com.evveza.ad.base.YYAdView;

import java.util.List;

public interface YYSceneAdManager {

    void loadAd(Context context, YYSceneSlot sceneSlot, AdListener listener);

    interface AdListener extends MixListener {
    }

    interface MixListener {
        void onError(int code, String message);

        //多个 广告
        void onAdLoad(List<YYAdView> adViews);
    }
}
