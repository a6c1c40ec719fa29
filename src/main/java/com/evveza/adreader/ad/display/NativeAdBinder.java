/*
 * Wraps one loaded native ad as an AdViewHandler, so the views AdManager creates can bind, resume
 * and free it. attachAll binds through NativeAdLoader2: the video path for pattern type 2 and the
 * click-only path otherwise. It uses the context and content of the owning NativeAdLoadListener.
 */
package com.evveza.adreader.ad.display;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;

class NativeAdBinder implements AdViewHandler {

   final NativeAdLoadListener outer;
   final NativeUnifiedADData adData;

   NativeAdBinder(NativeAdLoadListener outer, NativeUnifiedADData adData) {
      this.outer = outer;
      this.adData = adData;
   }

   @Override
   public void attach(View view) { }

   @Override
   public void resume() {
      adData.resume();
      // For pattern type 2, which the loader treats as video, playback is stopped right after
      // resume.
      if (adData.getAdPatternType() == 2) adData.stopVideo();
   }

   @Override
   public void detach(View view) { }

   @Override
   public void attachAll(View[] container) {
      if (adData.getAdPatternType() == 2) {
         NativeAdLoader2.bindNativeVideoAd(outer.context, outer.content, adData, container);
      } else {
         NativeAdLoader2.bindNativeClickViews(outer.context, outer.content, adData, container);
      }
   }

   @Override
   public void release() {
      // Frees the SDK ad, so adData must not be used after release.
      adData.destroy();
   }

   @Override
   public void setListener(ViewsProvider listener) { }
}
