/* Stand-in for the Xiaomi mimo ad SDK (com.miui.zeus.mimo.sdk): no network; hands back a placeholder ad titled "Ad <tag id>". */
package com.miui.zeus.mimo.sdk;

import android.view.View;

import standin.Placeholder;

/** Loads one placeholder ad; each registered view reports its clicks, and the first one on screen the show. */
public class NativeAd {
    private boolean shown;

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData data);

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }

    public void load(String tagId, NativeAdLoadListener listener) {
        Placeholder.post(() -> {
            listener.onAdLoadSuccess(new NativeAdData(tagId));
        });
    }

    public void registerAdView(View view, NativeAdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClick());
        Placeholder.whenShown(view, () -> {
            if (shown) return;
            shown = true;
            listener.onAdShow();
        });
    }
}
