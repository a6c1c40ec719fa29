/*
 * Wraps a loaded module ad object of type T; setNativeAd stores it with its material type and slot
 * and records loadAdTime in epoch milliseconds, and type is TYPE_NONE before that.
 */
package com.evveza.ad.base.response.module;

import com.evveza.ad.base.response.YYNativeAdSlot;
import com.evveza.ad.base.response.ad.YYModuleAdResponse;
import com.evveza.ad.macro.MaterialType;

public abstract class YYModuleAd<T> implements YYModuleAdResponse {
    public T nativeAd;
    public YYNativeAdSlot adSlot;
    public int type = MaterialType.TYPE_NONE;
    public long loadAdTime;


    public void setNativeAd(T nativeAd, int type, YYNativeAdSlot adSlot) {
        this.nativeAd = nativeAd;
        this.type = type;
        this.adSlot = adSlot;
        loadAdTime = System.currentTimeMillis();
    }

}
