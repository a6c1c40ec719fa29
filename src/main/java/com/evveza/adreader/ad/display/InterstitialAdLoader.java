/*
 * Loads one interstitial ad per call and forwards its SDK events to AdManager: load failure and
 * render failure become onShowError, exposure becomes notifyRendered, click becomes notifyLoaded,
 * and close becomes notifySkipped. The ad is shown only from onRenderSuccess, and only when the
 * activity gate allows it. After it is shown, the content is registered with AdManager through an
 * empty AdSlot3. The order is: construct the ad with its listener, store it in the holder, set the
 * video options, then call loadAD.
 */
package com.evveza.adreader.ad.display;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.util.RaffleDialogManager;

public class InterstitialAdLoader {

   /**
    * Holds the ad from the most recent call; every call replaces it.
    */
   public static UnifiedInterstitialAD interstitialAd;

   public static void loadInterstitial(Activity activity, AdContent content) {
      // One-element array that lets the listener reach the ad built by this same call, even after
      // a later call overwrites the static field. It is filled right after construction and before
      // loadAD, so the callbacks find it set.
      final UnifiedInterstitialAD[] adHolder = new UnifiedInterstitialAD[1];
      interstitialAd = new UnifiedInterstitialAD(activity, content.getPlaceId(), new UnifiedInterstitialADListener() {
         @Override
         public void onADReceive() {
            //广告加载成功
            if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && content.getShowDlPopup() == 1)
               adHolder[0].setDownloadConfirmListener(DownloadConfirmProvider.listener);
         }

         @Override
         public void onVideoCached() {
            //视频或图文素材加载就绪
         }

         @Override
         public void onNoAD(AdError adError) {
            //广告加载失败回调
            AdManager.getInstance().onShowError(content,adError.getErrorCode(),adError.getErrorMsg());
         }

         @Override
         public void onADOpened() {

         }

         @Override
         public void onADExposure() {

            AdManager.getInstance().notifyRendered(content, null, null);
         }

         @Override
         public void onADClicked() {
            //用户点击
            AdManager.getInstance().notifyLoaded(content);
         }

         @Override
         public void onADLeftApplication() {

         }

         @Override
         public void onADClosed() {
            // Closing the interstitial is reported as a skip.
            AdManager.getInstance().notifySkipped(content);

         }

         @Override
         public void onRenderSuccess() {
            //模板广告渲染成功
            try {
               // Showing is allowed by default. For MainActivity it is allowed only while
               // isRunning is true and RaffleDialogManager reports that no dialog is open. Any
               // other activity always shows the ad.
               boolean isShown = true;
               if (activity instanceof MainActivity) {
                  if (((MainActivity) activity).isRunning) {
                     isShown = RaffleDialogManager.getInstance().isNoDialogShowing((FragmentActivity) activity);
                  } else {
                     isShown = false;
                  }
               }
               if (isShown) {
                  adHolder[0].show();
                  // After showing, an AdSlot3 with no views carries the content into requestViews
                  // with a null parent, since the ad is not placed into any of the app's own
                  // views.
                  AdSlot3 adSlot3 = new AdSlot3(null);
                  adSlot3.setAdContent(content);
                  AdManager.getInstance().requestViews(content, null, adSlot3);
               }
            } catch (Exception e) {
            }
         }

         @Override
         public void onRenderFail() {
            //模板广告渲染失败
            AdManager.getInstance().onShowError(content,0,"Render Fail");
         }
      });
      adHolder[0] = interstitialAd;

      //设置广告播放过程中的策略
      VideoOption option=new VideoOption.Builder()
              .setAutoPlayMuted(true) //设置自动播放时是否静音
              .setAutoPlayPolicy(0)
              .setDetailPageMuted(true) //设置详情页时是否静音
              .build();
      // Options must be set before loadAD so that they apply to the ad being fetched.
      interstitialAd.setVideoOption(option);
      interstitialAd.loadAD();
   }
}
