/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public View getAdView() {
        return Placeholder.view(context, slot.getCodeId());
    }

    /** The placeholder ads are images, so no video events follow. */
    public void setVideoAdListener(VideoAdListener listener) {
    }
}
