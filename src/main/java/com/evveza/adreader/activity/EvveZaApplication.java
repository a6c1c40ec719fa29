package com.evveza.adreader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.capturelog.CaptureLogManager;
import com.evveza.adreader.person.model.PersonData;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.StartupHelper;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: holds the process-wide state the screens share (the app config from
 * getAppInfo, start-up and deep-link data, listening state), starts the third-party SDKs once the
 * user has agreed to the privacy terms, counts the seconds read and listened, and shows the
 * warm-start splash (HotSplashActivity) when the app comes back from the background.
 */
public class EvveZaApplication extends Application {

    private static EvveZaApplication instance;

    /** "iflyPlaying", "iflyPause" or "iflyStop" */
    public static String playState = "iflyStop";
    public static boolean mIsAutoOpenBook;
    public static boolean isNeedUpgrade;
    public static boolean isAdClosed;
    /** keys of the red dots already shown on the profile tab */
    public static String personTabDot = "";
    public static boolean isEditMenuShow;
    public static String mUserIp = "";
    public static boolean mIsShowWelfareInfo;
    /** 1 or 2 once the monthly VIP purchase state is known */
    public static int monthlyBuyVipState;
    public static boolean isReportLogin2BiEvent;
    public static boolean isReportLoginBiEvent;
    public static boolean isReportActivateBiEvent;
    public static String mSchemeUri = "";
    public static String mSchemeUriSrc = "";
    public static boolean isWelfareNeedRefresh;
    /** tab to open after a restart, from the server's rebootTabCfg */
    public static int checkTabIndex;
    public static String builtinSiteId = "";
    public static String builtinBookName = "";
    public static String builtinBookId = "";
    public static String builtinChapterId = "";
    /** set by HotSplashActivity when it closes; the next resumed screen reopens the last book */
    public static boolean mIsHotSplash;
    public static boolean isBenefitButtonClicked;
    public static int welfareState;
    public static String welfareStateText = "";
    public static boolean isRaffleDialogShown;
    public static boolean mSuccessionSignState;
    public static int isOpenReconNet;
    public static boolean isLoadingBookFromCloudy;

    public AppBasicInfo.TabConfListBean welfareTabConfig;
    public AppBasicInfo.TabConfListBean bookSelectedTabConfig;
    public int showAdDownloadDlgState;
    public int showTTAdDlgState;
    public int showGameState;
    public String privacyDotKey = "";
    public AppBasicInfo.ChestTaskBean chestTaskBean;
    public PersonData.UrlConfig urLsBean;
    public String vipUrl;
    public int guideStep;

    private AppBasicInfo.CashRaffleCfgBean raffleCfgBean;
    /** one token per process run, sent with every request as tmpToken */
    private final String sessionToken = UUID.randomUUID().toString().replace("-", "");
    private int readSeconds;
    private int listenSeconds;
    private boolean sdkInitialized;
    /** set before a trip to another app (QQ, WeChat, payment) so that coming back shows no splash */
    private boolean hideOpenAd;
    private int startedActivities;
    private long backgroundTime;
    private final List<Activity> activities = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static EvveZaApplication getInstance() {
        return instance;
    }

    public static void setBadgeNum(int num) {
        StartupHelper.updateBadge(num, getContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CaptureLogManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities == 0 && backgroundTime > 0) {
                    onBackToForeground(activity, System.currentTimeMillis() - backgroundTime);
                }
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    backgroundTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * A return from another app started by the app itself (setHideOpenAd) shows nothing. Otherwise
     * the warm-start splash shows once the app has been away at least the server's hot start time
     * (seconds; 0, the value before any config arrived, turns it off), unless a splash is already
     * in front.
     */
    private void onBackToForeground(Activity activity, long awayMillis) {
        if (hideOpenAd) {
            hideOpenAd = false;
            return;
        }
        if (activity instanceof SplashActivity || activity instanceof HotSplashActivity) {
            return;
        }
        int hotStartSeconds = AppPrefs.getHotStartSplashTime();
        if (hotStartSeconds > 0 && awayMillis >= hotStartSeconds * 1000L) {
            activity.startActivity(new Intent(activity, HotSplashActivity.class));
        }
    }

    public void setHideOpenAd(boolean hideOpenAd) {
        this.hideOpenAd = hideOpenAd;
    }

    /**
     * Starts the third-party SDKs; only called once the user has agreed to the privacy terms.
     * Later calls do nothing.
     */
    public synchronized void init() {
        if (sdkInitialized) {
            return;
        }
        sdkInitialized = true;
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppHelper.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        AdManager2.getInstance().initAdapter(this);
        CaptureLogManager.getInstance().uploadLogs();
    }

    /**
     * Runs init after the current main-thread work (the SDKs create their handlers on the main
     * thread), then the callback.
     */
    public void sdkInitAsync(Runnable callback) {
        mainHandler.post(() -> {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.run();
        });
    }

    public AppBasicInfo.CashRaffleCfgBean getRaffleCfgBean() {
        return raffleCfgBean;
    }

    public void setRaffleCfgBean(AppBasicInfo.CashRaffleCfgBean raffleCfgBean) {
        this.raffleCfgBean = raffleCfgBean;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public synchronized void incrReadSeconds(int seconds) {
        readSeconds += seconds;
    }

    public synchronized void incrListenSeconds(int seconds) {
        listenSeconds += seconds;
    }

    /**
     * Seconds read in this process that are not yet in today's read record.
     */
    public synchronized int getReadSeconds() {
        return readSeconds;
    }

    /**
     * Adds the counted read seconds to today's read record, reports the read and listen seconds,
     * and starts counting again from 0.
     */
    public synchronized void saveReadSeconds() {
        if (readSeconds <= 0 && listenSeconds <= 0) {
            return;
        }
        AppPrefs.addReadRecord(readSeconds, 0);
        AdReporter.reportProgress(this, readSeconds, listenSeconds);
        readSeconds = 0;
        listenSeconds = 0;
    }

    /**
     * Saves the counters and closes every open screen.
     */
    public void exitApp() {
        saveReadSeconds();
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
