/*
 * Receives the outcome of a Baidu portrait-video request and turns the first returned ad into an
 * AdSlot3 that AdManager lays out inside the group given at construction. Errors and empty results
 * go to AdManager.onShowError. On success, the ad's text, size type, download flag and widget flag
 * are copied into the shared AdContent before the slot is built, so AdManager sees them when
 * requestViews runs. The views returned by requestViews get click handling through
 * NativeAdHelper.bindClicks, and the inner callback lets the layout code attach, detach and bind
 * clicks later.
 */
package com.evveza.adreader.ad.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

class NativeLoadListener implements BaiduNativeManager.PortraitVideoAdListener {
    /**
     * These values are captured once per request and are read both by the load callbacks and by
     * the inner callback class.
     */
    final AdContent adContent;
    final boolean preload;

    final Context context;
    final ViewGroup group;

    NativeLoadListener(AdContent content, boolean preload, Context context, ViewGroup group) {
        this.adContent = content;
        this.preload = preload;
        this.context = context;
        this.group = group;
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {

    }

    /**
     * A click is reported through notifyLoaded and a landing-page close through notifySkipped, the
     * same mapping NativeAdHelper uses.
     */
    @Override
    public void onAdClick() {
        AdManager.getInstance().notifyLoaded(adContent);
    }

    @Override
    public void onLpClosed() {
        AdManager.getInstance().notifySkipped(adContent);
    }

    @Override
    public void onNoAd(int errorCode, String message) {
        AdManager.getInstance().onShowError(adContent, errorCode, message);
    }

    @Override
    public void onNativeFail(int errorCode, String message) {
        AdManager.getInstance().onShowError(adContent, errorCode, message);
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        // A null or empty list is reported as a show error with code 0.
        if (list == null || list.size() == 0) {
            AdManager.getInstance().onShowError(adContent, 0, "BaiDuAd onNativeLoad list imageUrl is empty");
            return;
        }

        // Only the first ad is used, and any further entries are ignored.
        NativeResponse nativeAd = list.get(0);
        String texTimg  = nativeAd.getImageUrl();

        // A missing image URL fails only a non-preload request; a preload continues and may store
        // an empty material URL.
        if (TextUtils.isEmpty(texTimg) && !preload) {
            AdManager.getInstance().onShowError(adContent, 0, "BaiDuAd onNativeLoad list imageUrl is empty");
            return;
        }

        // A main picture taller than it is wide sets size type 2, otherwise 1. For example, 720 by
        // 1280 gives 2, while 1280 by 720 or a square 500 by 500 gives 1.
        if (nativeAd.getMainPicWidth() < nativeAd.getMainPicHeight())
            adContent.setSizeType(2);
        else
            adContent.setSizeType(1);
        FeedNativeView adView = new FeedNativeView(context);
        XAdNativeResponse nativeResponse = (XAdNativeResponse) nativeAd;
        adView.setAdData(nativeResponse);

        // various button
        View[] buttons = null;

        String adTitle = nativeResponse.getTitle();
        String appName = nativeResponse.getBrandName();
        String adDesc = "";
        // An empty brand name, or one equal to the fixed fallback label, is replaced by the
        // description, and by the label itself if that is also empty. The resulting name is
        // therefore never empty.
        if (TextUtils.isEmpty(appName) || appName.equals("精选推荐")) {
            appName = nativeResponse.getDesc();
            if (TextUtils.isEmpty(appName)) {
                appName = "精选推荐";
            }
        }
        // An empty action text is filled with one of two fixed labels, chosen by whether the ad
        // needs an app download.
        String actButton = nativeResponse.getActButtonString();
        if (TextUtils.isEmpty(actButton)) {
            if (nativeResponse.isNeedDownloadApp())
                actButton = "立即下载";
            else
                actButton = "查看详情";
        }

        adContent.isDownLoadAd = nativeAd.isNeedDownloadApp();
        // adTitle receives the brand-derived name and adDesc receives the SDK title. adAppName
        // gets the name only for download ads; otherwise it gets the local adDesc, which is always
        // the empty string.
        adContent.adTitle = appName;
        adContent.adDesc = adTitle;
        adContent.adAppName = (nativeAd.isNeedDownloadApp()) ? appName : adDesc;
        adContent.adMaterialUrl = nativeAd.getImageUrl();
        // isWidget is 1 only when both the marketing icon URL and the marketing description are
        // non-empty.
        if (!TextUtils.isEmpty(nativeResponse.getMarketingICONUrl()) && !TextUtils.isEmpty(nativeResponse.getMarketingDesc())) {
            adContent.isWidget = 1;
        } else {
            adContent.isWidget = 0;
        }

        // One callback is shared by whichever slot is built below.
        NativeAdViewCallback viewCallback = new NativeAdViewCallback(nativeAd);
        if (nativeAd.getMaterialType().equals(NativeResponse.MaterialType.NORMAL)) { //图文
            AdSlot3 slot3 = new AdSlot3(appName, adTitle,
                    actButton, nativeAd.getIconUrl(), nativeAd.getImageUrl(), viewCallback);

            // Image-text ads are marked type 1 and pass the image URL as the slot's media, while
            // video ads are marked type 2 and pass the video view.
            adContent.adType = 1;
            slot3.setAdContent(adContent);
            slot3.nativeResponse = nativeAd;
            buttons = AdManager.getInstance().requestViews(adContent, group, slot3);
        } else if (nativeAd.getMaterialType().equals(NativeResponse.MaterialType.VIDEO)) { //视频
            adContent.adType = 2;
            FeedPortraitVideoView videoView = new FeedPortraitVideoView(context);
            // The progress bar is hidden, although its colours and 1 dp height are still
            // configured.
            videoView.setShowProgress(false);
            videoView.setProgressBackgroundColor(0xFF000000);
            videoView.setProgressBarColor(Color.WHITE);
            videoView.setProgressHeightInDp(1);

            videoView.setAdData((XAdNativeResponse) nativeAd);
            videoView.setCanClickVideo(true);
            // The download frame is enabled only when the ad needs a download, the
            // application-wide dialog state is 1 and the content's popup flag is 1, which is the
            // same rule as the click handling in NativeAdHelper.bindClicks. Every other path sets
            // it to false.
            if (nativeAd.isNeedDownloadApp() &&
                    EvveZaApplication.getInstance().showAdDownloadDlgState == 1) {
                if (adContent.getShowDlPopup() == 1) {
                    videoView.setUseDownloadFrame(nativeAd.isNeedDownloadApp());
                } else {
                    videoView.setUseDownloadFrame(false);
                }
            } else {
                videoView.setUseDownloadFrame(false);
            }
            // Playback starts muted as soon as the view is built, before AdManager places it.
            videoView.setVideoMute(true);
            videoView.play();

            AdSlot3 nativeAdSlot3 = new AdSlot3(appName, adTitle, actButton,
                    nativeAd.getIconUrl(), videoView, viewCallback);
            nativeAdSlot3.setAdContent(adContent);
            nativeAdSlot3.nativeResponse = nativeAd;
            buttons = AdManager.getInstance().requestViews(adContent, group, nativeAdSlot3);
        }
        // This runs for both material types with whatever views requestViews returned, or with
        // null.
        NativeAdHelper.bindClicks(adContent, nativeAd, buttons);
    }

    /**
     * Connects AdManager's view lifecycle to NativeAdHelper for one response. attach registers
     * interaction on the root view, detach records an impression for it, and attachAll binds
     * clicks, while resume, setListener and release do nothing.
     */
    class NativeAdViewCallback implements AdViewHandler {
        final NativeResponse response;

        NativeAdViewCallback(NativeResponse response) {
            this.response = response;
        }

        @Override
        public void resume() {

        }

        @Override
        public void setListener(ViewsProvider listener) {
        }

        @Override
        public void attach(View root) {
            NativeAdHelper.registerInteraction(context, response, root, group, adContent);
        }

        @Override
        public void detach(View root) {
            NativeAdHelper.recordImpression(response, root, group, adContent);
        }

        @Override
        public void attachAll(View[] clicks) {
            NativeAdHelper.bindClicks(adContent, response, clicks);
        }

        @Override
        public void release() {
        }
    }
}
