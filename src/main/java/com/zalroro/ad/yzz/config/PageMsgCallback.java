/*
 * Receiver for a page-message request through ApiClient.RequestCallback. It keeps every input of
 * AdInitialize.tuningAdPage, plus the AdInitialize, in final fields, so the values given at
 * request time stay fixed for the response. onSuccess, onError and onPageMsgLoaded each pass their
 * arguments to A.V.
 */
package com.zalroro.ad.yzz.config;

import ad.sdk.internal.core.network.api.ApiClient;

import android.app.Activity;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.bean.AdNeedData;
import com.zalroro.ad.yzz.network.bean.request.GetPageMsgReq;
import com.zalroro.ad.yzz.network.bean.response.GetPageMsgRes;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class PageMsgCallback implements ApiClient.RequestCallback {
    public final AdInitialize initialize;
    public final boolean forceLoad;
    public final Activity activity;
    public final GetPageMsgReq req;
    public final boolean isShowAd;
    public final FreeTimeCallBack callBack;
    public final AdNeedData needData;

    /**
     * The order here is forceLoad, activity, req, isShowAd, callBack, needData, which differs from
     * tuningAdPage's order of activity, req, forceLoad, needData, isShowAd, callBack, so the two
     * booleans can be swapped without a compile error.
     */
    public PageMsgCallback(AdInitialize initialize, boolean forceLoad, Activity activity, GetPageMsgReq req, boolean isShowAd, FreeTimeCallBack callBack, AdNeedData needData) {
        this.initialize = initialize;
        this.forceLoad = forceLoad;
        this.activity = activity;
        this.req = req;
        this.isShowAd = isShowAd;
        this.callBack = callBack;
        this.needData = needData;
    }

    /**
     * res has the GetPageMsgRes type that AdInitialize stores in getPageMsgRes.
     */
    public void onPageMsgLoaded(String message, GetPageMsgRes res) {
        A.V(-15205, this, message, res);
    }

    @Override
    public void onSuccess(String message, Object data) {
        A.V(-15208, this, message, data);
    }

    @Override
    public void onError(String errorCode, String message) {
        A.V(-15207, this, errorCode, message);
    }
}
