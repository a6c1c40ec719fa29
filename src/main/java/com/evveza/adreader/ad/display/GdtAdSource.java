/*
 * Routes every display request from the base provider to a loader in this package, and always
 * loads through the inherited activity field except where the caller passes an activity. Most
 * formats go to NativeAdLoader2.loadNativeAd with isVideoAd false. showVideo passes true instead.
 * Reward formats pick RewardVideoLoader or RewardVideoLoader2 by the ad's type. Splash, overlay
 * and full-screen formats use their own loaders. Each loader is created or called once per
 * request, so nothing is kept between calls.
 */
package com.evveza.adreader.ad.display;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class GdtAdSource extends BaseAdProvider {

   @Override
   public void init(Context context, Activity activity, String appKey) {
      super.init(context, activity, appKey);

      // Runs after the base init and registers appKey with the SDK manager against the application
      // context of the given context.
      GDTADManager.getInstance().initWith(context.getApplicationContext(), appKey);
   }

   @Override
   public void release() { }

   @Override
   public void loadAd(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showBanner(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showInterstitial(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showFeed(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showSplash(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showVideo(AdContent ad, ViewGroup parent) {
      // The only format that passes true, which makes NativeAdLoadListener require at least three
      // images instead of one image URL.
      NativeAdLoader2.loadNativeAd(activity, parent, ad, true);
   }

   @Override
   public void showNative(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showDraw(AdContent ad, ViewGroup parent) {
      // Only videoType 2 is handled; any other value returns without loading anything. Type 2
      // picks RewardVideoLoader, any other type RewardVideoLoader2, both shown at once with a
      // reward amount of 1 and an empty JSON object as extra.
      int videoType = ad.getVideoType();
      if (videoType == 2) {
         if (ad.getType() == 2) {
            new RewardVideoLoader().loadRewardVideo(activity, ad, "全屏视频", 1, "{}", true);
         } else {
            new RewardVideoLoader2().loadAd(activity, ad, "全屏视频", 1, "{}", true);
         }
      }
   }

   @Override
   public void showCoupon(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showPopup(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showFullScreen(Activity target, AdContent ad) {
      // Uses the target activity passed in, not the inherited one.
      InterstitialAdLoader.loadInterstitial(target, ad);
   }

   @Override
   public void showEmbed(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showBlock(AdContent ad, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
   }

   @Override
   public void showMixed(AdContent ad, ViewGroup parent) {
      // Style "adSplash" loads a splash through a new SplashAdLoader on each call; every other
      // style falls back to a native ad.
      if (ad.getStyle().equals("adSplash")){
         new SplashAdLoader().loadSplashAd(activity, parent, ad);
      }else {
         NativeAdLoader2.loadNativeAd(activity, parent, ad, false);
      }
   }

   @Override
   public void playVideo(AdContent ad, ViewGroup parent, String rewardName, int rewardAmount, String extra, boolean showImmediately) {
      // Same type split as showDraw, but with the caller's reward values and no videoType check.
      if (ad.getType() == 2) {
         new RewardVideoLoader().loadRewardVideo(activity, ad, rewardName, rewardAmount, extra, showImmediately);
      } else {
         new RewardVideoLoader2().loadAd(activity, ad, rewardName, rewardAmount, extra, showImmediately);
      }
   }

   @Override
   public void showOverlay(Activity activity, AdContent content, ViewGroup parent, View closeButton,  boolean autoPop, int lifeTimeMillis) {
      // Uses the activity passed in, not the inherited field, and forwards autoPop and
      // lifeTimeMillis to SplashAdLoader2.
      new SplashAdLoader2().loadSplash(activity, parent, content, autoPop, lifeTimeMillis);
   }

   @Override
   public void showIcon(AdContent content, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, content, false);
   }

   @Override
   public void showFloat(AdContent content, ViewGroup parent) {
      NativeAdLoader2.loadNativeAd(activity, parent, content, false);
   }
}
