/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import standin.Placeholder;

/**
 * A rewarded video: load() reports loaded and downloaded; show() opens the placeholder full screen (the
 * context must be an Activity); closing it reports play completion, the reward verified, then closed.
 */
public class RewardVideoAd {
    private final Context context;
    private final String placeId;
    private final RewardVideoAdListener listener;
    private boolean loaded;

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playProgress);

        void onAdFailed(String reason);

        void onAdSkip(float playProgress);

        void onRewardVerify(boolean verified);

        void onAdLoaded();
    }

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        Placeholder.post(() -> {
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (!loaded || !(context instanceof Activity)) {
            Placeholder.post(() -> listener.onAdFailed("not loaded or no activity to show in"));
            return;
        }
        loaded = false;
        Placeholder.showFullScreen((Activity) context, placeId, listener::onAdClick, () -> {
            listener.playCompletion();
            listener.onRewardVerify(true);
            listener.onAdClose(1f);
        });
        Placeholder.post(listener::onAdShow);
    }
}
