package com.evveza.ad.service;

import android.view.View;

/**
 * Holder that lets a shower replace its bound view and list the children inside the ad area.
 */
public interface AdShowPreRes {
    /**
     * 重置展示用的view
     * @param bindView  传入的view
     */
    void resetView(View bindView);

    /**
     * 子view列表
     * @return viewList， 广告范围内的子 view
     */
    View[] getViewList();
}
