/*
 * Bundles what is known about one ad placement: its source, app and slot IDs, ad type, rendered
 * view, any SDK native response object, the requested AdContent, an eCPM level and the callback to
 * notify. Each constructor fills only the subset its caller has and leaves the other fields null
 * or zero, so a reader must check the field that matches the path that built the slot. Most
 * constructors stamp createdTime, and isExpired measures it against a fixed twenty-minute
 * lifetime. The eCPM setters prefer a positive level over a missing one.
 */
package com.evveza.adreader.ad.cache;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.tencent.klevin.ads.ad.NativeAd;
import com.evveza.ad.model.AdAppInfo;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

public class AdSlot3 {


    /**
     * 广告View
     */
    public View adView;

    /**
     * 请求广告资源
     */
    public AdContent adContent;


    public String sourceName;
    public String appId;
    public String slotId;
    public String adType;

    /**
     * Counts as unknown while it is zero or below, and setAdContent only overwrites it in that
     * state.
     */
    public int ecpmLevel;

    public String extraKey;


    public List<String> tags;

    public AdViewHandler callback;


    /**
     * 每个广告创建时间
     */
    public long createdTime;




    public AdAppInfo loader;

    /**
     * 原生Native对象
     */
    public NativeResponse nativeResponse;

    public NativeAd klevinNativeAd;

    /**
     * vivo原生广告对象
     */
    public com.vivo.ad.nativead.NativeResponse vivoNativeResponse;


    public AdContent getAdContent() {
        return adContent;
    }

    public int getEcpmLevel() {
        return ecpmLevel;
    }

    public void setAdContent(AdContent adContent) {
        this.adContent = adContent;
        // Takes the content's level only when none is set yet and the content's is positive. For
        // example, an existing 5 with content 2 keeps 5, and an existing 0 with content 2 gives 2.
        // adContent must be non-null because its level is always read.
        if (ecpmLevel <= 0 && adContent.getEcpmLevel() > 0) {
            this.ecpmLevel = adContent.getEcpmLevel();
        }
    }

    public void setEcpmLevel(int ecpmLevel) {
        if (ecpmLevel > 0) {
            this.ecpmLevel = ecpmLevel;
        } else {
            if (adContent != null) this.ecpmLevel = adContent.getEcpmLevel();
        }
    }

    /**
     * @return 创建时间
     */
    public long getCreatedTime() {
        return createdTime;
    }

    // 每个广告都有一个有效期
    public boolean isExpired() {
        // 20 * 60 * 1000 = 1,200,000 ms, so a slot expires once more than twenty minutes have
        // passed since createdTime. A slot whose createdTime was never set (0) counts as expired.
        return System.currentTimeMillis() - createdTime > 20 * 60 * 1000L;
    }

    public void setLoader(AdAppInfo loader) {
        this.loader = loader;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setStrategy(CachedAd strategy) {
        this.strategy = strategy;
    }

    public CachedAd strategy;

    /**
     * 对应广告位
     * @param adType       广告类型
     * @param callback     回调
     */
    public AdSlot3(String name, String appId, String adId, String adType, String extraKey, List<String> tags, AdViewHandler callback) {
        this.sourceName = name;
        this.appId = appId;
        this.slotId = adId;
        this.adType = adType;

        this.extraKey = extraKey;

        this.tags = tags;

        this.callback = callback;
        createdTime = System.currentTimeMillis();
    }

    /**
     *
     * @param adType    广告类型
     * @param adView    adView 广告view
     * @param callback  回调
     */
    public AdSlot3(String name, String appId, String adId, String adType, View adView, AdViewHandler callback) {
        this.sourceName = name;
        this.appId = appId;
        this.slotId = adId;
        this.adType = adType;
        this.adView = adView;
        this.callback = callback;
        createdTime = System.currentTimeMillis();
    }

    /**
     * Klevin 专用
     *
     * @param name
     * @param appId
     * @param slotId
     * @param adType    广告类型
     * @param adView    adView 广告view
     * @param callback  回调
     */
    public AdSlot3(String name, String appId, String slotId, String adType, View adView, AdViewHandler callback, NativeAd nativeAd) {
        this.sourceName = name;
        this.appId = appId;
        this.slotId = slotId;
        this.adType = adType;
        this.adView = adView;
        this.callback = callback;
        createdTime = System.currentTimeMillis();
        klevinNativeAd = nativeAd;
    }

    /**
     * VIVO sdk
     * @param adType
     * @param callback
     * @param nativeResponse
     */
    public AdSlot3(String sourceName, String appId, String adMd, String adType, AdViewHandler callback, com.vivo.ad.nativead.NativeResponse nativeResponse) {
        this.sourceName = sourceName;
        this.appId = appId;
        this.slotId = adMd;
        this.adType = adType;
        this.vivoNativeResponse = nativeResponse;
        this.callback = callback;
        createdTime = System.currentTimeMillis();
    }

    /**
     *
     * @param adType
     * @param callback
     */
    public AdSlot3(String sourceName, String appId, String adMd, String adType, String extraKey, AdViewHandler callback) {
        this.sourceName = sourceName;
        this.appId = appId;
        this.slotId = adMd;
        this.adType = adType;
        this.extraKey = extraKey;
        this.callback = callback;
        createdTime = System.currentTimeMillis();

    }
    /**
     * This constructor and the list-based one below do not set createdTime, so isExpired reports
     * true for the slots they build.
     */
    public AdSlot3(BookItem item, AdViewHandler callback) {
        this.pageNumListener = item;
        this.callback = callback;
    }

    public BookItem pageNumListener;
    /**
     * Keeps the whole list plus the index of the current item rather than a single BookItem.
     */
    public AdSlot3(List<BookItem> items, int index, AdViewHandler callback) {
        this.pageListeners = items;
        this.pageIndex = index;
        this.callback = callback;
    }

    public List<BookItem> pageListeners;
    public int pageIndex;

    /**
     * This variant takes no callback, so callback stays null.
     */
    public AdSlot3(String name, String appId, String adId, String adType, String extraKey) {
        this.sourceName = name;
        this.appId = appId;
        this.slotId = adId;
        this.adType = adType;
        this.extraKey = extraKey;
        createdTime = System.currentTimeMillis();
    }

    /**
     * Used when display is driven by an AdShowable, and callback stays null.
     */
    public AdSlot3(View adView, AdShowable callback) {
        this.adView = adView;
        this.adViewWrapper = callback;
        createdTime = System.currentTimeMillis();
    }

    public AdSlot3(View adView) {
        this.adView = adView;
        createdTime = System.currentTimeMillis();
    }


    public AdShowable adViewWrapper;
}
