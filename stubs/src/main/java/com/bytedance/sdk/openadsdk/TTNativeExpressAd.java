/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/** A template ad: render() hands over the placeholder view, which reports its show and clicks. */
public class TTNativeExpressAd {
    private static final int INTERACTION_TYPE = TTNativeAd.INTERACTION_TYPE_LANDING_PAGE;
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        View view = Placeholder.view(context, slot.getCodeId());
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE);
        });
        Placeholder.whenShown(view, () -> {
            if (listener != null) listener.onAdShow(view, INTERACTION_TYPE);
        });
        Placeholder.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            }
        });
    }
}
