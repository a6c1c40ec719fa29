/*
 * Adapts one ad response to the floating-ad interface by building a floating view lazily on first
 * request and caching it. An interaction listener set before that is kept and applied at build
 * time; one set afterwards is forwarded to the existing view.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGFloatAd;
import com.evrovan.feedads.api.view.FloatAdView;
import com.evrovan.feedads.common.BaseAdView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class FloatAdWrapper implements SGFloatAd{
    private Context context;
    private BaseAdView adView;
    private AdInfoList adInfoList;
    private AdInteractionListener interactionListener;

    public FloatAdWrapper(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void destroy() {
        // Finishes the cached view if one was built; otherwise nothing happens.
        if (adView != null)adView.onAdFinished();

    }

    @Override
    public View getSGFeedView() {
        // Built once; the interaction listener goes in before the data.
        if (adView==null){
            adView = new FloatAdView(context);
            adView.setSgAdBaseInteractionListener(interactionListener);
            adView.setAdData(adInfoList);
        }
        return adView;
    }

    @Override
    public void setSGFloatInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView!=null){
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }

    }
}
