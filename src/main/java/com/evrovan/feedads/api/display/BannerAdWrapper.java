/*
 * Adapts one ad response to the banner interface by building a banner view lazily on first request
 * and caching it. Settings made before the view exists are kept in fields and applied when it is
 * built. Settings made afterwards are pushed to the view directly, so setters and getSGBannerView
 * may be called in either order.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGBannerAd;
import com.evrovan.feedads.api.view.BannerAdView;
import com.evrovan.feedads.common.BaseAdView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class BannerAdWrapper implements SGBannerAd {
    private Context context;
    private BaseAdView adView;
    private AdInfoList adInfoList;
    private AdInteractionListener interactionListener;
    private boolean canClose = true;
    private SGAppDownloadListener downloadListener;

    public BannerAdWrapper(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void destroy() {
        // Does nothing if no view was ever requested; the field is not cleared, so a later
        // getSGBannerView returns the same finished view.
        if (adView != null) adView.onAdFinished();
    }

    @Override
    public View getSGBannerView() {
        // Built only once; later calls return the cached view, so changes after that reach it only
        // through the setters.
        if (adView == null) {
            adView = new BannerAdView(context);
            adView.setSgAppDownloadListener(downloadListener);
            adView.cancelable(canClose);
            adView.setSgAdBaseInteractionListener(interactionListener);
            adView.setAdData(adInfoList);
        }
        return adView;
    }

    @Override
    public void setCanClose(boolean b) {
        // Stored for a view not yet built and forwarded to one already built.
        this.canClose = b;
        if (adView != null) {
            adView.cancelable(b);
        }
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener sgAppDownloadListener) {
        this.downloadListener = sgAppDownloadListener;
        if (adView != null) {
            adView.setSgAppDownloadListener(sgAppDownloadListener);
        }
    }

    @Override
    public void setSGBannerInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }
}
