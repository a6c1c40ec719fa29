/*
 * Receives the Mimo native load result and copies the ad's text, image and type into the
 * AdContent. It then wraps them in an AdSlot3 and asks AdManager, on the UI thread, for views to
 * render into the container. The returned views are registered for click and show tracking. A
 * failed load goes to AdManager.onShowError with the SDK code and message.
 */
package com.evveza.adreader.ad.mimo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.bean.ad.AdContent;

class NativeLoadListener implements NativeAd.NativeAdLoadListener {
    final AdContent content;
    final NativeAd ad;
    final ViewGroup container;

    NativeLoadListener(AdContent content, NativeAd ad, ViewGroup container) {
        this.content = content;
        this.ad = ad;
        this.container = container;
    }

    @Override
    public void onAdLoadSuccess(NativeAdData data) {
        // Ad type 2 marks a download ad, and only then is the title reused as the app name.
        content.isDownLoadAd = data.getAdType() == 2;
        content.adTitle = data.getTitle();
        content.adDesc = data.getDesc();
        content.adAppName = content.isDownLoadAd ? data.getTitle() : "";
        content.adMaterialUrl = MimoNativeAdHelper.getImageUrl(data);
        // Styles 214 and 215 set adType to 2; every other style sets it to 1.
        content.adType = data.getAdStyle() == 214 || data.getAdStyle() == 215 ? 2 : 1;
        //加载广告成功
        AdViewHandler callback = new NativeViewCallback(this);
        AdSlot3 slot = null;
        // Style 213 uses the constructor that also takes the full image list.
        if (data.getAdStyle() == 213) {
            slot = new AdSlot3(data.getTitle(), data.getDesc(), MimoNativeAdHelper.getButtonLabel(data), data.getIconUrl(), MimoNativeAdHelper.getImageUrl(data), data.getImageList(), callback);
        } else {
            slot = new AdSlot3(data.getTitle(), data.getDesc(), MimoNativeAdHelper.getButtonLabel(data), data.getIconUrl(), MimoNativeAdHelper.getImageUrl(data), callback);
        }
        slot.setAdContent(content);

        // Without an Activity context there is no runOnUiThread to post to, so the ad is never
        // rendered or registered.
        if (container.getContext() == null || !(container.getContext() instanceof Activity)) {
            return;
        }
        // The lambda needs an effectively final copy of slot.
        AdSlot3 finalSlot = slot;
        ((Activity) container.getContext()).runOnUiThread(() -> {
            View[] clickViews = AdManager.getInstance().requestViews(content, container, finalSlot);
            MimoNativeAdHelper.registerClickViews(content, ad, clickViews);
        });
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMsg) {
        AdManager.getInstance().onShowError(content, errorCode, errorMsg);
    }
}
