/*
 * Holds the central ad state: the page message response, cache time, countdown timer, active-call
 * count, loaded AdMultipleItem list, loading and setup flags, and an optional FreeTimeCallBack.
 * Instance methods cover setup, config caching and loading, the free timer, and page requests
 * through tuningUpADPage and tuningAdPage. The static methods take the instance as an explicit
 * first argument and pass null as A's receiver. Every body calls A with a fixed integer.
 */
package com.zalroro.ad.yzz.config;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.adapter.quick.AdMultipleItem;
import com.zalroro.ad.yzz.bean.AdNeedData;
import com.zalroro.ad.yzz.network.bean.request.GetPageMsgReq;
import com.zalroro.ad.yzz.network.bean.response.GetPageMsgRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置，方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class AdInitialize {

    /**
     * volatile makes a newly written reference visible to other threads without locking, and
     * getInstance returns whatever A.L gives, cast to AdInitialize.
     */
    public static volatile AdInitialize mInstance;
    public GetPageMsgRes getPageMsgRes;
    /**
     * Starts at 1800 for every new object, and getAdCacheTime and setAdCacheTime are its static
     * accessors; this class fixes no unit for it.
     */
    public int mAdCacheTime = 1800;

    public CountDownTimer mCountDownTimer;
    public int mIsActiveCall;
    /**
     * Created empty for each instance, so it is non-null from construction, and getAdDataList is
     * declared with a raw List return, so callers get no compile-time element type.
     */
    public List<AdMultipleItem> mAdDataList = new ArrayList<>();//广告列表
    /**
     * The flags start as isLoadingAd false, isResetPage true, isInitSuccess false and
     * isInitializing false; the first three have static setters returning boolean, while
     * isInitializing has no accessor here.
     */
    public boolean isLoadingAd = false;

    public boolean isResetPage = true;
    public boolean isInitSuccess = false;

    public FreeTimeCallBack callBack;

    public boolean isInitializing = false;

    public static int getAdCacheTime(AdInitialize initialize) {
        return A.I(-15203, null, initialize);
    }

    public static int setAdCacheTime(AdInitialize initialize, int adCacheTime) {
        return A.I(-15230, null, initialize, adCacheTime);
    }

    public static GetPageMsgRes setPageMsgRes(AdInitialize initialize, GetPageMsgRes res) {
        return (GetPageMsgRes) A.L(-15229, null, initialize, res);
    }

    public static void loadAdOnActivity(AdInitialize initialize, Activity activity) {
        A.V(-15232, null, initialize, activity);
    }

    public static void cacheConfig(AdInitialize initialize, Context context, String key) {
        A.V(-15231, null, initialize, context, key);
    }

    public static boolean setLoadingAd(AdInitialize initialize, boolean loadingAd) {
        return A.Z(-15226, null, initialize, loadingAd);
    }

    public static int getActiveCall(AdInitialize initialize) {
        return A.I(-15225, null, initialize);
    }

    public static void loadConfig(AdInitialize initialize, Context context, String key) {
        A.V(-15228, null, initialize, context, key);
    }

    public static boolean setResetPage(AdInitialize initialize, boolean resetPage) {
        return A.Z(-15227, null, initialize, resetPage);
    }

    public static List getAdDataList(AdInitialize initialize) {
        return (List) A.L(-15222, null, initialize);
    }

    public static boolean setInitSuccess(AdInitialize initialize, boolean initSuccess) {
        return A.Z(-15221, null, initialize, initSuccess);
    }

    public static GetPageMsgRes getPageMsg(AdInitialize initialize) {
        return (GetPageMsgRes) A.L(-15224, null, initialize);
    }

    public static CountDownTimer getCountDownTimer(AdInitialize initialize) {
        return (CountDownTimer) A.L(-15223, null, initialize);
    }

    public static AdInitialize getInstance() {
        return (AdInitialize) A.L(-15218, null, null);
    }

    public void initialize(Context context) {
        A.V(-15180, this, context);
    }

    public final void onActivityLoad(Activity activity) {
        A.V(-15217, this, activity);
    }

    public final void registerCallbacks(Context context) {
        A.V(-15219, this, context);
    }

    public final void cacheConfig(Context context, String key) {
        A.V(-15182, this, context, key);
    }

    public final String readCachedConfig(Context context) {
        return (String) A.L(-15181, this, context);
    }

    public final void loadConfig(Context context, String key) {
        A.V(-15184, this, context, key);
    }

    public final void startFreeTimer(Context context) {
        A.V(-15183, this, context);
    }

    public final void requestAdConfig(Context context) {
        A.V(-15178, this, context);
    }

    /**
     * Takes the request values as separate arguments, the same set AdNeedData holds, whereas
     * tuningAdPage takes them as an AdNeedData plus a GetPageMsgReq and forceLoad and isShowAd
     * flags.
     */
    public void tuningUpADPage(Activity activity, int bgType, int callType, int freeStatus, int page, String bookId, int section, FreeTimeCallBack callBack) {
        A.V(-15174, this, activity, bgType, callType, freeStatus, page, bookId, section, callBack);
    }

    /**
     * forceLoad and isShowAd are both boolean, so swapping them still compiles, and
     * PageMsgCallback's constructor lists these values in a different order, so match them by name
     * when passing them on.
     */
    public final void tuningAdPage(Activity activity, GetPageMsgReq req, boolean forceLoad, AdNeedData needData,boolean isShowAd, FreeTimeCallBack callBack) {
        A.V(-15220, this, activity, req, forceLoad, needData, isShowAd, callBack);
    }

    public void setCallBack(FreeTimeCallBack callBack) {
        A.V(-15179, this, callBack);
    }

    public FreeTimeCallBack getCallBack() {
        return (FreeTimeCallBack) A.L(-15177, this, null);
    }
}
