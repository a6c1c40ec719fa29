/*
 * Static helpers that connect a Baidu NativeResponse to the app's AdManager. loadPortraitVideo
 * starts a portrait-video request sized to the full display and hands the result to a
 * NativeLoadListener, which later calls bindClicks and, through its view callback,
 * registerInteraction and recordImpression. Clicks on bound views go to the SDK's handleClick, and
 * click and exposure events reach AdManager with the same AdContent the request was made for.
 */
package com.evveza.adreader.ad.baidu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeAdHelper {
    /**
     * Registers target with the SDK so that its callbacks reach AdManager; context is not used
     * here. A click is reported through notifyLoaded and an exposure through notifyRendered with
     * the container and target view, while exposure failures, status changes and union clicks are
     * ignored.
     */
    public static void registerInteraction(Context context, NativeResponse nativeResponse,
                                           View target, ViewGroup container, AdContent content) {
        nativeResponse.registerViewForInteraction(target, new NativeResponse.AdInteractionListener()  {
            @Override
            public void onAdClick() {
                AdManager.getInstance().notifyLoaded(content);
            }

            @Override
            public void onADExposed() {
                AdManager.getInstance().notifyRendered(content, container, target);
            }

            @Override
            public void onADExposureFailed(int reason) {
            }
            @Override
            public void onADStatusChanged() {
            }
            @Override
            public void onAdUnionClick() {
            }
        });
    }

    /**
     * Only the view is passed to the SDK; container and content are accepted but not read.
     */
    public static void recordImpression(NativeResponse nativeResponse,
                                        View video, ViewGroup container, AdContent content) {
        nativeResponse.recordImpression(video);
    }

    /**
     * Does nothing when views is null or empty. Depth users get a listener on every view, others
     * only on the last one, so for a three-element array only views[2] becomes clickable.
     */
    static void bindClicks(AdContent content, NativeResponse nativeResponse, View[] views) {
        if (views != null && views.length > 0) {
            List<View> controlViews = new ArrayList<>();
            if (content.isDepthUser()) {
                controlViews.addAll(Arrays.asList(views));
            } else {
                controlViews.add(views[views.length - 1]);
            }

            for (View button: controlViews) {
                button.setOnClickListener(view -> {
                    // handleClick gets true only when the ad needs an app download, the
                    // application-wide dialog state is 1 and the content's popup flag is 1; every
                    // other combination falls through to handleClick with false.
                    if (nativeResponse.isNeedDownloadApp() &&
                            EvveZaApplication.getInstance().showAdDownloadDlgState == 1) {
                        if (content.getShowDlPopup() == 1) {
                            nativeResponse.handleClick(button, true);
                            return;
                        }
                    }
                    nativeResponse.handleClick(button, false);
                });
            }
        }
    }

    public static void loadPortraitVideo(Context context, ViewGroup group, AdContent content, boolean preload) {
        // A non-positive timeout from the content falls back to 3000, so both 0 and -1 become
        // 3000.
        int timeout = content.getLoadTimeout();
        if (timeout <= 0) {
            timeout = 3000;
        }

        // The request size is the full default display in pixels, so a 1080 by 2340 screen
        // requests a 1080 by 2340 ad.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(dm);

        int adWidth = dm.widthPixels;
        int adHeight = dm.heightPixels;

        RequestParameters requestParameters = new RequestParameters.Builder()
                .setWidth(adWidth)
                .setHeight(adHeight)
                .downloadAppConfirmPolicy(1)
                .build();

        // A new manager is built on every call, with video caching limited to Wi-Fi. The listener
        // receives the content, preload flag, context and group so it can lay out and report the
        // result.
        BaiduNativeManager mNativeManager = new BaiduNativeManager(context, content.getPlaceId(), true, timeout);
        mNativeManager.setCacheVideoOnlyWifi(true);
        mNativeManager.loadPortraitVideoAd(requestParameters, new NativeLoadListener(content, preload, context, group));
    }
}
