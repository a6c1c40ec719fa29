/*
 * Fetches one splash ad without showing it, then hands it to AdManager through a SplashAdSession
 * inside an AdSlot3. The ad is shown only when that session's onAdShow is called with a parent.
 * adShown makes sure the ad is shown once. adDismissed, set when the session expires, stops a
 * later dismissal from being reported as a skip. The splashAd field is shared by the SDK callbacks
 * and showSplashAd, and is cleared to null on dismissal, on no ad, and on a stale load.
 */
package com.evveza.adreader.ad.display;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.download.DownloadConfirmProvider;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;

public class SplashAdLoader {
   
   public SplashAD splashAd = null;

   /**
    * adShown blocks a second showAd for this loader. adDismissed suppresses notifySkipped once the
    * session has expired.
    */
   private boolean adShown = false;
   private boolean adDismissed = false;

   public void showSplashAd(AdContent content) {
      // The session is built with its cache flag set to true and takes the ad this loader fetched.
      SplashAdSession session = new SplashAdSession(true);
      session.splashAd = splashAd;

      session.setAdWithExtended(content, 0, new CachedAd.ExtendedAdListener() {
         @Override
         public void onAdShow(Activity activity, ViewGroup parent) {
            if (adShown) return;
            adShown = true;
            if (session.splashAd != null && parent != null) {
               session.splashAd.showAd(parent);

               if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1 && session.content.getShowDlPopup() == 1)
                  session.splashAd.setDownloadConfirmListener(DownloadConfirmProvider.listener);
            }
         }

         @Override
         public void onAdExpired() { adDismissed = true; }

         @Override
         public void onAdLoaded() { }
      });

      AdSlot3 adSlot3 = new AdSlot3(null);
      adSlot3.setStrategy(session);
      adSlot3.setAdContent(content);
      AdManager.getInstance().requestViews(content, null, adSlot3);
   }

   public void loadSplashAd(Context context, ViewGroup parent, AdContent content) {
      // A null context returns at once without reporting an error.
      if (context == null) return;


      int timeOut = content.getLoadTimeout();
      // A timeout of 0 or less, for example -1, becomes 3000.
      if (timeOut <= 0) timeOut = 3000;
      content.setFlipSwitch(1);
      content.setFlipSwitchV(1);

      // 拉取广告代码
      splashAd = new SplashAD(context, content.getPlaceId(), new SplashADListener() {
         @Override
         public void onADDismissed() {
            if (!adDismissed) AdManager.getInstance().notifySkipped(content);
            splashAd = null;
         }

         @Override
         public void onNoAD(AdError adError) {
            splashAd = null;

            AdManager.getInstance().onShowError(content, adError.getErrorCode(), adError.getErrorMsg());
         }

         @Override
         public void onADPresent() {

         }

         @Override
         public void onADClicked() {
            AdManager.getInstance().notifyLoaded(content);
         }

         @Override
         public void onADLoaded(long expireTimestamp) {
            // If expireTimestamp is behind SystemClock.elapsedRealtime(), the ad is reported as timed
            // out and dropped instead of shown.
            if (expireTimestamp < SystemClock.elapsedRealtime()) {
               AdManager.getInstance().onShowError(content, -1, "preload ad timeout ");
               splashAd = null;
            } else {
               // A fresh ad is not shown here. showSplashAd waits for AdManager to call onAdShow.
               showSplashAd(content);
            }
         }

         @Override
         public void onADTick(long millisUntilFinished) {
         }

         @Override
         public void onADExposure() {
            AdManager.getInstance().notifyRendered(content, null, null);
         }
      }, timeOut);

      // preLoad runs only when the stored preload time has expired, and the new time is saved
      // right after. fetchAdOnly always runs, so the ad is fetched but not displayed.
      boolean needLoadAd = AppPrefs.isGdtPreloadExpired();
      if (needLoadAd) {
         splashAd.preLoad();
         AppPrefs.saveGdtPreloadTime();
      }
      splashAd.fetchAdOnly();
   }
}
