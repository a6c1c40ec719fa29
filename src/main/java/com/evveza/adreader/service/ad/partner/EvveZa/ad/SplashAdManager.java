/*
 * Drives one splash ad from request to dismissal. loadAd asks AdActionHandler for the ad. On data
 * it builds a SplashAdView, starts the image load and tells the listener onADLoaded. showSplash
 * should be called after that: it puts the view into the container, reports exposure and the show
 * URL, then runs a five-second countdown. The countdown updates the skip label and dismisses on
 * finish. Dismissal comes either from the countdown ending or from the skip button, which cancels
 * the countdown first. The timer, view, handler and ad data are fields shared between these
 * callbacks.
 */
package com.evveza.adreader.service.ad.partner.EvveZa.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.EvveZaAdBean;

/**
 * 开屏广告管理器
 */
public class SplashAdManager{
    // 开屏广告上下文
    private Context context;
    /**
     * Null while no countdown runs; startCountDown uses this to decide whether to start or to
     * cancel.
     */
    private CountDownTimer countDownTimer;
    private AdActionHandler adHelper;
    private SplashAdView splashView;
    private EvveZaAdBean.DataBean adData;
    private String adCode;// 广告码
    private String posId;   // 广告位id
    private EvveZaAdListener listener;

    public SplashAdManager(Context context, String pid, String adCode, EvveZaAdListener listener){
        // 初始化各类参数
        this.context = context;
        this.posId = pid;
        this.adCode = adCode;
        this.listener = listener;
    }

    /**
     *  请求开屏广告
     */
    public final void loadAd(){
        // A fresh handler is made per load and kept for click and show reporting. showSplash
        // touches it only when splashView exists, and splashView is set only after this handler
        // has returned data.
        adHelper = new AdActionHandler(context, posId, adCode);
        adHelper.fetchAd(adCode, new AdActionHandler.AdFetchCallback() {
            @Override
            public void onAdReady(EvveZaAdBean.DataBean ad) {
                if(ad != null){
                    adData = ad;
                    String imgUrl = adData.getImage();
                    // 创建开屏广告view
                    splashView = new SplashAdView(context);
                    splashView.loadAd(imgUrl, new SplashAdView.SplashAdListener2() {
                        @Override
                        public void onImageLoadFailed() {
                            listener.onNoAD(-1, "load image error");
                        }
                        @Override
                        public void clickAd() {
                            adHelper.onAdClick(ad);
                            listener.onADClicked();
                        }
                        @Override
                        public void clickSkip() {
                            // Cancelling first stops onFinish from calling onADDismissed a second
                            // time.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            listener.onADDismissed();
                        }
                    });
                    // Sent as soon as the image load starts, so onNoAD can still follow it if the
                    // image later fails.
                    listener.onADLoaded();
                }else {
                    listener.onNoAD(-1, "no ad");
                }
            }
            @Override
            public void onAdFail(int code, String msg) {
                listener.onNoAD(code, msg);
            }

        });
    }

    /**
     *  显示开屏广告
     */
    public final void showSplash(ViewGroup container){
        // The countdown below still starts even when there is no view or container.
        if(splashView != null && container != null){
            container.removeAllViews();
            container.addView(splashView);
            listener.onADExposure();
            // 上报曝光
            adHelper.reportShow(adData);
        }
        // 启动倒计时
        startCountDown(5 * 1000, 1000);
    }

    /**
     * Acts as a toggle: with a timer present it only cancels and clears it, starting nothing.
     * onFinish does not clear the field, so after a full countdown another call only cancels the
     * old timer.
     */
    public void startCountDown(long totalTime, long interval) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        } else {
            // 创建倒计时
            countDownTimer = new CountDownTimer(totalTime, interval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 更新UI，显示倒计时
                    if(splashView != null){
                        // Remaining time is truncated to whole seconds, so a tick with 4300 ms
                        // left shows 4.
                        splashView.setTimeCount("跳过 " + (int)(millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    // 关闭开屏页
                    listener.onADDismissed();
                }
            };
            // 启动倒计时
            countDownTimer.start();
        }
    }


}
