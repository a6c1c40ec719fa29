/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import standin.Placeholder;

/** The splash placeholder with a Skip button: show start, clicks, skipped, or show end when its time is over. */
public class KsSplashScreenAd {
    private final String posId;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd(String posId) {
        this.posId = posId;
    }

    /** No bidding price comes with the request: 0, so the caller uses its own level. */
    public int getECPM() {
        return 0;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        return Placeholder.splash(context, posId, new Placeholder.SplashEvents() {
            @Override
            public void shown(View view) {
                listener.onAdShowStart();
            }

            @Override
            public void tick(long millisLeft) {
            }

            @Override
            public void clicked(View view) {
                listener.onAdClicked();
            }

            @Override
            public void skipped() {
                listener.onSkippedAd();
            }

            @Override
            public void timeOver() {
                listener.onAdShowEnd();
            }
        });
    }
}
