/*
 * Requests a single Baidu native ad for an image slot and wires the views built for it.
 * loadImageAd passes the result to BaiduImageAdListener. That listener, and ImageViewCallback,
 * call bindViews with the views AdManager produced. bindViews sets click handlers and registers
 * views with the SDK, so that exposure reaches notifyRendered and SDK clicks reach notifyLoaded.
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

public class BaiduImageAdHelper {


    /**
     * A null array returns at once and an empty one binds nothing. For a non-depth user only the
     * last view gets a click handler, yet every view in forClick is still registered for
     * interaction below.
     */
    static void bindViews(AdContent content, ViewGroup group, NativeResponse response, View[] forClick) {
        if (forClick == null) {
            return;
        }
        if (forClick.length > 0) {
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
                // The confirmation flag is false if any one of the three conditions fails. It is
                // true only for a download ad with dialog state 1 and popup setting 1.
                if (!response.isNeedDownloadApp() || EvveZaApplication.getInstance().showAdDownloadDlgState != 1 || content.getShowDlPopup() != 1) {

                    v.setOnClickListener(view -> {

                        response.handleClick(v, false);

                    });
                } else {
                    v.setOnClickListener(view -> {

                        response.handleClick(v, true);

                    });
                }
            }
            for (View v : forClick) {
                response.registerViewForInteraction(v, new NativeResponse.AdInteractionListener() {
                    @Override
                    public void onAdUnionClick() {
                        
                    }

                    @Override
                    public void onADExposed() {
                        // Each registration passes its own view, so notifyRendered receives the
                        // specific view the SDK reports as exposed.
                        AdManager.getInstance().notifyRendered(content, group, v);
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
                });
            }
        }
    }

    public static void loadImageAd(Context ctx, ViewGroup group, AdContent content) {
        // A zero or negative content timeout falls back to 3000.
        int timeOut = content.getLoadTimeout();
        if (timeOut <= 0) {
            timeOut = 3000;
        }
        
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();

        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(ctx, content.getPlaceId(), true, timeOut);
        baiduNativeManager.loadFeedAd(requestParameters, new BaiduImageAdListener(content, ctx, group));
        
    }

}
