/*
 * Follows the same load-and-bind path as the express feed, for mixed placements. loadNativeFeed
 * requests one feed ad, and bindNativeAd fills the AdContent and an AdSlot3, asks AdManager for
 * views and makes them clickable. The impression is timed differently: it is reported from the
 * handler's detach callback rather than when clicks are bound, and adType on the AdContent is left
 * unchanged.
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

public class JingZhunTongNativeFeed {
    /**
     * Only wires clicks: each view reports notifyLoaded and then adClick for this ad. Null or
     * empty arrays are ignored.
     */
    private static void bindClickListeners(AdContent adContent, JDNativeAdManager adManager, NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad, View[] viewsToAttach) {
        if (viewsToAttach == null || viewsToAttach.length <= 0) {
            return;
        }
        for (View view : viewsToAttach) {
            view.setOnClickListener(v -> {
                AdManager.getInstance().notifyLoaded(adContent);
                adManager.adClick(ad);
            });
        }
    }

    private static void bindNativeAd(Context context, AdContent adContent, JDNativeAdManager adManager,
                                     NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad, String coverUrl,
                                     ViewGroup container) {
        AdViewHandler listener = new AdViewHandler() {
            @Override
            public void attach(View container) {
            }

            @Override
            public void attachAll(View[] viewsToAttach) {
                bindClickListeners(adContent, adManager, ad, viewsToAttach);
            }

            @Override
            public void detach(View viewsToDetach) {
                // The impression (notifyRendered plus adShow) is counted only here, so it depends
                // on AdManager calling detach on this handler; without that call no show is
                // reported.
                AdManager.getInstance().notifyRendered(adContent, null, null);
                adManager.adShow(ad);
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
        if ("2".equals(ad.mediaStyle)) {
            actionText = "立即下载";
        } else {
            actionText = "查看详情";
        }
        AdSlot3 adSlot = new AdSlot3(ad.title, ad.desc, actionText, "", coverUrl, listener);
        adSlot.setAdContent(adContent);
        // Same rule as the label above: only mediaStyle "2" is a download ad, and only then is the
        // title copied into adAppName.
        adContent.isDownLoadAd = "2".equals(ad.mediaStyle);
        adContent.adTitle = ad.title;
        adContent.adDesc = ad.desc;
        adContent.adAppName = "2".equals(ad.mediaStyle) ? ad.title : "";
        adContent.adMaterialUrl = coverUrl;
        View[] views = AdManager.getInstance().requestViews(adContent, container, adSlot);
        bindClickListeners(adContent, adManager, ad, views);
    }

    public static void loadNativeFeed(Context context, ViewGroup container, AdContent adContent) {
        // A new manager is created for each load and captured by the callbacks, so clicks and
        // impressions go to the manager that fetched this ad.
        JDNativeAdManager adManager = new JDNativeAdManager(context, adContent.getAppKey(), adContent.getPlaceId());
        adManager.loadFeedAd(1280, 720, new JDNativeAdManager.FeedAdListener() {
            @Override
            public void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad) {
                // A null item is treated as a failure with code 0, the same path as onAdFail.
                if (null == ad) {
                    AdManager.getInstance().onShowError(adContent, 0, "NativeFeedAd error no Ad");
                    return;
                }
                bindNativeAd(context, adContent, adManager, ad, ad.img, container);
            }

            @Override
            public void onAdFail(int code, String msg) {
                AdManager.getInstance().onShowError(adContent, code, "NativeFeedAd error " + msg);
            }
        });
    }
}
