/*
 * Receiver for the ad-config request through ApiClient.RequestCallback. It keeps the AdInitialize
 * and Context it was built with, and its success, error and onConfigLoaded handlers each pass
 * their arguments to A.V.
 */
package com.zalroro.ad.yzz.config;

import ad.sdk.internal.core.network.api.ApiClient;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.AdConfigBean;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class AdConfigCallback implements ApiClient.RequestCallback {
    /**
     * Both fields are final, so one callback instance stays tied to one AdInitialize and one
     * Context.
     */
    public final AdInitialize initialize;
    public final Context context;

    public AdConfigCallback(AdInitialize initialize, Context context) {
        this.initialize = initialize;
        this.context = context;
    }

    @Override
    public void onSuccess(String message, Object data) {
        A.V(-15209, this, message, data);
    }

    @Override
    public void onError(String errorCode, String message) {
        A.V(-15212, this, errorCode, message);
    }

    public void onConfigLoaded(String data, AdConfigBean bean) {
        A.V(-15210, this, data, bean);
    }
}
