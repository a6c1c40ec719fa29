/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.Placeholder;

/** A self-rendered placeholder ad: title, description, icon and one image, shown and clicked through registerViewForInteraction. */
public class TTNativeAd {
    /** Interaction type: opens a landing page (no download). */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    /** Image mode: one large image. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;

    final Context context;
    final AdSlot slot;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public String getTitle() {
        return Placeholder.title(slot.getCodeId());
    }

    public String getDescription() {
        return Placeholder.DESCRIPTION;
    }

    public TTImage getIcon() {
        return new TTImage(Placeholder.imageUrl(slot.getCodeId()), 320, 180);
    }

    public List<TTImage> getImageList() {
        return TTAdNative.images(slot);
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public ComplianceInfo getComplianceInfo() {
        return null;
    }

    /** Reports onAdShow once the container is on screen and a click on each click or creative view. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, AdInteractionListener listener) {
        Placeholder.whenShown(container, () -> listener.onAdShow(this));
        Placeholder.onClick(clickViews, v -> listener.onAdClicked(v, this));
        Placeholder.onClick(creativeViews, v -> listener.onAdCreativeClick(v, this));
    }
}
