/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

import standin.Placeholder;

/**
 * The splash view: load() reports loaded and shows the placeholder (with a Skip button) in itself, which
 * reports showed and clicks to the display listener, and dismissed on skip or when its time is over.
 */
public class SplashView extends FrameLayout {
    private SplashAdDisplayListener displayListener;

    public abstract static class SplashAdLoadListener {
        public void onAdDismissed() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdLoaded() {
        }
    }

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app's name shown on the splash; the placeholder shows its own title instead. */
    public void setMediaNameResId(int resId) {
    }

    /** The placeholder plays no sound, so it takes no audio focus. */
    public void setAudioFocusType(int type) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        Placeholder.post(() -> {
            listener.onAdLoaded();
            removeAllViews();
            addView(Placeholder.splash(getContext(), adId, new Placeholder.SplashEvents() {
                @Override
                public void shown(View view) {
                    if (displayListener != null) displayListener.onAdShowed();
                }

                @Override
                public void tick(long millisLeft) {
                }

                @Override
                public void clicked(View view) {
                    if (displayListener != null) displayListener.onAdClick();
                }

                @Override
                public void skipped() {
                    listener.onAdDismissed();
                }

                @Override
                public void timeOver() {
                    listener.onAdDismissed();
                }
            }));
        });
    }
}
