package com.evveza.ad.base.response.ad;

import android.view.View;

import java.util.List;

/**
 * A loaded native ad: content getters, validity, request id and ecpm, plus the bidding calls
 * inherited from YYAdBidding.
 */
public interface YYNativeAdResponse extends YYAdBidding {

    /**
     * 是否有效
     * @return
     */
    boolean isValid();

    /*
     * 返回广告请求id
     */
    String requestId();

    /*
     * 返回广告类型
     */
    int getType();

    /**
     * 返回广告ecpm
     * @return
     */
    int getEcpm();

    String getCp();

    /*
    * 返回所有图片url
    */
    List<String> getImageUrls();

    /**
     * 返回广告title
     * @return
     */
    String getTitle();

    /**
     * 返回广告摘要
     * @return
     */
    String getDesc();

    /**
     * 广告素材视图
     * @return
     */
    View getView();

    /**
     * 注册原生广告交互
     *
     * @param mContainerView 包含创意的根容器view
     * @param clickViews     用于普通触发点击事件的view列表
     * @param creativeView
     */
    void registerViewForInteraction(View mContainerView,
                                    View[] clickViews, View creativeView);
}
