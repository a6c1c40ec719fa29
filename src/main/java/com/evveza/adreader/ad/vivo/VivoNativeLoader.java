/*
 * Loads one native ad for a placement and hands it to the app's own layout. loadNativeAd asks the
 * SDK for a single ad. On success handleNativeAds copies title, description and action text into
 * the AdContent, builds an AdSlot3 by material mode and style, asks AdManager for views, and binds
 * those views to the response through registerViews. Load failures and errors while handling the
 * ad are reported to AdManager; show and click callbacks are forwarded as notifications.
 */
package com.evveza.adreader.ad.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

public class VivoNativeLoader {
    /**
     * Expects views in a fixed order: index 0 must be a VivoNativeAdContainer, 1 the clickable
     * view and 2, when present, a NativeVideoView; wrong types throw ClassCastException. Site ids
     * 5 and 15 run the same code, and any other site id binds nothing.
     */
    private static void registerViews(AdContent content, NativeResponse nativeResponse, View[] organicViews) {
        if (organicViews != null && organicViews.length > 0) {
            if (content.getSiteId() == 5) {
                if (nativeResponse.getMaterialMode() == 4) {
                    // Only material mode 4 with at least three views binds the video view and
                    // starts playback. With two views, or in other modes, only the container and
                    // the clickable view are bound.
                    if (organicViews.length > 2) {
                        nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1], (NativeVideoView) organicViews[2]);
                        ((NativeVideoView) organicViews[2]).start();
                        ((NativeVideoView) organicViews[2]).setMediaListener(new MediaListener() {
                            @Override
                            public void onVideoCached() {
                            }

                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoPlay() {
                            }

                            @Override
                            public void onVideoError(VivoAdError vivoAdError) {
                            }

                            @Override
                            public void onVideoCompletion() {
                            }
                        });
                    } else {
                        nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1]);
                    }
                } else {
                    nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1]);
                }
            } else if (content.getSiteId() == 15) {
                if (nativeResponse.getMaterialMode() == 4) {
                    if (organicViews.length > 2) {
                        nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1], (NativeVideoView) organicViews[2]);
                        ((NativeVideoView) organicViews[2]).start();
                        ((NativeVideoView) organicViews[2]).setMediaListener(new MediaListener() {
                            @Override
                            public void onVideoCached() {
                            }

                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoPlay() {
                            }

                            @Override
                            public void onVideoError(VivoAdError vivoAdError) {
                            }

                            @Override
                            public void onVideoCompletion() {
                            }
                        });
                    } else {
                        nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1]);
                    }
                } else {
                    nativeResponse.registerView((VivoNativeAdContainer) organicViews[0], null, organicViews[1]);
                }
            }
        }
    }

    /**
     * App status 0 and 1 each get their own label. Status 2 to 4 and any other value get the same
     * default label.
     */
    private static String getActionText(NativeResponse nativeResponse) {
        switch (nativeResponse.getAPPStatus()) {
            case 0: {
                return "点击安装";
            }
            case 1: {
                return "立即打开";
            }
            case 2: {
                return "查看详情";
            }
            case 3: {
                return "查看详情";
            }
            case 4: {
                return "查看详情";
            }
        }
        return "查看详情";
    }

    /**
     * Only the first response is used. Any exception ends handling, reports an error and binds no
     * views.
     */
    private static void handleNativeAds(Context context, ViewGroup adContainer, AdContent content, List<NativeResponse> nativeResponses) {
        // Handling runs only when the list is non-null, non-empty and its first entry is non-null,
        // so the checks that follow always pass.
        try {
            if (nativeResponses != null && nativeResponses.size() > 0 && nativeResponses.get(0) != null) {

                if (nativeResponses == null || nativeResponses.size() <= 0) {
                    return;
                }
                NativeResponse response = nativeResponses.get(0);
                if (response == null) {
                    return;
                }
                String title = response.getTitle();
                String desc = response.getDesc();
                // An empty title, or one equal to the fallback text, is read again; if it is still
                // empty the fallback text is used. For example, a null title becomes the fallback.
                if (TextUtils.isEmpty(title) || title.equals("精选推荐")) {
                    title = response.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title =  "精选推荐";
                    }
                }
                String actionText = getActionText(response);

                // Ad type 2 marks a download ad, and only download ads reuse the title as the app
                // name; all others get an empty app name.
                content.isDownLoadAd = response.getAdType() == 2;
                content.adTitle = title;
                content.adDesc = desc;
                content.adAppName = content.isDownLoadAd ? title : "";

                // Only attachAll does work: it binds the given views with the same rules as the
                // first bind, so AdManager can bind the ad again to new views later.
                AdViewHandler adViewHandler = new AdViewHandler() {
                    @Override
                    public void attach(View adView) {
                    }

                    @Override
                    public void detach(View adView) {
                    }

                    @Override
                    public void resume() {
                    }

                    @Override
                    public void attachAll(View[] views) {
                        registerViews(content, response, views);
                    }

                    @Override
                    public void setListener(ViewsProvider viewsProvider) {

                    }

                    @Override
                    public void release() {
                    }
                };
                AdSlot3 adSlot3 = null;
                // In mode 4, style "image" reads the first image URL, and a null or empty list
                // throws into the catch. An empty or "video" style builds the video slot. Any
                // other style reports style_error and ends here.
                if (response.getMaterialMode() == 4) {
                    if (content.getStyle().equals("image")) {
                        content.adType = 1;
                        content.setSizeType(1);
                        adSlot3 = new AdSlot3(title, desc, actionText, response.getIconUrl(), response.getImgUrl().get(0), adViewHandler);
                    } else if (TextUtils.isEmpty(content.getStyle()) || content.getStyle().equals("video")) {
                        content.adType = 2;
                        adSlot3 = new AdSlot3(title, desc, actionText, response.getIconUrl(), adViewHandler, response);
                    } else {
                        AdManager.getInstance().onShowError(content, 0, "style_error");
                        return;
                    }
                } else if (response.getMaterialMode() == 1 || response.getMaterialMode() == 2) {
                    content.adType = 1;
                    content.setSizeType(1);
                    if (response.getImgUrl() != null && response.getImgUrl().size() != 0) {
                        adSlot3 = new AdSlot3(title, desc, actionText, response.getIconUrl(), response.getImgUrl().get(0), adViewHandler);
                    } else {
                        adSlot3 = new AdSlot3(title, desc, actionText, "", response.getIconUrl(), adViewHandler);
                    }
                } else {
                    content.adType = 1;
                    content.setSizeType(1);
                    adSlot3 = new AdSlot3(title, desc, actionText, "", response.getIconUrl(), adViewHandler);
                }
                // The content and response are attached to the slot before requestViews, so
                // AdManager gets a complete slot when it builds the views.
                adSlot3.setAdContent(content);
                adSlot3.vivoNativeResponse = response;
                // The returned views are bound at once. A null or empty array binds nothing and
                // reports no error.
                View[] organicViews = AdManager.getInstance().requestViews(content, adContainer, adSlot3);
                registerViews(content, response, organicViews);
            }
        } catch (Exception e) {
            // Any failure, such as a cast in registerViews or a missing image in mode 4, is
            // reported with code 0 and the exception text.
            AdManager.getInstance().onShowError(content, 0, e.toString());
        }
    }

    /**
     * Requests exactly one ad. The context is cast to Activity, so any other Context type throws
     * ClassCastException before the load starts.
     */
    public static void loadNativeAd(Context context, ViewGroup adContainer,  AdContent content) {
        NativeAdParams adParams = new NativeAdParams.Builder(content.getPlaceId())
                .setAdCount(1)
                .build();
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> nativeResponses) {
                handleNativeAds(context, adContainer, content, nativeResponses);
            }

            @Override
            public void onNoAD(AdError error) {
                AdManager.getInstance().onShowError(content, error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                // A click is reported to AdManager through notifyLoaded.
                AdManager.getInstance().notifyLoaded(content);
            }

            @Override
            public void onAdShow(NativeResponse nativeResponse) {
                // Showing is reported as rendered with no container or view attached.
                AdManager.getInstance().notifyRendered(content, null, null);
            }
        };
        VivoNativeAd nativeAd = new VivoNativeAd((Activity) context, adParams, nativeAdListener);
        nativeAd.loadAd();
    }
}
