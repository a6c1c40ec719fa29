/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGSplashAd;

import standin.Placeholder;

/**
 * The splash placeholder: exposure and show when on screen, a tick a second, clicks, and on Skip the skip and
 * close, or when its time is over the time-over and close. A splash that cannot be skipped ignores Skip.
 */
class StandInSplashAd implements SGSplashAd {
    private final Context context;
    private final String mid;
    private boolean canSkip = true;
    private View view;

    StandInSplashAd(Context context, String mid) {
        this.context = context;
        this.mid = mid;
    }

    @Override
    public View getSGSplashView(AdInteractionListener listener) {
        if (view != null) return view;
        view = Placeholder.splash(context, mid, new Placeholder.SplashEvents() {
            @Override
            public void shown(View v) {
                listener.onAdExposure();
                listener.onAdShow();
            }

            @Override
            public void tick(long millisLeft) {
                listener.onAdTick((int) (millisLeft / 1000));
            }

            @Override
            public void clicked(View v) {
                listener.onAdClick();
            }

            @Override
            public void skipped() {
                listener.onAdClickSkip();
                listener.onAdClose();
            }

            @Override
            public void timeOver() {
                listener.onAdTimeOver();
                listener.onAdClose();
            }
        });
        if (!canSkip) ((android.view.ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
        return view;
    }

    @Override
    public SGSplashAd setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }
}
