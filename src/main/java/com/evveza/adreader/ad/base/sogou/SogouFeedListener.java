/*
 * Turns the SDK's self-rendering load result into an AdSlot3. It takes the first returned ad,
 * picks the title, description and button text, fills the AdContent, and builds a video or image
 * slot depending on the template. AdManager then supplies the views, and
 * SogouFeedLoader.bindInteraction registers them with the SDK. An empty result or an SDK error is
 * reported as code 0 with "noad".
 */
package com.evveza.adreader.ad.base.sogou;

import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

class SogouFeedListener implements SGAdNative.SGSelfRenderingADListener {
    final AdContent adContent;
    /**
     * Holds the first template the loader was given, not the template of the returned
     * ad.
     */
    final int adType;
    final ViewGroup container;
    SogouFeedListener(AdContent adContent, int adType, ViewGroup container) {
        this.adContent = adContent;
        this.adType = adType;
        this.container=container;
    }

    @Override
    public void onSGSelfRenderingLoad(List<SGSelfRenderingData> list) {
        // Only the first ad is used, even if more are returned.
        if (list != null && list.size() > 0) {
            SGSelfRenderingData data = list.get(0);
            int templateId = data.getTemplateId();

            //自渲染数据部分
            String title = data.getTitle();         //广告标题
            String desc = data.getClient();         //广告描述
            String buttonText ;                     //广告交互按钮内容
            String iconUrl = data.getHeadImg();     //图标Url

            // The check is on the template of the returned ad, not the requested type.
            if (templateId == 103) {
                // template 103 swaps title and description
                title = data.getClient();
                desc = data.getTitle();
            }

            // Download ads get a label from their install state (installed, partly downloaded,
            // waiting to install, or the plain download label otherwise); other ads get the
            // details label.
            if (data.isDownLoadAd()) {
                SGAppDownloadStatus downloadStatus= data.getSGAppDownloadStatus();
                switch(downloadStatus) {
                    case INSTALLED:
                        buttonText = "立即打开";
                        break;
                    case DOWNLOADPART:
                        buttonText = "继续下载";
                        break;
                    case WAITINSTALL:
                        buttonText = "立即安装";
                        break;
                    default:
                        buttonText = "立即下载";
                        break;
                }
            } else {
                buttonText = "查看详情";
            }
            adContent.isDownLoadAd = data.isDownLoadAd();
            adContent.adTitle = title;
            adContent.adDesc = desc;
            // adAppName is the title, possibly swapped, for download ads and empty for all others.
            adContent.adAppName = adContent.isDownLoadAd ? title : "";
            adContent.adMaterialUrl = iconUrl;
            SogouFeedClickListener listener = new SogouFeedClickListener(this,data);
            AdSlot3 adSlot;
            // video templates
            if (templateId == 105
                    || templateId == 205
                    || templateId == 120
                    || templateId == 220) {
                // If the SDK's video view already has a parent, that parent is emptied with
                // removeAllViews, which drops every child it holds. This lets the view be added to
                // the new slot without Android rejecting a view that already has a parent.
                View videoView= data.getVideoView();
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if(parent!=null) {
                    parent.removeAllViews();
                }
                adSlot = new AdSlot3(title, desc, buttonText, iconUrl, videoView, listener);
            } else {
                // Image templates use the first entry of getImgList as the cover, so at least one
                // image is expected.
                adSlot = new AdSlot3(title, desc, buttonText, iconUrl, data.getImgList()[0], listener);
            }
            adSlot.setAdContent(adContent);
            View[] views = AdManager.getInstance().requestViews(adContent, container, adSlot);
            // Binding runs here with the views just returned, and again if the handler's attachAll
            // is called.
            SogouFeedLoader.bindInteraction(adContent,container,data,views);
        } else {
            AdManager.getInstance().onShowError(adContent, 0, "noad");
        }
    }

    @Override
    public void onError(SGAdError sgAdError) {
        AdManager.getInstance().onShowError(adContent, 0, "noad");
    }
}
