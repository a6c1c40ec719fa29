/*
 * Loads one feed ad from a new JDNativeAdManager and renders it through the shared AdManager view
 * pipeline as a slot with text, action label and cover image. loadExpressFeed starts the request.
 * On success, bindExpressAd copies the ad's text and cover into the AdContent, wraps them in an
 * AdSlot3 whose handler forwards attachAll, requests views and binds clicks. Unlike
 * JingZhunTongNativeFeed, the impression is reported as soon as views are bound, not from detach.
 */
package com.evveza.adreader.ad.base.jingzhuntong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.JDNativeAdManager;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.NativeResponseBean;

public class JingZhunTongExpressFeed {
    /**
     * Each call with a non-empty array reports the render and calls adShow, then makes every view
     * report a click through notifyLoaded and adClick. A null or empty array returns before
     * anything is reported, so no impression is counted.
     */
    private static void bindExpressClicks(AdContent adContent, JDNativeAdManager adManager, NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad, View[] viewsToAttach) {
        if (viewsToAttach == null || viewsToAttach.length <= 0) {
            return;
        }
        AdManager.getInstance().notifyRendered(adContent, null, null);
        adManager.adShow(ad);
        for (View view : viewsToAttach) {
            view.setOnClickListener(v -> {
                AdManager.getInstance().notifyLoaded(adContent);
                adManager.adClick(ad);
            });
        }
    }

    private static void bindExpressAd(Context context, AdContent adContent, JDNativeAdManager adManager,
                                      NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad, String coverUrl,
                                      ViewGroup container) {
        AdViewHandler listener = new AdViewHandler() {
            @Override
            public void attach(View container) {

            }

            @Override
            public void attachAll(View[] viewsToAttach) {
                bindExpressClicks(adContent, adManager, ad, viewsToAttach);
            }

            @Override
            public void detach(View viewsToDetach) {

            }

            @Override
            public void setListener(ViewsProvider listener) {

            }

            @Override
            public void release() {

            }

            @Override
            public void resume() {

            }
        };
        String actionText;
        // mediaStyle "2" marks a download ad: it picks the download label here and sets
        // isDownLoadAd and adAppName below. Any other value, null included, gets the details
        // label.
        if ("2".equals(ad.mediaStyle)) {
            actionText = "立即下载";
        } else {
            actionText = "查看详情";
        }
        AdSlot3 adSlot = new AdSlot3(ad.title, ad.desc, actionText, "", coverUrl, listener);
        adSlot.setAdContent(adContent);
        adContent.isDownLoadAd = "2".equals(ad.mediaStyle) ? true : false;
        adContent.adTitle = ad.title;
        adContent.adDesc = ad.desc;
        adContent.adAppName = "2".equals(ad.mediaStyle) ? ad.title : "";
        adContent.adMaterialUrl = coverUrl;
        // adType 1 is set only on this express path; the native loader leaves the field as it was.
        adContent.adType = 1;
        // Binding runs both here and from the handler's attachAll, each time with the views it is
        // given.
        View[] views = AdManager.getInstance().requestViews(adContent, container, adSlot);
        bindExpressClicks(adContent, adManager, ad, views);
    }

    public static void loadExpressFeed(Context context, ViewGroup container, AdContent adContent) {
        JDNativeAdManager adManager = new JDNativeAdManager(context, adContent.getAppKey(), adContent.getPlaceId());
        adManager.loadFeedAd(1280, 720, new JDNativeAdManager.FeedAdListener() {
            @Override
            public void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad) {
                // A successful callback with no item is reported as an error with code 0.
                if (null == ad) {
                    AdManager.getInstance().onShowError(adContent, 0, "NativeFeedAd error no Ad");
                    return;
                }
                bindExpressAd(context, adContent, adManager, ad, ad.img, container);
            }

            @Override
            public void onAdFail(int code, String msg) {
                AdManager.getInstance().onShowError(adContent, code, "NativeFeedAd error " + msg);
            }
        });
    }
}
