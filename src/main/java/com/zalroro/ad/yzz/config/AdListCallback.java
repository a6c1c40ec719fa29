/*
 * Receiver for an ad-list load through AdLoader.AdLoadCallback, bound to one AdInitialize;
 * onSuccess, onError and onAdListLoaded each pass their argument to A.V.
 */
package com.zalroro.ad.yzz.config;

import ad.sdk.internal.core.network.api.AdLoader;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.adapter.quick.AdMultipleItem;

import java.util.List;

/**
 * 广告列表回调，方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class AdListCallback implements AdLoader.AdLoadCallback {
    public final AdInitialize initialize;

    public AdListCallback(AdInitialize initialize) {
        this.initialize = initialize;
    }

    @Override
    public void onSuccess(Object o) {
        A.V(-15202, this, o);
    }

    @Override
    public void onError(String msg) {
        A.V(-15201, this, msg);
    }

    /**
     * Takes a list with the same AdMultipleItem element type that AdInitialize.mAdDataList holds.
     */
    public void onAdListLoaded(List<AdMultipleItem> adMultipleItems) {
        A.V(-15204, this, adMultipleItems);
    }
}
