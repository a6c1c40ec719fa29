/*
 * Handles the result of an image-slot Baidu request, using only the first ad. SDK failures and a
 * missing image URL go to onShowError, and closing the landing page goes to notifySkipped. Type 2
 * content shows the SDK's FeedNativeView wired to ImageInteractionListener. Other types copy the
 * ad's text into the AdContent and pick a layout from the content style and the material type: an
 * image slot, a video view, or a "style_error" report. The views AdManager builds are then bound
 * through BaiduImageAdHelper.bindViews.
 */
package com.evveza.adreader.ad.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

class BaiduImageAdListener implements BaiduNativeManager.FeedAdListener {
    final AdContent content;
    final Context context;
    final ViewGroup group;

    BaiduImageAdListener(AdContent content, Context context, ViewGroup group) {
        this.content = content;
        this.context = context;
        this.group = group;
    }

    @Override
    public void onLpClosed() {
        AdManager.getInstance().notifySkipped(content);
    }

    @Override
    public void onVideoDownloadSuccess() {

    }

    @Override
    public void onVideoDownloadFailed() {

    }

    @Override
    public void onNativeFail(int code, String message) {
        AdManager.getInstance().onShowError(content, code, message);
    }

    @Override
    public void onNoAd(int code, String message) {
        AdManager.getInstance().onShowError(content, code, message);
    }
    
    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        // An empty list returns without any onShowError call, unlike the missing-image case below.
        if (list.size() == 0) {
            return;
        }

        NativeResponse ad = list.get(0);
        String imgUrl = ad.getImageUrl();
        // An image URL is required for every ad here, video material included.
        if (TextUtils.isEmpty(imgUrl)) {
            AdManager.getInstance().onShowError(content, 0, "BaiDuAd onNativeLoad list imageUrl is empty");
            return;
        }
        
        FeedNativeView feedNativeView = new FeedNativeView(context);
        XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) ad;
        feedNativeView.setAdData(xAdNativeResponse);

        if (content.getType() == 2) {

            // On the template path the array returned by requestViews is not used; clicks go
            // through the listener set just below.
            AdSlot3 adSlot = new AdSlot3(feedNativeView);
            adSlot.setAdContent(content);
            AdManager.getInstance().requestViews(content, group, adSlot);

            feedNativeView.setOnClickListener(v -> {

                if (ad.isNeedDownloadApp() && EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1) {
                    ad.handleClick(feedNativeView, true);


                } else {
                    ad.handleClick(feedNativeView, false);
                }

            });
            // Exposure and SDK clicks on the template view reach AdManager through
            // ImageInteractionListener.
            ad.registerViewForInteraction(feedNativeView, new ImageInteractionListener(this, feedNativeView));

        } else {
            
            View[] view = null;
            
            String title = ad.getTitle();
            // The description is used directly, with no brand-name fallback.
            String desc = ad.getDesc();

            String actionText = ad.getActButtonString();
            if (TextUtils.isEmpty(actionText)) {
                actionText = ad.isNeedDownloadApp() ? "立即下载" : "查看详情";
            }
            content.isDownLoadAd = ad.isNeedDownloadApp();
            // adTitle receives the description and adDesc the title. adAppName repeats the
            // description only for download ads.
            content.adTitle = desc;
            content.adDesc = title;
            content.adAppName = ad.isNeedDownloadApp() ? desc : "";
            content.adMaterialUrl = ad.getImageUrl();
            AdSlot3 adSlot;

            ImageViewCallback callback = new ImageViewCallback(this, ad);
            
            // NORMAL material accepts an empty style or "image". VIDEO material with style "image"
            // is shown as a still image, with an empty style or "video" as a video, and any other
            // style is reported as "style_error". For example, NORMAL material with style "video"
            // is reported as an error.
            if (ad.getMaterialType().equals(NativeResponse.MaterialType.NORMAL)) {

                if (!TextUtils.isEmpty(content.getStyle()) && !content.getStyle().equals("image")) {
                    AdManager.getInstance().onShowError(content, 0, "style_error");
                    return;
                }
                adSlot = new AdSlot3(desc, title,
                        actionText, ad.getIconUrl(), ad.getImageUrl(),
                        callback);

                content.adType = 1;
                adSlot.setAdContent(content);

                view = AdManager.getInstance().requestViews(content, group, adSlot);
                
            } else if (ad.getMaterialType().equals(NativeResponse.MaterialType.VIDEO)) {
                // Video material under the "image" style falls back to the ad's image and is
                // marked adType 1.
                if ("image".equals(content.getStyle())) {

                    adSlot = new AdSlot3(desc, title,
                            actionText, ad.getIconUrl(), ad.getImageUrl(),
                            callback);
                    
                    content.adType = 1;
                    adSlot.setAdContent(content);

                    view = AdManager.getInstance().requestViews(content, group, adSlot);
                    
                } else if (!TextUtils.isEmpty(content.getStyle()) && !content.getStyle().equals("video")) {
                    // This branch does not return, so view stays null and bindViews binds nothing.
                    AdManager.getInstance().onShowError(content, 0, "style_error");
                } else {
                    content.adType = 2;
                    XNativeView xNativeView = new XNativeView(context);
                    xNativeView.setNativeItem(ad);
                    xNativeView.setBackgroundColor(0xffffff);
                    xNativeView.render();

                    // The download frame follows the same three conditions as click confirmation
                    // and is set after render.
                    if (ad.isNeedDownloadApp() && EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1) {
                        xNativeView.setUseDownloadFrame(ad.isNeedDownloadApp());

                    } else {
                        xNativeView.setUseDownloadFrame(false);
                    }

                    adSlot = new AdSlot3(desc, title,
                            actionText, ad.getIconUrl(), xNativeView,
                            callback);
                    
                    adSlot.setAdContent(content);
                    view = AdManager.getInstance().requestViews(content, group, adSlot);
                }
            }

            // view is null after a style error or an unknown material type, and bindViews then
            // returns at once.
            BaiduImageAdHelper.bindViews(content, group, ad, view);
        }
        
    }

}
