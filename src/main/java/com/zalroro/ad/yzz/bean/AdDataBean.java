/*
 * Serializable carrier for one ad item that can hold an ad object from several SDKs (the bytedance
 * openadsdk express and feed types, the com.qq.e unified native type, the baidu NativeResponse) or
 * a YZZAdBean. It also holds a slot id, a logo flag, item and ad type numbers and a unique id.
 * Every accessor passes this object and its argument to A with its own fixed integer, and the
 * public fields can also be read and written directly.
 */
package com.zalroro.ad.yzz.bean;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.protect.sdk.A;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.io.Serializable;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class AdDataBean implements Serializable{

    /**
     * Fields start at Java defaults: null for every reference, false for hasLogo and 0 for
     * itemType and adType.
     */
    public String slotId;
    public boolean hasLogo;
    public TTNativeExpressAd ttNativeExpressAd;
    public TTFeedAd ttFeedAd; //穿山甲ad
    public NativeUnifiedADData nativeUnifiedADData; //yzz广点通广告
    public NativeResponse baiDuAd; //百度原生广告对象
    public YZZAdBean yzzAdBean;
    /**
     * itemType and adType are independent ints with their own accessor pairs, and nothing here
     * checks them against a range.
     */
    public int itemType;
    public int adType;
    public String uniq_id;

    public int getAdType() {
        return A.I(-15163, this, null);
    }

    public void setAdType(int adType) {
        A.V(-15117, this, adType);
    }

    /**
     * Each object getter casts the result of A.L, so a result of another type throws
     * ClassCastException at the cast, while a null result passes through as null.
     */
    public NativeResponse getBaiDuAd() {
        return (NativeResponse) A.L(-15158, this, null);
    }

    public void setBaiDuAd(NativeResponse baiDuAd) {
        A.V(-15120, this, baiDuAd);
    }

    public boolean isHasLogo() {
        return A.Z(-15118, this, null);
    }

    public void setHasLogo(boolean hasLogo) {
        A.V(-15119, this, hasLogo);
    }

    public int getItemType() {
        return A.I(-15157, this, null);
    }

    public void setItemType(int itemType) {
        A.V(-15114, this, itemType);
    }

    public NativeUnifiedADData getNativeUnifiedADData() {
        return (NativeUnifiedADData) A.L(-15160, this, null);
    }

    public void setNativeUnifiedADData(NativeUnifiedADData nativeUnifiedADData) {
        A.V(-15113, this, nativeUnifiedADData);
    }

    public String getSlotId() {
        return (String) A.L(-15159, this, null);
    }

    public void setSlotId(String slotId) {
        A.V(-15116, this, slotId);
    }

    public TTFeedAd getTtFeedAd() {
        return (TTFeedAd) A.L(-15154, this, null);
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        A.V(-15115, this, ttFeedAd);
    }

    public YZZAdBean getYzzAdBean() {
        return (YZZAdBean) A.L(-15155, this, null);
    }

    public void setYzzAdBean(YZZAdBean yzzAdBean) {
        A.V(-15112, this, yzzAdBean);
    }

    public TTNativeExpressAd getTtNativeExpressAd() {
        return (TTNativeExpressAd) A.L(-15153, this, null);
    }

    public void setTtNativeExpressAd(TTNativeExpressAd ttNativeExpressAd) {
        A.V(-15110, this, ttNativeExpressAd);
    }

    public String getUniq_id() {
        return (String) A.L(-15156, this, null);
    }

    public void setUniq_id(String uniq_id) {
        A.V(-15109, this, uniq_id);
    }

    @Override
    public String toString() {
        return (String) A.L(-15111, this, null);
    }
}
