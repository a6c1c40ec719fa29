package com.evveza.ad.service;

import android.view.View;

/**
 * 广告统一调用的方法接口
 *
 */
public interface AdNativeNotifier {


    /**
     * This overload takes a holder whose getViewList supplies the views; the other takes the views
     * directly.
     */
    void bindViewsToNative(AdShowPreRes viewShower);
    void bindViewsToNative(View[] views);


    /**
     * 广告展示回调
     * @param view 展示的view
     */
    void AdShowed(View view);
    /**
     * 广告再次展示回调
     * @param view 展示的view
     */
    void AdShowedAgain(View view);

    /**
     * 控制视频播放
     */
    void startVideo();

    /**
     * 回到前台时回调
     */
    void resume();

    /**
     * 释放广告资源
     */
    void release();

}
