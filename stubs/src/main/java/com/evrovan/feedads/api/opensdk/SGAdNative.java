/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

import java.util.List;

public interface SGAdNative {
    interface SGSelfRenderingADListener {
        void onSGSelfRenderingLoad(List<SGSelfRenderingData> ads);

        void onError(SGAdError error);
    }

    interface SGSplashAdListener {
        void onSGSplashLoad(SGSplashAd ad);

        void onError(SGAdError error);
    }

    void fetchSGSelfRenderingAd(SGSelfRenderingADListener listener, int count);

    void fetchSGSplashAd(SGSplashAdListener listener, int timeoutMs);
}
