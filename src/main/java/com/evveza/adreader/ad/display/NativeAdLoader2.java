/*
 * Requests native ads from the SDK and binds a loaded ad to the views AdManager returns.
 * loadNativeAd sets up the request, and NativeAdLoadListener receives the result and calls one of
 * the two bind methods. The image path wires click views and forwards exposure, click and error
 * events to AdManager. The video path does the same, then also copies ad text into the content,
 * binds the MediaView and can lay a still image over it. Both bind methods expect the container as
 * the first view, and the video path expects the MediaView second.
 */
package com.evveza.adreader.ad.display;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeAdLoader2 {

   static void bindNativeClickViews(Context activity, AdContent content, NativeUnifiedADData adData, View[] clickViews) {
      // With no views, nothing is bound and no event listener is set.
      if (clickViews == null || clickViews.length == 0)
         return;

      List<View> viewsClick = new ArrayList<>();
      // Depth users get every view as clickable. Other users get only the last three views, in
      // reverse order: with five views that is indices 4, 3 and 2. With fewer than three views,
      // none are clickable.
      if (content.isDepthUser()) {
         viewsClick.addAll(Arrays.asList(clickViews));
      } else {
         if (clickViews.length >= 3) {
            viewsClick.add(clickViews[clickViews.length - 1]);
            viewsClick.add(clickViews[clickViews.length - 2]);
            viewsClick.add(clickViews[clickViews.length - 3]);
         }
      }
      // The first view must be a NativeAdContainer, or the cast throws. It is added with zero-size
      // layout params.
      adData.bindAdToView(activity, (NativeAdContainer) clickViews[0],
              new FrameLayout.LayoutParams(0, 0), viewsClick);

      adData.setNativeAdEventListener(new NativeADEventListener() {
         @Override
         public void onADExposed() {
            AdManager.getInstance().notifyRendered(content, null, null);
         }

         @Override
         public void onADClicked() {
            // Clicks are reported through notifyLoaded, the same call every loader here uses for
            // clicks.
            AdManager.getInstance().notifyLoaded(content);
         }

         @Override
         public void onADError(AdError error) {
            AdManager.getInstance().onShowError(content,error.getErrorCode(),error.getErrorMsg());
         }

         @Override
         public void onADStatusChanged() {

         }
      });
   }

   static void bindNativeVideoAd(Context activity, AdContent content, NativeUnifiedADData adData, View[] clickViews) {
      if (clickViews == null || clickViews.length == 0)
         return;

      // These content fields are filled before binding. The app name is the ad title for app ads
      // and empty otherwise.
      content.isDownLoadAd = adData.isAppAd();
      content.adTitle = adData.getTitle();
      content.adDesc = adData.getDesc();
      content.adAppName = adData.isAppAd() ? adData.getTitle() : "";
      content.adMaterialUrl = adData.getImgUrl();

      List<View> viewsClick = new ArrayList<>();
      if (content.isDepthUser()) {
         viewsClick.addAll(Arrays.asList(clickViews));
      } else {
         if (clickViews.length >= 3) {
            viewsClick.add(clickViews[clickViews.length - 1]);
            viewsClick.add(clickViews[clickViews.length - 2]);
            viewsClick.add(clickViews[clickViews.length - 3]);
         }
      }
      adData.bindAdToView(activity, (NativeAdContainer) clickViews[0],
              new FrameLayout.LayoutParams(0, 0), viewsClick);

      adData.setNativeAdEventListener(new NativeADEventListener() {
         @Override
         public void onADExposed() {
            AdManager.getInstance().notifyRendered(content, null, null);
         }

         @Override
         public void onADClicked() {
            AdManager.getInstance().notifyLoaded(content);
         }

         @Override
         public void onADError(AdError error) {
            AdManager.getInstance().onShowError(content,error.getErrorCode(),error.getErrorMsg());
         }

         @Override
         public void onADStatusChanged() {

         }
      });

      // Only site 5 with style "image" overlays a still image on the video.
      boolean isVideoImg = false;
      if (content.getSiteId() == 5 && !TextUtils.isEmpty(content.getStyle()) && content.getStyle().equals("image")) {
         isVideoImg = true;
      }
      //设置视频播放相关的参数
      VideoOption videoOption = new VideoOption.Builder()
              .setAutoPlayMuted(true)
              .setDetailPageMuted(true)
              .setNeedProgressBar(false)
              .setAutoPlayPolicy(isVideoImg ? 2 : (Build.VERSION.SDK_INT <= 19 ? 2 : 0))
              .build();
      // The second view must be a MediaView, so the video path needs at least two views.
      MediaView mediaView = (MediaView) clickViews[1];
      adData.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {

         @Override
         public void onVideoInit() {

         }

         @Override
         public void onVideoLoading() {

         }

         @Override
         public void onVideoError(AdError adError) {
         }

         @Override
         public void onVideoPause() {
         }

         @Override
         public void onVideoStart() {

         }

         @Override
         public void onVideoLoaded(int videoDuration) {

         }

         @Override
         public void onVideoCompleted() {

         }

         @Override
         public void onVideoClicked() {
            // A click on the video is reported the same way as a click on the ad.
            AdManager.getInstance().notifyLoaded(content);
         }

         @Override
         public void onVideoReady() {

         }

         @Override
         public void onVideoStop() {

         }

         @Override
         public void onVideoResume() {

         }
      });

      // The image is loaded with the application context, a high priority, full disk caching and a
      // 0.1 thumbnail, then added to the MediaView. Any exception is printed and the video binding
      // stays as it is.
      if (isVideoImg) {
          try {
              // 在视频位上叠加一张广告图片
              RequestOptions options = new RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
              ImageView img = new ImageView(activity);
              Glide.with(EvveZaApplication.getContext())
                      .load(adData.getImgUrl())
                      .apply(options)
                      .thumbnail(0.1f)
                      .into(img);
              mediaView.addView(img);
          } catch (Exception e) { e.printStackTrace(); }
      }
   }

   /**
    * Only starts the request and returns. The result arrives on NativeAdLoadListener. Every
    * setting must come before loadData(1), which asks for one ad.
    */
   public static void loadNativeAd(Context activity, ViewGroup parent, AdContent content, boolean isVideoAd) {
      // 1. 准备一个Listener
      NativeAdLoadListener listener = new NativeAdLoadListener(content, isVideoAd, activity, parent);

      // 2. 创建NativeUnifiedAD对象
      NativeUnifiedAD nativeAD = new NativeUnifiedAD(activity, content.getPlaceId(), listener);

      // 3. 设置视频播放策略和视频广告容器的渲染方式
      nativeAD.setVideoPlayPolicy(2);

      nativeAD.setVideoADContainerRender(1);

      // 4. 设置视频广告的一些行为参数
      //
      // 设置视频可播放的最大时长
      nativeAD.setMaxVideoDuration(60);
      // 设置视频可播放的最小时长
      nativeAD.setMinVideoDuration(5);

      // 5. 拉取一条广告
      nativeAD.loadData(1);
   }
}
