/*
 * Handles the result of a Baidu feed request and turns only its first ad into views through
 * AdManager. Failures, empty results and ads lacking the required image are reported with
 * onShowError, and closing the landing page reports notifySkipped. For content type 2 the SDK's
 * template FeedNativeView is shown and wired to FeedInteractionListener. Other types copy the ad's
 * text, image or video into the AdContent and an AdSlot3, let AdManager build the views, and then
 * bind clicks on the views it returns. The FeedViewCallback made here gives AdManager access to
 * this listener's content, context and group.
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

class BaiduFeedListener implements BaiduNativeManager.FeedAdListener {
    /**
     * These fields are read through the outer reference by FeedViewCallback and
     * FeedInteractionListener.
     */
    final AdContent content;
    /**
     * When true the ad must carry a non-empty multi-picture list; when false a single image URL is
     * required.
     */
    final boolean multiPic;
    final Context context;
    final ViewGroup group;

    BaiduFeedListener(AdContent content, boolean multiPic, Context context, ViewGroup group) {
        this.content = content;
        this.multiPic = multiPic;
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
        // A null or empty batch is reported with code 0 and stops here.
        if (list == null || list.size() == 0) {
            AdManager.getInstance().onShowError(content, 0, "BaiDuAd onNativeLoad NativeResponse list is empty");
            return;
        }
        NativeResponse ad = list.get(0);
        List<String> multiPicUrls = ad.getMultiPicUrls();
        String imgUrl = ad.getImageUrl();
        // Without multiPic an empty image URL fails the ad. With multiPic a null or empty picture
        // list fails it, even when a single image URL is present.
        if ((TextUtils.isEmpty(imgUrl) && !multiPic) || (multiPic && (multiPicUrls == null || multiPicUrls.size() == 0))) {
            AdManager.getInstance().onShowError(content, 0, "BaiDuAd onNativeLoad list imageUrl is empty");
            return;
        }
        
        FeedNativeView feedNativeView = new FeedNativeView(context);
        // The XAdNativeResponse form of the ad also supplies the marketing icon and description
        // checked further down.
        XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) ad;
        feedNativeView.setAdData(xAdNativeResponse);

        // Type 2 shows the SDK's template view. Other types build a AdSlot3 from the ad's
        // fields and let AdManager create the views.
        if (content.getType() == 2) {



            // The slot wraps the template view, and the array returned by requestViews is not used
            // on this path; clicks are handled by the listener below.
            AdSlot3 adSlot = new AdSlot3(feedNativeView);

            adSlot.setAdContent(content);
            AdManager.getInstance().requestViews(content, group, adSlot);

            feedNativeView.setOnClickListener(v -> {

                // This uses the same three-part rule as bindClickListeners for whether the SDK
                // shows a download confirmation.
                if (ad.isNeedDownloadApp() && EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1) {
                    ad.handleClick(feedNativeView, true);


                } else {
                    ad.handleClick(feedNativeView, false);
                }

            });
            // Exposure and SDK clicks on the template view reach AdManager through
            // FeedInteractionListener.
            ad.registerViewForInteraction(feedNativeView, new FeedInteractionListener(this, feedNativeView));
        } else {
            
            String title = ad.getTitle();
            // The brand name is preferred. If it is empty or equals the fixed label, the
            // description is used, and if that is also empty the label is kept. For example, brand
            // "" and description "X" give "X".
            String desc = ad.getBrandName();
            if (TextUtils.isEmpty(desc) || desc.equals("精选推荐")) {
                desc = ad.getDesc();
                if (TextUtils.isEmpty(desc)) {
                    desc = "精选推荐";
                }
            }

            String actionText = ad.getActButtonString();
            if (TextUtils.isEmpty(actionText)) {
                // When the ad has no button text, the label is chosen by whether it needs an app
                // download.
                actionText = ad.isNeedDownloadApp() ? "立即下载" : "查看详情";
            }
            content.isDownLoadAd = ad.isNeedDownloadApp();
            // adTitle receives the brand-or-description text and adDesc receives the ad title.
            // adAppName is that same text for download ads and empty otherwise.
            content.adTitle = desc;
            content.adDesc = title;
            content.adAppName = ad.isNeedDownloadApp() ? desc : "";
            content.adMaterialUrl = ad.getImageUrl();

            // isWidget is 1 only when both the marketing icon URL and the marketing description
            // are non-empty.
            if (TextUtils.isEmpty(xAdNativeResponse.getMarketingICONUrl()) || TextUtils.isEmpty(xAdNativeResponse.getMarketingDesc())) {
                content.isWidget = 0;
            } else {
                content.isWidget = 1;
            }
            
            // view stays null if the material type is neither NORMAL nor VIDEO, and
            // bindClickListeners then binds nothing.
            View[] view = null;
            AdSlot3 adSlot;
            
            FeedViewCallback callback = new FeedViewCallback(this, ad);



            // Image material passes the multi-picture list to the slot only when multiPic is set.
            if (ad.getMaterialType().equals(NativeResponse.MaterialType.NORMAL)) {

                if (!multiPic) {
                    adSlot = new AdSlot3(desc, title,
                            actionText, ad.getIconUrl(),
                            ad.getImageUrl(), callback);
                    
                } else {
                    adSlot = new AdSlot3(desc, title,
                            actionText, ad.getIconUrl(),
                            ad.getImageUrl(), ad.getMultiPicUrls(), callback);
                    
                }
                
                // adType 1 marks image material here; the video branch sets 2.
                content.adType = 1;
                adSlot.setAdContent(content);
                adSlot.nativeResponse = ad;

                view = AdManager.getInstance().requestViews(content, group, adSlot);
                
            } else if (ad.getMaterialType().equals(NativeResponse.MaterialType.VIDEO)) {
                
                content.adType = 2;
                // The video view is muted and clickable, and it is rendered before being wrapped
                // in the slot.
                XNativeView xNativeView = new XNativeView(context);
                
                xNativeView.setNativeItem(ad);
                xNativeView.setBackgroundColor(0xffffff);
                xNativeView.setVideoMute(true);
                xNativeView.setClickable(true);


                // The download frame is enabled only under the same three conditions that turn on
                // click confirmation.
                if (ad.isNeedDownloadApp() && EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1) {
                    xNativeView.setUseDownloadFrame(ad.isNeedDownloadApp());

                } else {
                    xNativeView.setUseDownloadFrame(false);
                }

                xNativeView.render();
                adSlot = new AdSlot3(desc, title,
                        actionText, ad.getIconUrl(), xNativeView, callback);
                
                adSlot.setAdContent(content);
                adSlot.nativeResponse = ad;

                view = AdManager.getInstance().requestViews(content, group, adSlot);
            }

            // Click handlers go on the views AdManager returned for this slot.
            BaiduFeedHelper.bindClickListeners(ad, content, view);
        }

    }

}
