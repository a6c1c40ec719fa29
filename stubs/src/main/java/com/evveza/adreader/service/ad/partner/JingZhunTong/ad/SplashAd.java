/*
 * Stand-in for the JingZhunTong (JD) splash ad: no network. fetchAdOnly reports a loaded ad; showAd puts the
 * placeholder splash into the container, which reports its exposure, a click on tap, and dismissal when it is
 * skipped or its time is over.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.Placeholder;

public class SplashAd {
    private final Context context;
    private final String placeId;
    private final SplashADListener listener;

    public SplashAd(Context context, String appKey, String placeId, SplashADListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        Placeholder.post(listener::onADLoaded);
    }

    public void showAd(ViewGroup container) {
        if (container == null) {
            listener.onNoAD(-1, "no container");
            return;
        }
        container.removeAllViews();
        container.addView(Placeholder.splash(context, placeId, new Placeholder.SplashEvents() {
            @Override
            public void shown(View view) {
                listener.onADExposure();
            }

            @Override
            public void tick(long millisLeft) {
            }

            @Override
            public void clicked(View view) {
                listener.onADClicked();
            }

            @Override
            public void skipped() {
                listener.onADDismissed();
            }

            @Override
            public void timeOver() {
                listener.onADDismissed();
            }
        }));
    }
}
