/*
 * Builds the feed SDK client for a placement and fetches one self-rendering ad, which
 * SogouFeedListener turns into a slot. bindInteraction then registers the shown views and maps the
 * SDK's interaction callbacks onto AdManager notifications.
 */
package com.evveza.adreader.ad.base.sogou;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.Arrays;

public class SogouFeedLoader {

    /**
     * The first view must be an SGSelfRenderingContainer, because it is cast and registered as the
     * ad container; all views, including that first one, are also passed as clickable views. Null
     * or empty arrays register nothing.
     */
    static void bindInteraction(AdContent adContent, ViewGroup container, SGSelfRenderingData data, View[] viewsToAttach){
        if (viewsToAttach == null || viewsToAttach.length <= 0) {
            return;
        }
        SGSelfRenderingContainer clickView = (SGSelfRenderingContainer) viewsToAttach[0];
        //注册广告容器，告知SDK广告的交互区域，并进行交互事件的监听回调
        data.registerViewForInteraction(clickView, Arrays.asList(viewsToAttach), null, new SGSelfRenderingData.AdInteractionListener() {
            @Override
            public void onAdClick() {
                // Plain clicks and download clicks are both reported through notifyLoaded.
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdExposure() {
                // Exposure reports the render with the container; close is reported through
                // notifySkipped.
                AdManager.getInstance().notifyRendered(adContent, container, null);
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClickDownLoad() {
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdClose() {
                AdManager.getInstance().notifySkipped(adContent);
            }

            @Override
            public void onAdError(SGAdError sgAdError) {
                // SDK errors after registration are reported with code 0 and the SDK's message.
                AdManager.getInstance().onShowError(adContent, 0, sgAdError.getErrorMessage());
            }
        });
    }

    public static void loadFeed(Context context, ViewGroup container, AdContent adContent, int adType1, int adType2) {
        // Passing -1 for the extra templates fails the positive check, so only the two given
        // templates are requested.
        loadFeedWithTemplates(context, container, adContent, adType1, adType2, -1, -1);
    }

    public static void loadFeedWithTemplates(Context context, ViewGroup container, AdContent adContent, int adType1, int adType2, int adType3, int adType4) {
        AdClient adClient;
        // Both extra templates must be positive, and they are added before the first two. For
        // showMixed's 103, 203, 105, 205 the request order is 105, 205, 103, 203.
        if (adType3 > 0 && adType4 > 0) {
            adClient = AdClient.newClient(context).pid(adContent.getAppKey())
                    .mid(adContent.getPlaceId()).addAdTemplate(adType3).addAdTemplate(adType4).addAdTemplate(adType1).addAdTemplate(adType2).create();
        } else {
            adClient = AdClient.newClient(context).pid(adContent.getAppKey())
                    .mid(adContent.getPlaceId()).addAdTemplate(adType1).addAdTemplate(adType2).create();
        }
        try {
            // The fetch asks for one ad and runs on the Activity's UI thread; any other Context
            // makes no request and reports nothing.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> adClient.with().fetchSGSelfRenderingAd(new SogouFeedListener(adContent, adType1, container), 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdManager.getInstance().onShowError(adContent, 0, "noad");
        }
    }
}
