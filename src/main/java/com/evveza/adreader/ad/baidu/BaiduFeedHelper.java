/*
 * Requests Baidu native feed ads and wires their views to the SDK and to the shared AdManager
 * singleton. loadFeedAd sends one request with a timeout and passes the result to a
 * BaiduFeedListener. That listener, and the FeedViewCallback it creates, call back into
 * bindClickListeners, bindInteraction and trackImpression. SDK exposure events become
 * AdManager.notifyRendered and SDK-reported clicks become notifyLoaded, keyed by the AdContent
 * that started the request.
 */
package com.evveza.adreader.ad.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduFeedHelper {

    /**
     * Registers the view with the SDK so that exposure reaches notifyRendered with this group and
     * view, and an SDK click reaches notifyLoaded; ctx is not used.
     */
    public static void bindInteraction(Context ctx, NativeResponse response, View view, ViewGroup group, AdContent content) {
        NativeResponse.AdInteractionListener clickListener = new NativeResponse.AdInteractionListener() {

            @Override
            public void onAdUnionClick() {
                
            }

            @Override
            public void onADExposed() {
                AdManager.getInstance().notifyRendered(content, group, view);
            }

            @Override
            public void onAdClick() {
                AdManager.getInstance().notifyLoaded(content);
            }

            @Override
            public void onADExposureFailed(int reason) {

            }

            @Override
            public void onADStatusChanged() {

            }
        };
        // 增加广告内容曝光监控
        response.registerViewForInteraction(view, clickListener);
    }

    /**
     * Only response and view are used: the SDK is asked to record an impression on that view.
     */
    public static void trackImpression(Context ctx, NativeResponse response, View view, ViewGroup group, AdContent content) {
        response.recordImpression(view);
    }

    /**
     * Binds a click handler to each view only for a depth user; otherwise only the last one gets a
     * handler, so of three views only the third is clickable. A null or empty array binds nothing.
     */
    static void bindClickListeners(NativeResponse response, AdContent content, View[] forClick) {
        if (forClick == null || forClick.length <= 0) {
            return;
        }
        List<View> views = new ArrayList<>();
        boolean depth = content.isDepthUser();
        if (depth) {
            views.addAll(Arrays.asList(forClick));
        } else {
            // only the last view is clickable for non-depth users
            View print = forClick[forClick.length - 1];
            views.add(print);
        }
        
        for (View v : views) {
            v.setOnClickListener(v1 -> {

                // The confirmation flag passed to handleClick is true only when the ad needs an
                // app download, the app-wide dialog state is 1 and the content's popup setting is
                // 1; any other combination passes false.
                if (response.isNeedDownloadApp() && EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1) {
                    response.handleClick(v, true);


                } else {
                    response.handleClick(v, false);
                }
            });
        }
    }
    
    public static void loadFeedAd(Context ctx, ViewGroup group, AdContent content, boolean multiPic) {


        // A zero or negative timeout from the content falls back to 3000, so a content timeout of
        // 0 becomes 3000.
        int timeOut = content.getLoadTimeout();
        if (timeOut <= 0) {
            timeOut = 3000;
        }


        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();

        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(ctx, content.getPlaceId(), true, timeOut);
        baiduNativeManager.setCacheVideoOnlyWifi(true);
        baiduNativeManager.loadFeedAd(requestParameters, new BaiduFeedListener(content, multiPic, ctx, group));


    }

}
