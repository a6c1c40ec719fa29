/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

import android.view.View;

public interface SGSplashAd {
    interface AdInteractionListener {
        void onAdExposure();

        void onAdClick();

        void onAdClickDownLoad();

        void onAdClickSkip();

        void onAdClose();

        void onAdShow();

        void onAdTick(int secondsLeft);

        void onAdTimeOver();

        void onNext();

        void onAdError(SGAdError error);
    }

    View getSGSplashView(AdInteractionListener listener);

    SGSplashAd setCanSkip(boolean canSkip);
}
