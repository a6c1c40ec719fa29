/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network; hands back a placeholder ad titled "Ad <code id>". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/**
 * The splash placeholder with a Skip button: shown, clicked, skipped, or its time over after a few seconds.
 * It offers no click-eye (shrink into a small window), and says so to the click-eye listener.
 */
public class TTSplashAd {
    private static final int INTERACTION_TYPE = TTNativeAd.INTERACTION_TYPE_LANDING_PAGE;
    private final View view;
    private AdInteractionListener listener;
    private ISplashClickEyeListener clickEyeListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, AdSlot slot) {
        view = Placeholder.splash(context, slot.getCodeId(), new Placeholder.SplashEvents() {
            @Override
            public void shown(View v) {
                if (listener != null) listener.onAdShow(v, INTERACTION_TYPE);
            }

            @Override
            public void tick(long millisLeft) {
            }

            @Override
            public void clicked(View v) {
                if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE);
            }

            @Override
            public void skipped() {
                if (listener != null) listener.onAdSkip();
            }

            @Override
            public void timeOver() {
                if (listener != null) listener.onAdTimeOver();
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
        clickEyeListener = listener;
        Placeholder.post(() -> listener.isSupportSplashClickEye(false));
    }

    public int[] getSplashClickEyeSizeToDp() {
        return null;
    }

    public void splashClickEyeAnimationFinish() {
        if (clickEyeListener != null) clickEyeListener.onSplashClickEyeAnimationFinish();
    }
}
