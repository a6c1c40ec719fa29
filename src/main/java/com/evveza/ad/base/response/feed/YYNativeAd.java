/*
 * Wraps a loaded native ad object of type T; setNativeAd stores it with its material type and slot
 * and stamps loadAdTime in epoch milliseconds, and type stays TYPE_NONE until then.
 */
package com.evveza.ad.base.response.feed;

import com.evveza.ad.base.response.YYNativeAdSlot;
import com.evveza.ad.base.response.ad.YYNativeAdResponse;
import com.evveza.ad.macro.MaterialType;

public abstract class YYNativeAd<T> implements YYNativeAdResponse {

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
