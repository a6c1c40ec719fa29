/*
 * Contract for loading general and splash ads: callers pass a context, a slot and a listener, and
 * results come back through AdListener callbacks, either onError with a code and message or
 * onAdLoad with a list of native ad responses.
 */
package com.evveza.ad.base.response;

import android.content.Context;

import com.evveza.ad.base.response.ad.YYNativeAdResponse;

import java.util.List;

public interface YYNativeAdManager {

    //通用
    public void loadAd(Context context, YYNativeAdSlot adSlot, AdListener listener);


    //开屏
    public void loadSplashAd(Context context, YYNativeAdSlot adSlot, SplashAdListener listener);

    //***************************************AD监听事件************************************************************************
    //通用
    interface AdListener {

        /**
         * 请求广告失败回调
         *
         * @param errorCode
         * @param message
         */
        void onError(int errorCode, String message);

        /**
         * 请求广告成功回调
         */
        void onAdLoad(List<YYNativeAdResponse> adList);
    }

    //开屏
    interface SplashAdListener extends AdListener {

        /**
         * Splash listeners get this extra callback on top of the inherited error and load
         * callbacks.
         */
        void onAdClosed();
    }

    /**
     * Declares no methods of its own, so it takes only the inherited error and load callbacks.
     */
    interface RewardAdListener extends AdListener {
    }


    //通用
    interface AdInteractionListener {

        /**
         * 广告发生错误的监听
         *
         * @param errorCode
         * @param message
         */
        void onError(int errorCode, String message);

        void onAdClick();

        void onAdExposed();

        void onStartDownload();

        void onCancelDownload();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }
}
