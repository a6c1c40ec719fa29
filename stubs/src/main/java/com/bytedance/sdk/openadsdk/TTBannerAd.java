/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/** One placeholder banner: reports its show and clicks; a long press is the "not interested" choice. */
public class TTBannerAd {
    private static final int INTERACTION_TYPE = TTNativeAd.INTERACTION_TYPE_LANDING_PAGE;
    private final View view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    TTBannerAd(Context context, AdSlot slot) {
        view = Placeholder.view(context, slot.getCodeId());
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE);
        });
        view.setOnLongClickListener(v -> {
            if (dislikeCallback != null) dislikeCallback.onSelected(0, TTAdDislike.NOT_INTERESTED);
            return dislikeCallback != null;
        });
        Placeholder.whenShown(view, () -> {
            if (listener != null) listener.onAdShow(view, INTERACTION_TYPE);
        });
    }

    public View getBannerView() {
        return view;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** A single placeholder has nothing to rotate through. */
    public void setSlideIntervalTime(int intervalMs) {
    }
}
