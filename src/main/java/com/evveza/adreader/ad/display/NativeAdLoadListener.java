/*
 * Receives the result of one native ad request and turns it into an AdSlot3 for AdManager. Empty
 * results and unusable images are reported through onShowError. The first ad's ECPM level and its
 * tall-image flag are copied onto the content. The ad then goes down the video path or the image
 * path by pattern type. On each path, requestViews builds the views from the slot, and
 * NativeAdLoader2 binds the ad's clicks, and its media on the video path, to the views it returns.
 */
package com.evveza.adreader.ad.display;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.NetworkUtils;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.ad.model.AdAppInfo;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

class NativeAdLoadListener implements NativeADUnifiedListener {
   final AdContent content;
   /**
    * Taken from the isVideoAd argument. When it is true, the ad must carry at least three images,
    * and the image path builds the multi-image form of AdSlot3.
    */
   final boolean multiImage;
   final Context context;
   final ViewGroup group;

   NativeAdLoadListener(AdContent content, boolean isVideoAd, Context context, ViewGroup parent) {
      this.content = content;
      this.multiImage = isVideoAd;
      this.context = context;
      this.group = parent;
   }

   @Override
   public void onADLoaded(List<NativeUnifiedADData> list) {
      // 广告数据加载成功，处理拉回的广告数据，展示在自定义View中
      NativeUnifiedADData data = null;
      // A null or empty list is reported as an error. Otherwise only the first ad is used, and
      // loadNativeAd asks for one ad.
      if (list == null || list.isEmpty()) {
         AdManager.getInstance().onShowError(content, 0, "list is null");
         return;
      }
      data = list.get(0);

      NativeUnifiedADAppMiitInfo miitInfo = data.getAppMiitInfo();
      if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
         data.setDownloadConfirmListener(DownloadConfirmProvider.listener);

      if (multiImage) {
         // For example, an ad with two images fails here when multiImage is set, even if it has a
         // single image URL.
         if (data.getImgList().size() < 3) {
            AdManager.getInstance().onShowError(content, 0, "list is null");
            return;
         }
      } else {
         if (TextUtils.isEmpty(data.getImgUrl())) {
            AdManager.getInstance().onShowError(content, 0, "imageUrl is null");
            return;
         }
      }

      // A taller-than-wide picture sets size type 2. Otherwise the content's size type is left as
      // it was.
      if (data.getPictureHeight() > data.getPictureWidth()) content.setSizeType(2);//高图

      // The level is used only when it is all digits: "120" gives 120, while null, "" or "12a"
      // leave it at 0.
      String ecpmLevel = data.getECPMLevel();
      int ecpmNumber = 0;
      if (!TextUtils.isEmpty(ecpmLevel) && TextUtils.isDigitsOnly(ecpmLevel))
         ecpmNumber = Integer.parseInt(data.getECPMLevel());

      content.setRealEcpmLevel(ecpmNumber);
      NativeAdBinder handler = new NativeAdBinder(this, data);

      // Pattern type 2 marks the content as adType 2 and takes the video path. Every other type is
      // adType 1.
      if (data.getAdPatternType() == 2) {
         content.adType = 2;
         // Video preload runs only when NetworkUtils.isWifiConnected() returns true. Preload results are
         // ignored.
         if (NetworkUtils.isWifiConnected()) {
            data.preloadVideo(new VideoPreloadListener() {
               @Override
               public void onVideoCached() {
               }

               @Override
               public void onVideoCacheFailed(int code, String msg) {
               }
            });
         }
         // On this path the image URL goes into the slot with a fixed "gdt_video#" prefix, and
         // there is no button text.
         AdSlot3 adSlot3 = new AdSlot3(data.getTitle(), data.getDesc(), null, data.getIconUrl(),
                 "gdt_video#" + data.getImgUrl(), handler);
         // App details are attached only when the SDK supplies them.
         if (miitInfo != null) {
            AdAppInfo appInfo = new AdAppInfo(content.getCp(), miitInfo.getAppName(), miitInfo.getAuthorName(), miitInfo.getPermissionsUrl(), miitInfo.getPrivacyAgreement(), miitInfo.getVersionName());
            adSlot3.setLoader(appInfo);
         }
         adSlot3.setAdContent(content);
         adSlot3.setEcpmLevel(ecpmNumber);

         // The views returned by requestViews are bound right away. The first view must be a
         // NativeAdContainer, and on this path the second view must be a MediaView.
         View[] views = AdManager.getInstance().requestViews(content, group, adSlot3);
         NativeAdLoader2.bindNativeVideoAd(context, content, data, views);
      } else {
         content.adType = 1;
         // A site 5 request whose style is "video" is rejected when the ad turns out not to be a
         // video.
         if (content.getSiteId() == 5 && !TextUtils.isEmpty(content.getStyle()) && content.getStyle().equals("video")) {
            AdManager.getInstance().onShowError(content, 0, "source error");
            return;
         }

         final NativeUnifiedADData finalData = data;
         String imgUrl = finalData.getImgUrl();

         AdSlot3 adSlot3 = null;
         if (!multiImage) {
            adSlot3 = new AdSlot3(finalData.getTitle(), finalData.getDesc(),
                    finalData.isAppAd() ? "立即下载" : null, finalData.getIconUrl(),
                    imgUrl, handler);
         } else {
            adSlot3 = new AdSlot3(finalData.getTitle(), finalData.getDesc(),
                    finalData.isAppAd() ? "立即下载" : null, finalData.getIconUrl(),
                    imgUrl, finalData.getImgList(), handler);
         }

         if (miitInfo != null) {
            AdAppInfo appInfo = new AdAppInfo(content.getCp(), miitInfo.getAppName(), miitInfo.getAuthorName(), miitInfo.getPermissionsUrl(), miitInfo.getPrivacyAgreement(), miitInfo.getVersionName());
            adSlot3.setLoader(appInfo);
         }
         adSlot3.setAdContent(content);
         adSlot3.setEcpmLevel(ecpmNumber);
         View[] views = AdManager.getInstance().requestViews(content, group, adSlot3);
         NativeAdLoader2.bindNativeClickViews(context, content, data, views);
      }
   }

   @Override
   public void onNoAD(AdError error) {
      AdManager.getInstance().onShowError(content, error.getErrorCode(), error.getErrorMsg());
   }
}
