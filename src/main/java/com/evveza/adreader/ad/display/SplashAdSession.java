/*
 * Holds a splash ad reference for AdManager's cached-ad handling; destroy only drops that
 * reference.
 */
package com.evveza.adreader.ad.display;

import com.qq.e.ads.splash.SplashAD;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.bean.ad.AdContent;

public class SplashAdSession extends CachedAd {
   public SplashAD splashAd;

   public SplashAdSession(boolean cache) {
      super(cache);
   }

   @Override
   public void destroy() {
      // Clearing the field lets the ad object go once the session is destroyed.
      if (splashAd != null) {
         splashAd = null;
      }
   }

   public SplashAdSession(boolean cache, AdContent ad, SplashAD splashAd) {
      super(cache);
      this.content = ad;
      this.splashAd = splashAd;
   }
}
