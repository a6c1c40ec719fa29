/*
 * Requests one Klevin native ad for a placement and hands it to AdManager for rendering.
 * loadNativeAd starts the request, and the load listener passes the result list to
 * handleLoadedNativeAds. That method copies the ad's texts into the shared AdContent, wraps the ad
 * in an AdSlot3 and asks AdManager for views. It then registers those views for clicks and
 * impressions through bindInteractionViews. Errors from the load, empty results and interaction
 * errors all go to AdManager.onShowError for the same AdContent.
 */
package com.evveza.adreader.ad.klevin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.Arrays;
import java.util.List;

public class KlevinNativeAds {

    /**
     * Registers the given views as the ad's clickable area and forwards the SDK's click, error and
     * show events to AdManager for this content.
     */
    private static void bindInteractionViews(Context context, AdContent content, ViewGroup group, NativeAd nativeAd, View[] views) {
        // A null or empty array registers nothing, so no click or show events are reported for
        // that ad.
        if (views != null && views.length > 0) {
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException; that exception is caught only when this runs inside
            // handleLoadedNativeAds.
            nativeAd.registerAdInteractionViews((Activity) context, group, Arrays.asList(views), new NativeAd.AdInteractionListener() {
                @Override
                public void onAdClick(NativeAd ad, View view) {
                    // A click is reported through notifyLoaded, and an impression through
                    // notifyRendered below.
                    AdManager.getInstance().notifyLoaded(content);
                }

                @Override
                public void onAdError(NativeAd ad, int code, String errMsg) {
                    AdManager.getInstance().onShowError(content, code, errMsg);
                }

                @Override
                public void onAdShow(NativeAd ad) {
                    AdManager.getInstance().notifyRendered(content, null, null);
                }
            });
        }
    }

    /**
     * Uses only the first ad of the list and fills the AdContent from it before any views are
     * built, so the view layer can read the title, description and size type.
     */
    private static void handleLoadedNativeAds(Context context, ViewGroup group, AdContent content, List<NativeAd> adList) {
        try {
            // A null or empty list is reported as a "no data" show error with code 0.
            if (adList != null && adList.size() > 0) {
                NativeAd nativeAd = adList.get(0);
                if (nativeAd != null) {
                    String title = nativeAd.getTitle();
                    String desc = nativeAd.getDescription();
                    // A missing title falls back to a fixed placeholder, and the same string
                    // becomes the app name below.
                    if (TextUtils.isEmpty(title)) {
                        title = "精选推荐";
                    }
                    String buttonText = nativeAd.getDownloadButtonLabel();
                    // Every Klevin native ad is marked as a download ad, whatever its real kind.
                    content.isDownLoadAd = true;
                    content.adTitle = title;
                    content.adDesc = desc;
                    content.adAppName = title;
                    // Portrait views switch the size type to 2; for example, height 1280 and width
                    // 720 gives 2, while 720x720 or a landscape view keeps the size type already
                    // on the content.
                    if (nativeAd.getAdViewHeight() > nativeAd.getAdViewWidth()) {
                        content.setSizeType(2);
                    }
                    // The handler's attachAll routes any view array handed to it through the same
                    // interaction binding; the other lifecycle hooks do nothing.
                    AdViewHandler adViewHandler = new AdViewHandler() {
                        @Override
                        public void attachAll(View[] views) {
                            bindInteractionViews(context, content, group, nativeAd, views);
                        }

                        @Override
                        public void attach(View view) {
                        }

                        @Override
                        public void detach(View view) {
                        }

                        @Override
                        public void setListener(ViewsProvider viewsProvider) {

                        }

                        @Override
                        public void release() {

                        }

                        @Override
                        public void resume() {

                        }
                    };
                    // The SDK's own ad view and the NativeAd object travel with the slot,
                    // alongside the texts and icon.
                    AdSlot3 adSlot = new AdSlot3(title, desc, buttonText, nativeAd.getIcon(), nativeAd.getAdView(), adViewHandler, nativeAd);
                    adSlot.setAdContent(content);
                    // Views returned by AdManager are bound right away; if it returns null or an
                    // empty array, nothing is registered.
                    View[] views = AdManager.getInstance().requestViews(content, group, adSlot);
                    bindInteractionViews(context, content, group, nativeAd, views);
                } else {
                    AdManager.getInstance().onShowError(content, 0, "obj is null");
                }
            } else {
                AdManager.getInstance().onShowError(content, 0, "no data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载自渲染广告
     */
    public static void loadNativeAd(Context context, ViewGroup group, AdContent content) {
        final NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
        // The placement id must be a decimal number; otherwise Long.parseLong throws
        // NumberFormatException to the caller before any request is sent.
        builder.setPosId(Long.parseLong(content.getPlaceId())).setAdCount(1);
        NativeAdRequest nativeAdRequest = builder.build();
        NativeAd.load(nativeAdRequest, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadError(int code, final String message) {
                AdManager.getInstance().onShowError(content, code, message);
            }

            @Override
            public void onAdLoaded(List<NativeAd> ad) {
                handleLoadedNativeAds(context, group, content, ad);
            }
        });
    }
}
