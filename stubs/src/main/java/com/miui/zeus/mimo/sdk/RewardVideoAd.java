/* Stand-in for the Xiaomi mimo ad SDK (com.miui.zeus.mimo.sdk): no network; hands back a placeholder ad titled "Ad <tag id>". */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

import standin.Placeholder;

/** A rewarded video: showAd opens the placeholder full screen; closing it reports complete, the reward, then dismissed. */
public class RewardVideoAd {
    private String tagId;
    private boolean loaded;

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface RewardVideoInteractionListener {
        void onVideoStart();

        void onVideoComplete();

        void onReward();

        void onAdPresent();

        void onAdDismissed();

        void onAdFailed(String message);

        void onAdClick();

        void onPicAdEnd();

        void onVideoPause();
    }

    public void loadAd(String tagId, RewardVideoLoadListener listener) {
        this.tagId = tagId;
        Placeholder.post(() -> {
            loaded = true;
            listener.onAdRequestSuccess();
            listener.onAdLoadSuccess();
        });
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (!loaded) {
            Placeholder.post(() -> listener.onAdFailed("not loaded"));
            return;
        }
        loaded = false;
        Placeholder.showFullScreen(activity, tagId, listener::onAdClick, () -> {
            listener.onVideoComplete();
            listener.onReward();
            listener.onAdDismissed();
        });
        Placeholder.post(() -> {
            listener.onAdPresent();
            listener.onVideoStart();
        });
    }
}
