package com.evveza.adreader.ad.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.ad.AdShowTimes;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.bean.read.ReadEndRecomCfg;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.baidu.BaiduAdProvider;
import com.evveza.adreader.ad.display.GdtAdSource;
import com.evveza.adreader.ad.display.SplashAdSession;
import com.evveza.adreader.ad.feed.AdLoaderDispatcher;
import com.evveza.adreader.ad.generic.GenericAdAdapter;
import com.evveza.adreader.ad.base.jingzhuntong.JingZhunTongAdapter;
import com.evveza.adreader.ad.klevin.KlevinAdAdapter;
import com.evveza.adreader.ad.kuaishou.KuaishouAdAdapter;
import com.evveza.adreader.ad.loader.PangleSplashAdapter;
import com.evveza.adreader.ad.mimo.MimoAdProvider;
import com.evveza.adreader.ad.sdk.ApiAdProvider;
import com.evveza.adreader.ad.base.sogou.SogouAdapter;
import com.evveza.adreader.ad.tuishu.TuishuAdProvider;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.ad.vivo.VivoSplashAdapter;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bus.BooleanValue;
import com.evveza.adreader.service.api.AdApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.ui.main.PopAdShowTimeConfig;
import com.evveza.adreader.ui.read.ScreenPopAdShowTime;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.cache.AdContentCache;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告管理器2 - 管理所有类型的广告显示
 * Ad manager 2 - Manages display of all ad types
 */
public class AdManager2 {

    /** 单例实例，volatile防止指令重排 / Singleton instance, volatile prevents reordering */
    private static volatile AdManager2 sInstance;
    /** 应用上下文 / Application context */
    private volatile Context appContext = null;
    /** 传给 32 号广告位展示的 Activity / Activity passed to the site 32 display */
    private Activity currentActivity = null;

    // ===== 各平台广告适配器 / Ad platform adapters =====
    /** 穿山甲(今日头条) 广告适配器 / Pangle (Toutiao) ad adapter */
    private PangleSplashAdapter toutiaoAdapter = null;
    /** VIVO 广告适配器 / VIVO ad adapter */
    private VivoSplashAdapter vivoAdapter = null;
    /** 优量汇(GDT) 广告适配器 / GDT (Tencent) ad adapter */
    private GdtAdSource gdtAdapter = null;
    /** 搜狗广告适配器 / Sogou ad adapter */
    private SogouAdapter sogouAdapter = null;
    /**
     * Created lazily by getAdapter for channel "evveza".
     */
    private AdLoaderDispatcher evvezaAdapter = null;
    /** 百度广告适配器 / Baidu ad adapter */
    private BaiduAdProvider baiduAdapter = null;
    /** 快手广告适配器 / Kuaishou ad adapter */
    private KuaishouAdAdapter kuaishouAdapter = null;
    /** "youkeying" 广告适配器 / "youkeying" ad adapter */
    private KlevinAdAdapter youkeyingAdapter = null;
    /** 精准通广告适配器 / Jingzhuntong ad adapter */
    private JingZhunTongAdapter jingzhuntongAdapter = null;
    /** 小米广告适配器 / Xiaomi ad adapter */
    private MimoAdProvider xiaomiAdapter = null;
    /**
     * Built on the first getAdapter request for cp "yueyoutuishu" and re-pointed at the attached
     * Activity by attachContext. Separately, that same string appearing in site 5 or 15 config
     * data switches the recommendation flags through updateReadEndFlags.
     */
    private TuishuAdProvider yueyoutuishuAdapter = null;
    /** 华为广告适配器 / Huawei ad adapter */
    private ApiAdProvider huaweiAdapter = null;
    /** 爱奇艺广告适配器 / iQiyi ad adapter */
    private GenericAdAdapter aiqiyiAdapter = null;
    /** 当前广告 / Current ad */
    public CachedAd currentAd;

    // ===== 各广告位的广告列表 / Ad lists per site ID =====
    private AdContentList splashList;
    /**
     * Site 3 list. getInstance creates it, and each list field below, with its site number and
     * stores the same object in adListMap, so updates made through the map, as
     * requestAdListInternal does, are seen through the field too.
     */
    private AdContentList chapterTailList;
    private AdContentList bannerAdList;
    /**
     * Site 15 list, shared by showReadEndAd, showReadEndListAd and updateAdList. Its siteCfgId and
     * tacticsId are set only by updateAdList and copied onto the ad only by showReadEndAd.
     */
    private AdContentList readEndList;
    /**
     * Site 42 list; unlike the other preload sites, its stored config lives in AdContentCache
     * rather than AppPrefs.
     */
    private AdContentList insertAdList;
    private AdContentList nativeAdList;
    private AdContentList sidebarList;
    private AdContentList freeAdList;
    /**
     * Site 18 list; no dedicated show method reads this field, so it is reached through adListMap,
     * for example by showAdInternal, getAdTimes or onAdLoadError.
     */
    private AdContentList rewardAdList;
    /**
     * Site 24 list; a reply with no config for site 24 is left alone in requestAdListInternal, and
     * an empty pick in showAdInternal posts the EventBus signal.
     */
    private AdContentList shelfAdList;
    private AdContentList popupAdList;
    private AdContentList bottomPopupList;
    private AdContentList exitAdList;
    private AdContentList dialogAdList;
    private AdContentList tabAdList;
    private AdContentList drawerAdList;
    private AdContentList floatAdList;
    private AdContentList bannerTopList;
    private AdContentList pageAdList;
    private AdContentList cornerAdList;
    /**
     * Site 31 list, read by showSplashOrBackup when it is called with siteId 31.
     */
    private AdContentList splashBackupList;
    /**
     * Site 7 list; showFallbackAd uses it, and showSplashOrBackup reads it for any siteId other
     * than 31.
     */
    private AdContentList fallbackAdList;
    /**
     * Site 32 list, shown full screen on the Activity last passed to showWelcomeAd, subject to the
     * per-ad AppPrefs count check.
     */
    private AdContentList welcomeAdList;
    private AdContentList chapterPageList;
    private AdContentList chapterEndList;
    private AdContentList listAdList;
    private AdContentList feedAdList;
    private AdContentList infoFlowList;
    private AdContentList dialogPopupList;
    private AdContentList tipAdList;
    private AdContentList shareAdList;
    private AdContentList raffleAdList;
    private AdContentList welfareAdList;
    /**
     * Site 51 list; showMainDialogAd compares its times limit with the count kept by
     * PopAdShowTimeConfig.
     */
    private AdContentList mainDialogList;
    /** 站点ID到广告列表的映射 map / Site ID -> ad list map */
    private Map<Integer, AdContentList> adListMap;
    /** 预加载站点ID集合 / Preload site ID set */
    private Set<Integer> preloadSiteIds;
    /** 开屏广告所在的 Activity / Activity hosting the splash ad */
    private Activity activity;
    /** 开屏广告回调 / Splash ad callback */
    private AdCallback splashCallback;
    /** 兜底广告回调 / Fallback ad callback */
    private AdCallback fallbackCallback;
    /** 阅读结束推荐配置 / Read-end recommendation config */
    private ReadEndRecomCfg readEndRecomCfg;
    /** 读结束推荐是否启用 / Whether read-end recommendation is enabled */
    private boolean readEndRecomEnabled;
    /** Banner推荐是否启用 / Whether banner recommendation is enabled */
    private boolean bannerRecomEnabled;
    /** 并发广告管理器 / Concurrent ad manager */
    private AdQueue concurrencyManager;
    /** 最后一次展示时间戳 / Last show timestamp */
    private long lastShowTime = 0;
    /** 是否暂停 / Whether paused */
    private boolean isPaused = false;
    /** 开屏首个广告超时未展示时再次展示 / Re-shows the splash ad when the first one is not shown in time */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that built this instance,
        // which is the thread where getInstance first ran, so messages are handled there.
        @Override
        public void handleMessage(Message msg) {
            // showSplashAd sends its retry messages with what = 255, which is this same 0xFF
            // value; any other message code is ignored.
            if (msg.what == 0xFF) {
                try {
                    // obj holds the first splash ad plus the container and bottom view captured
                    // when the retry was scheduled; an object of another type ends in the catch
                    // below.
                    AdMessage item = (AdMessage) msg.obj;
                    AdManager manager = AdManager.getInstance();
                    // If AdManager already reports that ad as shown, the retry is dropped and
                    // nothing is re-shown.
                    boolean shown = manager.isShown(item.content);
                    if (shown) {
                        return;
                    }
                    // Re-enters showSplashAd with the stored content and switchBrand true. Because
                    // the content is non-null, the ads get the native error flag and releaseSlot
                    // is skipped. In modes other than 3 and 4 no further retry is queued, which
                    // ends the chain after one re-show.
                    showSplashAd(item.content, item.container, item.view, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /** 47 号广告位的 Activity 引用 / Activity reference for site 47 */
    private Activity welcomeActivity;
    /** 福利中心 Activity 引用 / Welfare Activity reference */
    private Activity welfareActivity;
    /** 主页 Activity 引用 / Main Activity reference */
    private Activity mainActivity;
    /** 开屏广告容器 / Splash ad container */
    private ViewGroup splashContainer;

    /**
     * 获取单例实例，初始化所有广告列表和站点映射
     * Get singleton instance; initialize all ad lists and the site map
     */
    public static synchronized AdManager2 getInstance() {
        // The whole method holds the class lock, so other threads wait until the instance is fully
        // built.
        if (sInstance == null) {
            synchronized (AdManager2.class) {
                if (sInstance == null) {
                    sInstance = new AdManager2();
                    // Each list is constructed with its own site number, and the map below must
                    // use the same numbers: lookups by site ID (getAdTimes, resetAdList, the
                    // request reply) go through the map, while the show methods use the fields.
                    sInstance.chapterTailList = new AdContentList(3);
                    sInstance.bannerAdList = new AdContentList(5);
                    sInstance.readEndList = new AdContentList(15);
                    sInstance.insertAdList = new AdContentList(42);
                    sInstance.splashList = new AdContentList(1);
                    sInstance.nativeAdList = new AdContentList(2);
                    sInstance.sidebarList = new AdContentList(11);
                    sInstance.freeAdList = new AdContentList(14);
                    sInstance.rewardAdList = new AdContentList(18);
                    sInstance.dialogAdList = new AdContentList(48);
                    sInstance.shelfAdList = new AdContentList(24);
                    sInstance.popupAdList = new AdContentList(49);
                    sInstance.bottomPopupList = new AdContentList(25);
                    sInstance.exitAdList = new AdContentList(30);
                    sInstance.tabAdList = new AdContentList(19);
                    sInstance.drawerAdList = new AdContentList(20);
                    sInstance.floatAdList = new AdContentList(22);
                    sInstance.bannerTopList = new AdContentList(26);
                    sInstance.pageAdList = new AdContentList(27);
                    sInstance.cornerAdList = new AdContentList(28);
                    sInstance.splashBackupList = new AdContentList(31);
                    sInstance.fallbackAdList = new AdContentList(7);
                    sInstance.welcomeAdList = new AdContentList(32);
                    sInstance.chapterPageList = new AdContentList(33);
                    sInstance.chapterEndList = new AdContentList(34);
                    sInstance.listAdList = new AdContentList(38);
                    sInstance.feedAdList = new AdContentList(40);
                    sInstance.infoFlowList = new AdContentList(39);
                    sInstance.dialogPopupList = new AdContentList(41);
                    sInstance.tipAdList = new AdContentList(43);
                    sInstance.shareAdList = new AdContentList(46);
                    sInstance.raffleAdList = new AdContentList(47);
                    sInstance.welfareAdList = new AdContentList(50);
                    sInstance.mainDialogList = new AdContentList(51);

                    // A site missing from this map gets a list created on demand by
                    // showAdInternal. getAdTimes, isAdListEmpty, isAdBlocked and
                    // isMatNotifyEnabled treat a missing site as 0 times, empty, blocked and
                    // disabled respectively.
                    Map<Integer, AdContentList> map = new HashMap<>();
                    map.put(3, sInstance.chapterTailList);
                    map.put(5, sInstance.bannerAdList);
                    map.put(15, sInstance.readEndList);
                    map.put(42, sInstance.insertAdList);
                    map.put(1, sInstance.splashList);
                    map.put(2, sInstance.nativeAdList);
                    map.put(11, sInstance.sidebarList);
                    map.put(14, sInstance.freeAdList);
                    map.put(18, sInstance.rewardAdList);
                    map.put(48, sInstance.dialogAdList);
                    map.put(24, sInstance.shelfAdList);
                    map.put(49, sInstance.popupAdList);
                    map.put(25, sInstance.bottomPopupList);
                    map.put(30, sInstance.exitAdList);
                    map.put(19, sInstance.tabAdList);
                    map.put(20, sInstance.drawerAdList);
                    map.put(22, sInstance.floatAdList);
                    map.put(26, sInstance.bannerTopList);
                    map.put(27, sInstance.pageAdList);
                    map.put(28, sInstance.cornerAdList);
                    map.put(31, sInstance.splashBackupList);
                    map.put(7, sInstance.fallbackAdList);
                    map.put(32, sInstance.welcomeAdList);
                    map.put(33, sInstance.chapterPageList);
                    map.put(34, sInstance.chapterEndList);
                    map.put(38, sInstance.listAdList);
                    map.put(40, sInstance.feedAdList);
                    map.put(39, sInstance.infoFlowList);
                    map.put(41, sInstance.dialogPopupList);
                    map.put(43, sInstance.tipAdList);
                    map.put(46, sInstance.shareAdList);
                    map.put(47, sInstance.raffleAdList);
                    map.put(50, sInstance.welfareAdList);
                    map.put(51, sInstance.mainDialogList);
                    sInstance.adListMap = map;

                    // Sites whose config is also kept on the device and replayed before the
                    // network reply in requestAdListInternal. An entry is removed when the server
                    // returns no config, except 42, whose own branch runs first. Nothing adds an
                    // entry back until release and a new instance.
                    sInstance.preloadSiteIds = new HashSet<>();
                    sInstance.preloadSiteIds.add(1);
                    sInstance.preloadSiteIds.add(11);
                    sInstance.preloadSiteIds.add(14);
                    sInstance.preloadSiteIds.add(42);
                    // Queue of splash results for display modes 3 and 4; onConcurrentAdFinished
                    // fills it, and showSplashAd and tryShowConcurrentAd drain it.
                    sInstance.concurrencyManager = new AdQueue();
                }
            }
        }
        return sInstance;
    }

    /**
     * 刷新并渲染图标广告
     * Refresh and render icon ad
     */
    private void showIconAd(final AdContent adContent, final ViewGroup group) {
        // getAdapter returns null before attachContext and for an unknown cp; in either case the
        // icon is silently skipped.
        BaseAdProvider provider = this.getAdapter(adContent.getCp(), adContent.getAppKey());
        if (provider == null) {
            return;
        }
        // A fresh request ID is stamped on the content before it is shown, as the other show paths
        // do.
        adContent.refreshRequestId(this.appContext);
        provider.showIcon(adContent, group);
    }

    /**
     * 尝试展示并发广告，若有可用广告则立即展示
     * Try to show concurrent ad; display immediately if one is available
     */
    private boolean tryShowConcurrentAd() {
        // Proceeds only when the splash list's modeConcurrentMultiLevelPos matches the queue's
        // multiLevelPos and the queue reports hasFinished. If either check fails, showSplashAd in
        // mode 4 goes on to load a new batch.
        if (this.splashList.modeConcurrentMultiLevelPos != this.concurrencyManager.multiLevelPos) {
            return false;
        }
        if (!this.concurrencyManager.hasFinished()) {
            return false;
        }
        // pollBest picks the queued ad to show; an empty queue gives null, and then nothing is
        // scheduled.
        final CachedAd cachedAd = this.concurrencyManager.pollBest();
        if (cachedAd == null) {
            return false;
        }
        // A non-GDT winner cancels the preferred ad if that ad is multi-level 3: its listener's
        // onAdLoaded reports the loss to the network. The cancelled flag keeps the cancel from
        // running twice.
        if (!(cachedAd instanceof SplashAdSession)) {
            CachedAd preferred = this.concurrencyManager.peekPreferred();
            if (preferred != null && preferred.content.getIsMultiLevel() == 3 && !preferred.cancelled) {
                preferred.listener.onAdLoaded();
                preferred.cancelled = true;
            }
        }
        // The display waits 160 ms on a Handler bound to the calling thread's Looper, so this
        // needs a thread with a Looper, since new Handler() throws otherwise.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // activity is read again when the Runnable runs. If the splash Activity finished
                // or was cleared during the delay, nothing is shown, although true has already
                // been returned.
                if (activity != null && !activity.isFinishing()) {
                    // Uses the splashContainer field from the last showSplashAd call. Its
                    // ll_bottom child is hidden for cp "aiqiyi" or way 2, shown for way 1, and
                    // left unchanged for any other way.
                    View ll_bottom = splashContainer.findViewById(R.id.ll_bottom);
                    if (ll_bottom != null) {
                        if ("aiqiyi".equals(cachedAd.content.getCp())) {
                            ll_bottom.setVisibility(View.GONE);
                        } else if (cachedAd.content.getWay() == 2) {
                            ll_bottom.setVisibility(View.GONE);
                        } else if (cachedAd.content.getWay() == 1) {
                            ll_bottom.setVisibility(View.VISIBLE);
                        }
                    }
                    // Hands the winning ad's listener the Activity and the splash_ad_container
                    // child, where the queued ad is rendered.
                    cachedAd.listener.onAdShow(activity, (ViewGroup) splashContainer.findViewById(R.id.splash_ad_container));
                }
            }
        }, 160L);
        return true;
    }

    /**
     * 从 API 加载广告内容并展示
     * Load ad content from API and display
     */
    private void loadAdContent(final int siteId, final ViewGroup group) {
        // Only replies with code 0 are handled; onFailure below is empty, so a failed
        // single-content request has no effect.
        ApiListener listener = new ApiListener() {
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getCode() == 0) {
                        final AdContent adContent = AppHelper.convertObject(response.getData(),
                                AdContent.class);
                        if (adContent == null) {
                            return;
                        }
                        // Requested site numbers above 0xFF0000 mark the content with the native
                        // error flag; in this class, preloadSplashAd's 16711697 is the only such
                        // number passed in.
                        if (siteId > 0xFF0000) {
                            adContent.setNativeErrorFlag(true);
                        } else {
                            adContent.setNativeErrorFlag(false);
                        }
                        ((Activity) AdManager2.this.appContext).runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (adContent.getSiteId() == 1) {
                                        // When the splash list is loaded, the non-null content
                                        // makes showSplashAd mark the ads with the native error
                                        // flag and skip releaseSlot; when the list is not loaded,
                                        // the content is dropped and a request is made instead.
                                        AdManager2.this.showSplashAd(adContent, group, null, false);
                                    } else if (adContent.getSiteId() == 2) {
                                        AdManager2.this.showNativeAd(adContent, group);
                                    } else if (adContent.getSiteId() == 14) {
                                        // embedFlag true and immediate false, so the video plays
                                        // if the list is loaded and canShowFreeAd allows it.
                                        AdManager2.this.showFreeAd(adContent, true, false);
                                    } else if (adContent.getSiteId() == 13) {
                                        AdManager adManager = AdManager.getInstance();
                                        adManager.notifyRendered(adContent, group, null);
                                    } else if (adContent.getSiteId() == 12) {
                                        AdManager adManager = AdManager.getInstance();
                                        adManager.notifyRendered(adContent, null, null);
                                    } else if (adContent.getSiteId() == 8) {
                                        AdManager adManager = AdManager.getInstance();
                                        adManager.notifyRendered(adContent, null, null);
                                    } else if (adContent.getSiteId() == 11) {
                                        AdManager adManager = AdManager.getInstance();
                                        adManager.notifyRendered(adContent, null, null);
                                    } else if (adContent.getSiteId() == 7) {
                                        AdManager adManager = AdManager.getInstance();
                                        adManager.notifyRendered(adContent, group, null);
                                    } else if (adContent.getSiteId() == 17) {
                                        AdManager2.this.showIconAd(adContent, group);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        };
        // siteId is sent to AdApi unchanged, including values above 0xFF0000.
        AdApi.instance().getAdContent(this.appContext, siteId, listener);
    }

    /**
     * 请求广告列表（无第二容器）
     * Request ad list (without a second container)
     */
    private void requestAdListFallback(int siteId, ViewGroup group, View view, int bookId, int chapterId,
            boolean isFirstScreen, ChapterAdsCfg chapterAdsCfg, boolean isReward, boolean ignorePos, int cid) {

        // Shortcut used by the single-container show methods: no lower group; empty event, plkId
        // and reqId; and no callback.
        requestAdListWithGroups(siteId, group, null, view, bookId, chapterId, isFirstScreen, chapterAdsCfg,
                "", "", "", isReward, ignorePos, cid);
    }

    /**
     * 请求广告列表（带上下两个 group，无回调）
     * Request ad list (with upper/lower group, without callback)
     */
    private void requestAdListWithGroups(int siteId, ViewGroup upper, ViewGroup lower, View splashBottomView,
            int bookId, int chapterId, boolean isFirstScreen, ChapterAdsCfg chapterAdsCfg, String event, String plkId,
            String reqId, boolean isReward, boolean ignorePos, int cid) {

        // Same as the internal call with a null callback, so no-config and failure replies for
        // sites such as 41, 42 or 46 have nothing to run when they come through here.
        requestAdListInternal(siteId, upper, lower, splashBottomView, bookId, chapterId, isFirstScreen, chapterAdsCfg,
                event, plkId, reqId, isReward, ignorePos, cid, null);
    }

    /**
     * 请求广告列表（内部完整实现）
     * Request ad list (full internal implementation)
     */
    private void requestAdListInternal(final int siteId, final ViewGroup upper, final ViewGroup lower,
            final View splashBottomView, final int bookId, final int chapterId, final boolean isFirstScreen,
            final ChapterAdsCfg chapterAdsCfg, final String event, final String plkId, final String reqId,
            final boolean isReward, final boolean ignorePos, final int cid, final AdAction callback) {


        // Works in two phases. For preload sites, a stored config is applied and shown
        // synchronously. Then the server reply refreshes the live list, shows again only where the
        // cache did not, and stores the config again.
        AdContentList cacheAdConfList = null;
        boolean needTestAd = false;
        // 是否已用本地缓存的配置展示过 / Whether the locally cached config was already applied
        boolean cacheApplied = false;

        // Only sites 1, 11, 14 and 42 can be in this set. A site removed after an empty server
        // reply stays out, so later calls for it go straight to the network.
        if (this.preloadSiteIds.contains(siteId)) {
            if (siteId == 42) {
                // Site 42 reads from AdContentCache; 1, 11 and 14 read from AppPrefs; null means
                // nothing was stored.
                cacheAdConfList = AdContentCache.getInstance().getAdContent(siteId);
            } else {
                cacheAdConfList = AppPrefs.getAdConfList(siteId);
            }
            if (cacheAdConfList != null) {
                final AdContentList cached = adListMap.get(siteId);
                if (cached != null) {
                    if (siteId == 5 || siteId == 15) {
                        Gson gson = new Gson();

                        String json = gson.toJson(cacheAdConfList.getAdContentList());
                        updateReadEndFlags(json.contains("yueyoutuishu"), siteId, bookId);
                    }
                    // Copies each config field of the stored list into the live list and records
                    // bookId and chapterId, the values the reader show methods compare through
                    // getBookId and getChapterId. The same block is repeated for the server reply
                    // and in updateAdList, so a field added to one copy must be added to the
                    // others.
                    cached.setAdContentList(cacheAdConfList.getAdContentList());
                    cached.setDefaultAdContentList(cacheAdConfList.getDefaultAdContentList());
                    cached.set(bookId, chapterId, true);
                    cached.setMode(cacheAdConfList.getMode());
                    cached.setFailThreshold(cacheAdConfList.getFailThreshold());
                    cached.setFailExpires(cacheAdConfList.getFailExpires());
                    cached.setRetryCount(cacheAdConfList.getRetryCount());
                    cached.setDisplayFlag(cacheAdConfList.getDisplayFlag());
                    cached.setEnableMatNotify(cacheAdConfList.getEnableMatNotify());
                    cached.setWay(cacheAdConfList.getWay());
                    cached.setTimes(cacheAdConfList.getTimes());
                    cached.setFirstShowPage(cacheAdConfList.getFirstShowPage());
                    cached.setIsMultiLevel(cacheAdConfList.getIsMultiLevel());
                    cached.setAdPosition(cacheAdConfList.getAdPosition());
                    cached.setShowDislike(cacheAdConfList.getShowDislike());
                    cached.setDislikeTime(cacheAdConfList.getDislikeTime());
                    cached.setConcurrency(cacheAdConfList.getConcurrency());
                    // With concurrency 1, the splash list's mode is overridden: isMultiLevel 1 or
                    // 3 gives mode 4, anything else gives mode 3. For example, concurrency 1 with
                    // isMultiLevel 2 gives mode 3, while concurrency 0 keeps the stored mode.
                    if (siteId == 1 && cacheAdConfList.getConcurrency() == 1) {
                        if (cacheAdConfList.getIsMultiLevel() == 1 || cacheAdConfList.getIsMultiLevel() == 3) {
                            cached.setMode(4);
                        } else {
                            cached.setMode(3);
                        }
                    }
                    // A stored splash config is shown at once with null content; needTestAd then
                    // stops a later no-config or failure reply from calling
                    // splashCallback.noADConfig.
                    if (siteId == 1) {
                        showSplashAd(null, upper, splashBottomView, false);
                        needTestAd = true;
                    } else if (siteId == 11) {
                        showSidebarAd(null, upper);
                    } else if (siteId == 14) {
                        showFreeAd(null, isReward, ignorePos);
                    } else if (siteId == 42) {
                        // The callback goes along with the call, so a site 42 caller hears back
                        // when no ad is picked or the cooldown is active.
                        shouldShowInsertAd(upper, lower, bookId, chapterId, isFirstScreen, chapterAdsCfg, null, null,
                                callback);
                    }
                    // Marks that the stored copy was shown, so the reply below refreshes the list
                    // without showing sites 1, 11, 14 or 42 a second time.
                    cacheApplied = true;
                }
            }
        }
        final boolean finalNeedTestAd = needTestAd;
        final boolean finalCacheApplied = cacheApplied;

        ApiListener listener = new ApiListener() {
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getCode() == 0) {
                        final AdContentList adContentList = (AdContentList) AppHelper
                                .convertObject(response.getData(), AdContentList.class);
                        // The recommendation flags for sites 5 and 15 follow whether the raw reply
                        // text contains "yueyoutuishu", and they are set even when the conversion
                        // above yields null.
                        if (response.getData() != null) {
                            if (siteId == 5 || siteId == 15) {
                                String dataStr = response.getData().toString();
                                updateReadEndFlags(dataStr.contains("yueyoutuishu"), siteId, bookId);
                            }
                        }
                        if (adContentList == null) {
                            // Site 42 with no config drops its disk copy and runs the callback, so
                            // the caller can continue without an ad; the site stays in
                            // preloadSiteIds.
                            if (siteId == 42) {
                                AdContentCache.getInstance().removeFromDisk(siteId);
                                if (callback != null) {
                                    callback.run();
                                }
                            } else if (siteId == 1) {
                                // A splash site with no config stops preloading and deletes its
                                // stored copy; noADConfig is sent only if no stored splash was
                                // shown in this call.
                                preloadSiteIds.remove(siteId);
                                AppPrefs.removeAdConfList(siteId);
                                if (splashCallback != null && !finalNeedTestAd) {
                                    splashCallback.noADConfig();
                                }
                            } else if (siteId == 24) {
                                // 24 号广告位无配置时不做处理 / nothing to do for site 24
                            } else if (preloadSiteIds.contains(siteId)) {
                                preloadSiteIds.remove(siteId);
                                AppPrefs.removeAdConfList(siteId);
                            } else if (siteId == 41 || siteId == 46) {
                                if (callback != null) {
                                    callback.run();
                                }
                            } else if (siteId == 7) {
                                if (fallbackCallback != null) {
                                    fallbackCallback.noADConfig();
                                }
                            }
                        } else {
                            // The null check covers a site with no registered list; every caller
                            // shown here requests a site that has one, since showAdInternal
                            // registers new sites before requesting.
                            AdContentList curAdList = adListMap.get(siteId);
                            if (curAdList == null) {
                                return;
                            }
                            // Same copy as the stored-config branch above, now taken from the
                            // server's config.
                            curAdList.setAdContentList(adContentList.getAdContentList());
                            curAdList.setDefaultAdContentList(adContentList.getDefaultAdContentList());
                            curAdList.set(bookId, chapterId, true);
                            curAdList.setMode(adContentList.getMode());
                            curAdList.setFailThreshold(adContentList.getFailThreshold());
                            curAdList.setFailExpires(adContentList.getFailExpires());
                            curAdList.setRetryCount(adContentList.getRetryCount());
                            curAdList.setDisplayFlag(adContentList.getDisplayFlag());
                            curAdList.setEnableMatNotify(adContentList.getEnableMatNotify());
                            curAdList.setWay(adContentList.getWay());
                            curAdList.setTimes(adContentList.getTimes());
                            curAdList.setFirstShowPage(adContentList.getFirstShowPage());
                            curAdList.setIsMultiLevel(adContentList.getIsMultiLevel());
                            curAdList.setAdPosition(adContentList.getAdPosition());
                            curAdList.setShowDislike(adContentList.getShowDislike());
                            curAdList.setDislikeTime(adContentList.getDislikeTime());
                            curAdList.setConcurrency(adContentList.getConcurrency());
                            if (siteId == 1 && adContentList.getConcurrency() == 1) {
                                if (adContentList.getIsMultiLevel() == 1 || adContentList.getIsMultiLevel() == 3) {
                                    curAdList.setMode(4);
                                } else {
                                    curAdList.setMode(3);
                                }
                            }
                            // Each site's show method is re-entered with null content so that it
                            // picks from the freshly filled list. The arguments captured with the
                            // request, such as upper, lower, cid and callback, are passed through.
                            if (siteId == 5) {
                                showBannerAd(upper, bookId, chapterId, isFirstScreen, chapterAdsCfg, null, cid);
                            } else if (siteId == 15) {
                                showReadEndListAd(upper, lower, bookId, chapterId, isFirstScreen, chapterAdsCfg, null,
                                        null, cid, callback);
                            } else if (siteId == 42) {
                                if (!finalCacheApplied) {
                                    shouldShowInsertAd(upper, lower, bookId, chapterId, isFirstScreen, chapterAdsCfg,
                                            null, null, callback);
                                }
                            } else if (siteId == 3) {
                                showChapterTailAd(upper, bookId, chapterId, isFirstScreen, chapterAdsCfg, null);
                            } else if (siteId == 1) {
                                // A splash reply that arrives after the Activity was cleared is
                                // not shown; returning here also skips storing the config below.
                                if (activity == null) {
                                    return;
                                }
                                if (!finalCacheApplied) {
                                    showSplashAd(null, upper, splashBottomView, false);
                                }
                            } else if (siteId == 2) {
                                showNativeAd(null, upper);
                            } else if (siteId == 11) {
                                if (!finalCacheApplied) {
                                    showSidebarAd(null, upper);
                                }
                            } else if (siteId == 14) {
                                if (!finalCacheApplied) {
                                    showFreeAd(null, isReward, ignorePos);
                                }
                            } else if (siteId == 26) {
                                showBannerTopAd(event, null, upper);
                            } else if (siteId == 27) {
                                showPageAd(event, null, upper);
                            } else if (siteId == 33) {
                                showChapterPageAd(event, null, upper);
                            } else if (siteId == 34) {
                                showChapterEndAd(event, null, upper);
                            } else if (siteId == 28) {
                                showCornerAd(event, null, ignorePos, callback);
                            } else if (siteId == 31) {
                                showSplashOrBackup(null, upper, siteId);
                            } else if (siteId == 7) {
                                showFallbackAd(null, upper);
                            } else if (siteId == 32) {
                                // Sites 32, 47, 50 and 51 are shown on the Activity that their
                                // show method stored when the request was made, since the reply
                                // carries none.
                                showWelcomeAd(currentActivity, null);
                            } else if (siteId == 38) {
                                showListAd(null, upper);
                            } else if (siteId == 40) {
                                showFeedAd(null, upper);
                            } else if (siteId == 39) {
                                showInfoFlowAd(null, upper);
                            } else if (siteId == 41) {
                                showDialogPopupAd(null, upper, callback);
                            } else if (siteId == 46) {
                                showShareAd(null, upper, callback);
                            } else if (siteId == 43) {
                                showTipAd(null, upper);
                            } else if (siteId == 47) {
                                showRaffleAd(welcomeActivity, null);
                            } else if (siteId == 50) {
                                // ignorePos carries showWelfareAd's privateLogin through the
                                // request, so a call that only loads config stays that way.
                                showWelfareAd(welfareActivity, null, ignorePos, callback);
                            } else if (siteId == 51) {
                                // Site 51 is shown only if the stored main Activity is a
                                // MainActivity.
                                if (mainActivity != null && mainActivity instanceof MainActivity) {
                                    showMainDialogAd(mainActivity, null);
                                }
                            } else {
                                // Any other site goes to showAdInternal with the request's
                                // arguments mapped back: plkId as logId, bookId as modeId,
                                // chapterId as flowId, reqId as options and ignorePos as
                                // immersive. This is the reverse of the mapping showAdInternal
                                // used when it made the request.
                                showAdInternal(siteId, null, event, plkId, bookId, chapterId, reqId, ignorePos);
                            }
                            // Preload sites store the fresh config after showing, so the next
                            // request can show it before the network replies: site 42 in
                            // AdContentCache, the others in AppPrefs.
                            if (preloadSiteIds.contains(siteId)) {
                                if (siteId == 42) {
                                    AdContentCache.getInstance().saveAdContent(siteId, curAdList);
                                } else {
                                    AppPrefs.saveAdConfList(siteId, curAdList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from conversion or display are printed and dropped, and no
                    // callback runs for them.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A network failure reaches the caller only for site 42 (the callback) and site 1
                // (noADConfig, unless a stored splash was shown); other sites fail silently.
                if (siteId == 42) {
                    if (callback != null) {
                        callback.run();
                    }
                } else if (siteId == 1) {
                    if (!finalNeedTestAd && splashCallback != null) {
                        splashCallback.noADConfig();
                    }
                }
            }
        };
        AdApi.instance().getAdContentList(this.appContext, siteId, listener, bookId, chapterId);
    }

    /**
     * 获取指定站点的广告次数上限
     * Get ad times limit for a given site
     */
    private int getAdTimes(int siteId) {
        // Returns 0 when the site has no list; hasRemainingShowTimes and canShowFreeAd read 0 as
        // no limit.
        AdContentList adList = this.adListMap.get(siteId);
        if (adList != null) {
            return adList.getTimes();
        }
        return 0;
    }

    /**
     * 展示角标广告
     * Show corner ad
     */
    public void showCornerAd(String event, AdContent adContent, boolean ignorePos, AdAction callback) {
        // When the list is not loaded, requests site 28 with isReward true and passes ignorePos
        // and callback along, so the reply re-enters here with the same flags.
        if (!this.cornerAdList.isStatus()) {
            requestAdListInternal(28, null, null, null, 0, 0, false, null, event, "", "", true, ignorePos, -1,
                    callback);
        } else {
            // With ignorePos, the loaded list is only reported to AdManager and nothing is shown.
            if (ignorePos) {
                AdManager.getInstance().notifyListLoaded(this.cornerAdList);
                return;
            }
            AdContent ad = this.cornerAdList.getAdContent(adContent, event);
            if (ad == null) {
                // The callback runs only when no ad is picked; a missing adapter returns without
                // it.
                if (callback != null) {
                    callback.run();
                    return;
                }
                return;
            }
            // The flag is true whenever the caller passed a content in; the request reply always
            // passes null, so its shows get false.
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showDraw(ad, null);
                }
            });
        }
    }

    /**
     * 根据广告渠道和 APP Key 获取对应的广告适配器
     * Get the ad adapter corresponding to the ad channel and app key
     */
    public synchronized BaseAdProvider getAdapter(String cp, String appKey) {
        // Returns null until attachContext sets appContext. Each cp value maps to one adapter
        // field, which is created and initialised once with the application context, appContext
        // cast to Activity, and the appKey of that first request; later calls with another appKey
        // reuse it. Each call that returns an adapter re-points it at the current appContext.
        if (this.appContext == null) {
            return null;
        }
        // If initDefaultAdapter or initAdapter already built this adapter, the init here is
        // skipped and appKey goes unused.
        if ("toutiao".equals(cp)) {
            if (this.toutiaoAdapter == null) {
                this.toutiaoAdapter = new PangleSplashAdapter();
                this.toutiaoAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.toutiaoAdapter.setActivity((Activity) this.appContext);
            return this.toutiaoAdapter;
        }
        if ("guangdiantong".equals(cp)) {
            if (this.gdtAdapter == null) {
                this.gdtAdapter = new GdtAdSource();
                this.gdtAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.gdtAdapter.setActivity((Activity) this.appContext);
            return this.gdtAdapter;
        }
        if ("sogou".equals(cp)) {
            if (this.sogouAdapter == null) {
                this.sogouAdapter = new SogouAdapter();
                this.sogouAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.sogouAdapter.setActivity((Activity) this.appContext);
            return this.sogouAdapter;
        }
        if ("evveza".equals(cp)) {
            if (this.evvezaAdapter == null) {
                this.evvezaAdapter = new AdLoaderDispatcher();
                this.evvezaAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.evvezaAdapter.setActivity((Activity) this.appContext);
            return this.evvezaAdapter;
        }
        if ("baidu".equals(cp)) {
            if (this.baiduAdapter == null) {
                this.baiduAdapter = new BaiduAdProvider();
                this.baiduAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.baiduAdapter.setActivity((Activity) this.appContext);
            return this.baiduAdapter;
        }
        if ("kuaishou".equals(cp)) {
            if (this.kuaishouAdapter == null) {
                this.kuaishouAdapter = new KuaishouAdAdapter();
                this.kuaishouAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.kuaishouAdapter.setActivity((Activity) this.appContext);
            return this.kuaishouAdapter;
        }
        if ("jingzhuntong".equals(cp)) {
            if (this.jingzhuntongAdapter == null) {
                this.jingzhuntongAdapter = new JingZhunTongAdapter();
                this.jingzhuntongAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.jingzhuntongAdapter.setActivity((Activity) this.appContext);
            return this.jingzhuntongAdapter;
        }
        if ("xiaomi".equals(cp)) {
            if (this.xiaomiAdapter == null) {
                this.xiaomiAdapter = new MimoAdProvider();
                this.xiaomiAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.xiaomiAdapter.setActivity((Activity) this.appContext);
            return this.xiaomiAdapter;
        }
        if ("yueyoutuishu".equals(cp)) {
            if (this.yueyoutuishuAdapter == null) {
                this.yueyoutuishuAdapter = new TuishuAdProvider();
                this.yueyoutuishuAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext,
                        appKey);
            }
            this.yueyoutuishuAdapter.setActivity((Activity) this.appContext);
            return this.yueyoutuishuAdapter;
        }
        if ("huawei".equals(cp)) {
            if (this.huaweiAdapter == null) {
                this.huaweiAdapter = new ApiAdProvider();
                this.huaweiAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.huaweiAdapter.setActivity((Activity) this.appContext);
            return this.huaweiAdapter;
        }
        if ("vivo".equals(cp)) {
            if (this.vivoAdapter == null) {
                this.vivoAdapter = new VivoSplashAdapter();
                this.vivoAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.vivoAdapter.setActivity((Activity) this.appContext);
            return this.vivoAdapter;
        }
        // The aiqiyi adapter is initialised on the UI thread, so it may be returned before init
        // has run.
        if ("aiqiyi".equals(cp)) {
            if (this.aiqiyiAdapter == null) {
                this.aiqiyiAdapter = new GenericAdAdapter();
                ((Activity) this.appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        aiqiyiAdapter.init(appContext.getApplicationContext(), (Activity) appContext, appKey);
                    }
                });
            }
            this.aiqiyiAdapter.setActivity((Activity) this.appContext);
            return this.aiqiyiAdapter;
        }
        if ("youkeying".equals(cp)) {
            if (this.youkeyingAdapter == null) {
                this.youkeyingAdapter = new KlevinAdAdapter();
                this.youkeyingAdapter.init(this.appContext.getApplicationContext(), (Activity) this.appContext, appKey);
            }
            this.youkeyingAdapter.setActivity((Activity) this.appContext);
            return this.youkeyingAdapter;
        }
        // Any other cp yields null. The show methods then return without showing; only
        // showReadEndAd and showReadEndListAd run their callback in that case.
        return null;
    }

    /**
     * 展示页面插屏广告
     * Show page interstitial ad
     */
    public void showPageAd(String event, AdContent adContent, ViewGroup group) {
        // Site 27: when loaded, the ad is picked by event and shown as an interstitial on
        // appContext's UI thread.
        if (!this.pageAdList.isStatus()) {
            requestAdListWithGroups(27, group, null, null, 0, 0, false, null, event, "", "", false, false, -1);
        } else {
            AdContent ad = this.pageAdList.getAdContent(adContent, event);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showInterstitial(ad, group);
                }
            });
        }
    }

    /**
     * 获取免广告服务剩余次数
     */
    public int getFreeRemainTimes() {
        // The limit minus the count AppPrefs holds for site 14. For example, times 5 with 2 shows
        // gives 3; times 0, which other methods read as no limit, gives zero or a negative number
        // here.
        int remainTimes = getAdTimes(14);
        AdShowTimes showTimes = AppPrefs.getAdShowTimes(14);
        return remainTimes - showTimes.getTimes();
    }

    /**
     * 展示章节结尾广告
     * Show chapter end ad
     */
    public void showChapterEndAd(String event, AdContent adContent, ViewGroup group) {
        // Site 34 follows the same pattern as site 27: request when not loaded, otherwise pick by
        // event and show as an interstitial.
        if (!this.chapterEndList.isStatus()) {
            requestAdListWithGroups(34, group, null, null, 0, 0, false, null, event, "", "", false, false, -1);
        } else {
            AdContent ad = this.chapterEndList.getAdContent(adContent, event);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showInterstitial(ad, group);
                }
            });
        }
    }

    /**
     * 调用穿山甲适配器的开屏点睛展示
     * Show Pangle splash click-eye
     */
    public void onActivityPause(Activity activity) {
        // Does nothing until the toutiao adapter exists, which initDefaultAdapter, initAdapter or
        // getAdapter creates.
        if (this.toutiaoAdapter != null) {
            this.toutiaoAdapter.showSplashClickEye(activity);
        }
    }

    /**
     * 展示章节内页广告
     * Show chapter in-page ad
     */
    public void showChapterPageAd(String event, AdContent adContent, ViewGroup group) {
        // Site 33 uses the popup format, as site 26 does.
        if (!this.chapterPageList.isStatus()) {
            requestAdListWithGroups(33, group, null, null, 0, 0, false, null, event, "", "", false, false, -1);
        } else {
            AdContent ad = this.chapterPageList.getAdContent(adContent, event);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showPopup(ad, group);
                }
            });
        }
    }

    /**
     * 初始化默认适配器（穿山甲）
     * Initialize the default adapter (Pangle)
     */
    public void initDefaultAdapter(Activity activity) {
        // The field becomes non-null even when init is skipped for an empty package name.
        // getAdapter will then reuse this instance and not call init for "toutiao".
        if (this.toutiaoAdapter == null) {
            this.toutiaoAdapter = new PangleSplashAdapter();
            // init runs only when AppHelper gives a non-empty package name; setActivity below runs
            // either way.
            if (!TextUtils.isEmpty(AppHelper.getPackageName())) {
                this.toutiaoAdapter.init(activity.getApplicationContext(), activity, "YOUR_PANGLE_APP_ID");
            }
        }
        this.toutiaoAdapter.setActivity(activity);
    }

    /**
     * 展示 26 号广告位广告
     * Show ad for site 26
     */
    public void showBannerTopAd(String event, AdContent adContent, ViewGroup group) {
        if (!this.bannerTopList.isStatus()) {
            requestAdListWithGroups(26, group, null, null, 0, 0, false, null, event, "", "", false, false, -1);
        } else {
            AdContent ad = this.bannerTopList.getAdContent(adContent, event);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showPopup(ad, group);
                }
            });
        }
    }

    /**
     * 使用默认应用 ID 初始化适配器
     * Initialize adapter with default app ID
     */
    public void initAdapter(Context context) {
        // Builds the toutiao adapter without an Activity, so it can exist before attachContext; it
        // does nothing if an adapter already exists, including one built by initDefaultAdapter.
        if (this.toutiaoAdapter == null) {
            this.toutiaoAdapter = new PangleSplashAdapter();
            this.toutiaoAdapter.init(context.getApplicationContext(), null, "YOUR_PANGLE_APP_ID");
        }
    }

    /**
     * 展示 32 号广告位全屏广告
     * Show full-screen ad for site 32
     */
    public void showWelcomeAd(final Activity activity, AdContent adContent) {
        // Stored before anything else so that the request reply can show site 32 on this Activity.
        this.currentActivity = activity;
        if (!this.welcomeAdList.isStatus()) {
            requestAdListFallback(32, null, null, 0, 0, false, null, false, false, -1);
        } else {
            // Picks without an event, unlike sites 26, 27, 28, 33 and 34.
            AdContent ad = this.welcomeAdList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            // getTime 0 means no cap; otherwise AppPrefs decides whether that count was reached.
            // For example, time 3 with the count reached shows nothing.
            if (ad.getTime() == 0 || !AppPrefs.isWelfareInsertAdShowCountReached(ad.getTime())) {
                ad.setNativeErrorFlag(adContent != null);
                ad.refreshRequestId(this.appContext);
                BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
                if (adProvider == null) {
                    return;
                }
                // Runs on the passed Activity's UI thread rather than appContext's, so activity
                // must be non-null here.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adProvider.showFullScreen(activity, ad);
                    }
                });
            }
        }
    }

    /**
     * 判断指定广告站点列表是否为空
     * Check if the ad list for a given site is empty
     */
    public boolean isAdListEmpty(int siteId) {
        // A site with no registered list counts as empty.
        AdContentList list = this.adListMap.get(siteId);
        if (list != null) {
            return list.isAdListEmpty();
        }
        return true;
    }

    /**
     * 展示 46 号广告位广告
     * Show ad for site 46
     */
    public void showShareAd(AdContent adContent, ViewGroup group, AdAction callback) {
        // Site 46 mirrors site 41: the callback runs on no config and on an empty pick, but not on
        // a missing adapter or a network failure.
        if (!this.shareAdList.isStatus()) {
            requestAdListInternal(46, group, null, null, 0, 0, false, null, "", "", "", false, false, -1, callback);
        } else {
            AdContent ad = this.shareAdList.getAdContent(adContent);
            if (ad == null) {
                if (callback != null) {
                    callback.run();
                    return;
                }
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showEmbed(ad, group);
                }
            });
        }
    }

    /**
     * 判断广告管理器是否已完成初始化
     * Check whether ad manager has been initialized
     */
    public boolean isInitialized() {
        // A new instance made after release starts out false until attachContext runs again.
        return this.appContext != null;
    }

    /**
     * 展示主页弹窗广告
     * Show home page modal dialog ad
     */
    public void showMainDialogAd(final Activity activity, AdContent adContent) {
        // Stored so that the site 51 reply can show on it; the reply shows only if it is a
        // MainActivity.
        this.mainActivity = activity;
        boolean isMainActivity = activity instanceof MainActivity;
        // A request is made only for a running MainActivity whose list is not loaded. Every other
        // case goes on to notify AdManager and try a pick, even if the list is not loaded.
        if (isMainActivity && ((MainActivity) activity).isRunning && !this.mainDialogList.isStatus()) {
            requestAdListFallback(51, null, null, 0, 0, false, null, false, false, -1);
            return;
        }

        // AdManager hears of the list before any of the checks below, so it is notified even when
        // nothing ends up shown.
        AdManager.getInstance().notifyListLoaded(this.mainDialogList);
        AdContent ad = this.mainDialogList.getAdContent(adContent);
        if (ad == null)
            return;

        // Skipped while the application flags a raffle dialog, or while RaffleDialogManager
        // reports a dialog showing on a FragmentActivity.
        if (EvveZaApplication.isRaffleDialogShown) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            if (!RaffleDialogManager.getInstance().isNoDialogShowing((FragmentActivity) activity)) {
                return;
            }
        }

        // times 0 means no cap. For example, times 2 with PopAdShowTimeConfig already at 2 skips
        // the show.
        if (this.mainDialogList.getTimes() != 0
                && PopAdShowTimeConfig.getInstance().getShowTime() >= this.mainDialogList.getTimes()) {
            return;
        }

        ad.setNativeErrorFlag(adContent != null);
        ad.refreshRequestId(this.appContext);
        BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
        if (provider == null || activity == null)
            return;

        // A non-MainActivity is stopped only here, after getAdapter may already have created and
        // initialised the adapter.
        if (!isMainActivity) {
            return;
        }

        activity.runOnUiThread(() -> provider.showFullScreen(activity, ad));
    }

    /**
     * 根据站点广告列表判断是否不展示广告
     * Check via the site's ad list whether the ad should not be shown
     */
    public boolean isAdBlocked(int siteId, boolean isFirstScreen, int chapterDiff, ChapterAdsCfg chapterAdsCfg) {
        // A site with no list is treated as blocked; otherwise the list's showAd decides from the
        // screen and chapter values.
        AdContentList adList = this.adListMap.get(siteId);
        if (adList == null) {
            return true;
        }
        return !adList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg);
    }

    /**
     * 展示阅读结束推荐广告（单广告位），多层级时若保留现有广告位则返回 true
     * Show read-end recommendation ad (single slot); returns true when the existing slot is kept in multi-level mode
     */
    public boolean showReadEndAd(ViewGroup group, ViewGroup group1,
            int bookId, int chapterNum, boolean isFirstScreen,
            ChapterAdsCfg chapterAdsCfg, AdContent adContent,
            AdSlot3 adSlot, int cid, AdAction callback) {
        // During the cooldown stored in AppPrefs, nothing is shown and false is returned.
        if (isInAdCooldown()) {
            return false;
        }
        // A different book resets the site 15 list before the checks below.
        if (this.readEndList.getBookId() != bookId) {
            resetAdList(15);
        }
        // Unlike showReadEndListAd, a list that is not loaded and is on another chapter just
        // returns false here, without requesting config.
        if (!this.readEndList.isStatus() && chapterNum != this.readEndList.getChapterId()) {
            return false;
        }
        int chapterDiff = chapterNum - bookId;
        if (!this.readEndList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg)) {
            return false;
        }
        // The recommendation config is read from AppPrefs once and kept; a null result is read
        // again on the next call.
        if (this.readEndRecomCfg == null) {
            this.readEndRecomCfg = AppPrefs.getReadEndRecomCfg();
        }
        // hasData is the chapter threshold from that config, or 0 when there is none, and feeds
        // the end-of-book test in shouldShowReadEndRecom.
        int hasData = this.readEndRecomCfg != null ? this.readEndRecomCfg.getSiteChapterChapterNum() : 0;
        Boolean shouldShow = shouldShowReadEndRecom(chapterDiff, chapterAdsCfg, hasData, cid, readEndRecomEnabled);
        AdContent ad = this.readEndList.getAdContent(adContent, shouldShow);
        if (ad == null) {
            // With no ad, true tells the caller to keep its existing multi-level slot; without a
            // slot, or outside multi-level mode, the result is false.
            return this.readEndList.isSiteMultiLevel() && adSlot != null;
        }
        // In multi-level mode, the existing slot is kept when its eCPM level is at least the
        // candidate's, and the candidate is put back with resetAdContentPos. For example, slot
        // level 3 against candidate level 2 keeps the slot and returns true, while a candidate at
        // level 4 goes on to be shown.
        if (this.readEndList.isSiteMultiLevel() && adSlot != null && adSlot.getEcpmLevel() >= ad.getEcpmLevel()) {
            this.readEndList.resetAdContentPos(ad, "", shouldShow);
            return true;
        }
        ad.setBookId(bookId);
        ad.setNativeErrorFlag(adContent != null);
        ad.refreshRequestId(this.appContext);
        // The list's display settings, plus the siteCfgId and tacticsId set by updateAdList, are
        // copied onto the ad before the adapter renders it.
        ad.adPosition = this.readEndList.getAdPosition();
        ad.showDislike = this.readEndList.getShowDislike();
        ad.dislikeTime = this.readEndList.getDislikeTime();
        ad.setWay(this.readEndList.getWay());
        ad.siteCfgId = this.readEndList.siteCfgId;
        ad.tacticsId = this.readEndList.tacticsId;
        BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
        if (provider == null) {
            // A missing adapter runs the callback so the caller can fall back; false is returned
            // either way.
            if (callback != null) {
                callback.run();
            }
            return false;
        }
        // Called on the caller's thread; no UI-thread hop is made here, unlike most non-reader
        // show methods.
        provider.showMixed(ad, group);
        return false;
    }

    /**
     * 判断是否应跳过阅读界面 Banner 广告展示
     * Check if banner ad in reader should be skipped
     */
    public boolean shouldSkipBanner(boolean isFirstScreen, int chapterDiff, ChapterAdsCfg chapterAdsCfg) {
        // A list that is not loaded returns false, so the banner is not skipped on that basis.
        if (!this.bannerAdList.isStatus()) {
            return false;
        }
        return !this.bannerAdList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg);
    }

    /**
     * 展示阅读界面 Banner 广告
     * Show banner ad in the reader
     */
    public void showBannerAd(ViewGroup group, int bookId, int chapterNum, boolean isFirstScreen,
            ChapterAdsCfg chapterAdsCfg, AdContent adContent, int cid) {
        // The banner follows the reader pattern: cooldown, reset on a new book, and a request when
        // the list is not loaded and the chapter differs.
        if (isInAdCooldown()) {
            return;
        }
        if (this.bannerAdList.getBookId() != bookId) {
            resetAdList(5);
        }
        if (!this.bannerAdList.isStatus() && chapterNum != this.bannerAdList.getChapterId()) {
            // The request passes cid and the reader arguments, and the reply re-enters
            // showBannerAd with them.
            requestAdListFallback(5, group, null, bookId, chapterNum, isFirstScreen, chapterAdsCfg, false, false, cid);
            return;
        }
        int chapterDiff = chapterNum - bookId;
        if (!this.bannerAdList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg)) {
            return;
        }
        if (this.readEndRecomCfg == null) {
            this.readEndRecomCfg = AppPrefs.getReadEndRecomCfg();
        }
        BookShelfManager.getInstance().getBookItemById(bookId);
        // The banner uses getSiteBannerEndChapterNum and bannerRecomEnabled, where site 15 uses
        // getSiteChapterChapterNum and readEndRecomEnabled.
        int hasData = this.readEndRecomCfg != null ? this.readEndRecomCfg.getSiteBannerEndChapterNum() : 0;
        Boolean shouldShow = shouldShowReadEndRecom(chapterDiff, chapterAdsCfg, hasData, cid, bannerRecomEnabled);
        AdContent ad = this.bannerAdList.getAdContent(adContent, shouldShow);
        if (ad == null)
            return;

        ad.setBookId(bookId);
        ad.setNativeErrorFlag(adContent != null);
        ad.refreshRequestId(this.appContext);
        // Only the dislike settings are copied for banners; adPosition, way, siteCfgId and
        // tacticsId are not set here.
        ad.showDislike = this.bannerAdList.getShowDislike();
        ad.dislikeTime = this.bannerAdList.getDislikeTime();
        BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
        if (provider == null) {
            return;
        }
        // Shown as a block on the caller's thread, like the other reader ads.
        provider.showBlock(ad, group);
    }

    /**
     * 判断是否应显示阅读结束推荐广告
     * Determine if read-end recommendation ad should be shown
     */
    public boolean shouldShowReadEndRecom(int chapterDiff, ChapterAdsCfg chapterAdsCfg, int hasData, int pb,
            boolean cfgEnabled) {
        // A null chapterAdsCfg gives false. Otherwise a chapterDiff inside the range from
        // getRecomChapterNo up to but not including getChapterNo gives true; for example, a range
        // of 10 to 20 with chapterDiff 12 gives true.
        if (chapterAdsCfg != null) {
            if (chapterDiff >= chapterAdsCfg.getRecomChapterNo() && chapterDiff < chapterAdsCfg.getChapterNo()) {
                return true;
            }
            // When pb minus chapterDiff is below hasData, cfgEnabled is returned. For example, pb
            // 100, chapterDiff 95 and hasData 10 give 5 < 10, so cfgEnabled decides; with hasData
            // 0, only a negative difference gets there.
            int onlineEndNum = pb - chapterDiff;
            if (onlineEndNum < hasData) {
                return cfgEnabled;
            }
        }
        return false;
    }

    /**
     * 判断并展示插屏广告，始终返回 false
     * Check and show interstitial ad; always returns false
     */
    public boolean shouldShowInsertAd(ViewGroup group, ViewGroup group1,
            int bookId, int chapterNum, boolean isFirstScreen,
            ChapterAdsCfg chapterAdsCfg, AdContent adContent,
            AdSlot3 adSlot, AdAction callback) {
        // During the cooldown the callback runs at once, so the caller does not wait for an ad.
        if (isInAdCooldown()) {
            if (callback != null) {
                callback.run();
            }
            return false;
        }
        if (this.insertAdList.isStatus()) {
            AdContent ad = this.insertAdList.getAdContent(adContent);
            if (ad == null) {
                if (callback != null) {
                    callback.run();
                }
                return false;
            } else {
                ad.setBookId(bookId);
                ad.setNativeErrorFlag(adContent != null);
                ad.refreshRequestId(this.appContext);
                ad.adPosition = this.insertAdList.getAdPosition();
                ad.showDislike = this.insertAdList.getShowDislike();
                ad.dislikeTime = this.insertAdList.getDislikeTime();
                // A missing adapter returns false without the callback, unlike the empty-pick case
                // above.
                BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
                if (provider == null) {
                    return false;
                }
                provider.showMixed(ad, group);
                return false;
            }
        } else {
            // When the list is not loaded, the request carries both groups and the callback, and
            // the reply calls back into this method unless a stored site 42 config already did so.
            requestAdListInternal(42, group, group1, null, bookId, chapterNum,
                    isFirstScreen, chapterAdsCfg, "", "", "", false, false, -1, callback);
            return false;
        }
    }

    /**
     * 判断当前时间是否早于存储的广告冷却截止时间
     * Check whether the current time is before the stored ad cooldown end time
     */
    public boolean isInAdCooldown() {
        // The value from getRewardVideoViewTime is compared with the wall clock as a millisecond
        // timestamp; before attachContext the result is always false.
        if (appContext != null && System.currentTimeMillis() < AppPrefs.getRewardVideoViewTime()) {
            return true;
        }
        return false;
    }

    /**
     * 展示阅读结束推荐广告（列表广告位），多层级时若保留现有广告位则返回 true
     * Show read-end recommendation ad (list slot); returns true when the existing slot is kept in multi-level mode
     */
    public boolean showReadEndListAd(ViewGroup group, ViewGroup group1,
            int bookId, int chapterNum, boolean isFirstScreen,
            ChapterAdsCfg chapterAdsCfg, AdContent adContent,
            AdSlot3 adSlot, int cid, AdAction callback) {
        if (isInAdCooldown()) {
            return false;
        }
        if (this.readEndList.getBookId() != bookId) {
            resetAdList(15);
        }
        // Unlike showReadEndAd, a list that is not loaded and is on another chapter requests site
        // 15 config with both groups and cid, and the reply calls back into this method.
        if (!this.readEndList.isStatus() && chapterNum != this.readEndList.getChapterId()) {
            requestAdListWithGroups(15, group, group1, null, bookId, chapterNum,
                    isFirstScreen, chapterAdsCfg, "", "", "", false, false, cid);
            return false;
        }
        int chapterDiff = chapterNum - bookId;
        if (!this.readEndList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg)) {
            return false;
        }
        if (this.readEndRecomCfg == null) {
            this.readEndRecomCfg = AppPrefs.getReadEndRecomCfg();
        }
        int hasData = this.readEndRecomCfg != null ? this.readEndRecomCfg.getSiteChapterChapterNum() : 0;
        Boolean shouldShow = shouldShowReadEndRecom(chapterDiff, chapterAdsCfg, hasData, cid, readEndRecomEnabled);
        AdContent ad = this.readEndList.getAdContent(adContent, shouldShow);
        if (ad == null) {
            return this.readEndList.isSiteMultiLevel() && adSlot != null;
        }
        if (this.readEndList.isSiteMultiLevel() && adSlot != null && adSlot.getEcpmLevel() >= ad.getEcpmLevel()) {
            this.readEndList.resetAdContentPos(ad, "", shouldShow);
            return true;
        }
        // Same ad setup as showReadEndAd, except that siteCfgId and tacticsId are not copied.
        ad.setBookId(bookId);
        ad.setNativeErrorFlag(adContent != null);
        ad.refreshRequestId(this.appContext);
        ad.adPosition = this.readEndList.getAdPosition();
        ad.showDislike = this.readEndList.getShowDislike();
        ad.dislikeTime = this.readEndList.getDislikeTime();
        ad.setWay(this.readEndList.getWay());
        BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
        if (provider == null) {
            if (callback != null) {
                callback.run();
            }
            return false;
        }
        provider.showMixed(ad, group);
        return false;
    }

    /**
     * 阅读结束推荐广告（单广告位）是否已配置启用
     * Whether read-end recommendation (single slot) ad is configured and enabled
     */
    public boolean isReadEndRecomEnabled() {
        return this.readEndRecomEnabled;
    }

    /**
     * 展示福利中心广告，privateLogin 为 true 时只通知列表已加载
     * Show welfare center ad; when privateLogin is true only notifies that the list is loaded
     */
    public void showWelfareAd(final Activity activity, AdContent adContent, boolean privateLogin, AdAction callback) {
        // Stored so that the site 50 reply can show on it.
        this.welfareActivity = activity;
        if (!this.welfareAdList.isStatus()) {
            // isReward is true and privateLogin travels as ignorePos, so the reply calls back here
            // with privateLogin unchanged.
            requestAdListInternal(50, null, null, null, 0, 0, false, null, "", "", "", true, privateLogin, -1,
                    callback);
        } else if (privateLogin) {
            AdManager.getInstance().notifyListLoaded(this.welfareAdList);
        } else {
            final AdContent ad = this.welfareAdList.getAdContent(adContent);
            if (ad == null)
                return;
            // times 0 means no cap; otherwise the count in ScreenPopAdShowTime must stay below it.
            // For example, times 1 after one show stops here.
            if (this.welfareAdList.getTimes() != 0
                    && ScreenPopAdShowTime.getInstance().getShowTime() >= this.welfareAdList.getTimes()) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
            if (provider == null || activity == null)
                return;

            activity.runOnUiThread(() -> provider.showFullScreen(activity, ad));
        }
    }

    /**
     * 展示免广告服务广告位，immediate 为 true 时只加载配置不展示
     * Show free ad service slot; when immediate is true only the config is loaded
     */
    public void showFreeAd(AdContent adContent, boolean embedFlag, boolean immediate) {
        // embedFlag and immediate travel as isReward and ignorePos, so the reply calls back here
        // with both unchanged.
        if (!this.freeAdList.isStatus()) {
            requestAdListFallback(14, null, null, 0, 0, false, null, embedFlag, immediate, -1);
        } else if (!immediate && canShowFreeAd()) {
            AdContent ad = this.freeAdList.getAdContent(adContent);
            final AdContent finalContentBase = ad;
            if (finalContentBase == null) {
                return;
            }
            finalContentBase.setNativeErrorFlag(adContent != null);
            finalContentBase.refreshRequestId(this.appContext);
            // sence is 1 when AppPrefs.getShowableFaultTolerantRecord returns non-null and the
            // picked content is site 14; otherwise it is 0.
            if (AppPrefs.getShowableFaultTolerantRecord() != null && finalContentBase.getSiteId() == 14) {
                finalContentBase.setSence(1);
            } else {
                finalContentBase.setSence(0);
            }
            final BaseAdProvider provider = getAdapter(finalContentBase.getCp(), finalContentBase.getAppKey());
            if (provider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    // The other playVideo arguments are fixed for this site, and embedFlag is
                    // passed through.
                    provider.playVideo(finalContentBase, null, "免广告", 20, "{}", embedFlag);
                }
            });
        }
    }

    /**
     * 展示开屏广告（含并发模式 3/4 的处理）
     * Show splash ad (including handling of concurrent modes 3/4)
     */
    public void showSplashAd(AdContent contentBase, final ViewGroup splashContainer,
            final View ll_bottom, final boolean switchBrand) {
        // The container is stored first so that tryShowConcurrentAd, which takes no parameters,
        // can reach it later.
        this.splashContainer = splashContainer;
        if (!this.splashList.isStatus()) {
            requestAdListFallback(1, splashContainer, ll_bottom, 0, 0, false, null, false, false, -1);
        } else {
            // Nothing happens while paused (see pauseShowing and resetState), or when no live
            // splash Activity was set with setSplashActivity.
            if (!this.isPaused && this.activity != null && !this.activity.isFinishing()) {
                int displayMode = this.splashList.getMode();
                // On the first splash load with a valid default list, mode 1 is used, which
                // bypasses both concurrent modes.
                if (AppPrefs.isFirstSplashAdLoad() && this.splashList.defaultAdContentListValid()) {
                    displayMode = 1;
                }
                // Mode 3 waits while the queue is not ready and the last batch started at most
                // 3000 ms ago. lastShowTime starts at 0 and resetState sets it back to 0, so the
                // first call after either passes this check.
                if (displayMode == 3) {
                    if (!this.concurrencyManager.isReady()
                            && System.currentTimeMillis() - this.lastShowTime <= 3000) {
                        return;
                    }
                    // A queued ad is shown after 160 ms, as in tryShowConcurrentAd but using the
                    // ll_bottom argument; an empty queue falls through to load a new batch.
                    final CachedAd cachedAd = this.concurrencyManager.pollNext();
                    if (cachedAd != null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    if (ll_bottom != null) {
                                        if ("aiqiyi".equals(cachedAd.content.getCp())) {
                                            ll_bottom.setVisibility(View.GONE);
                                        } else if (cachedAd.content.getWay() == 2) {
                                            ll_bottom.setVisibility(View.GONE);
                                        } else if (cachedAd.content.getWay() == 1) {
                                            ll_bottom.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    cachedAd.listener.onAdShow(activity,
                                            (ViewGroup) splashContainer.findViewById(R.id.splash_ad_container));
                                }
                            }
                        }, 160L);
                        return;
                    }
                } else if (displayMode == 4) {
                    // Mode 4 uses a 4000 ms window, then tries the best finished result; false
                    // from tryShowConcurrentAd falls through to load a new batch.
                    if (!this.concurrencyManager.isReady()
                            && System.currentTimeMillis() - this.lastShowTime <= 4000) {
                        return;
                    }
                    if (tryShowConcurrentAd()) {
                        return;
                    }
                }
                // lastShowTime marks the start of this batch for the two windows above.
                this.lastShowTime = System.currentTimeMillis();
                this.splashList.setRandomPos();
                List<AdContent> advancedAdList = new ArrayList<>();
                // In mode 4, advance hands back further contents from the queue, which go to the
                // list's getAdContentList along with contentBase.
                if (displayMode == 4) {
                    advancedAdList.addAll(this.concurrencyManager.advance());
                }
                List<AdContent> allAdList = this.splashList.getAdContentList(contentBase, advancedAdList);
                // With no ads, the load count in AppPrefs is incremented and splashCallback hears
                // noADConfig.
                if (allAdList == null) {
                    AppPrefs.incrementSplashAdLoadCount();
                    if (this.splashCallback != null) {
                        this.splashCallback.noADConfig();
                    }
                } else {
                    // threshold counts all ads requested in this batch; for example, 3 listed plus
                    // 1 advanced gives 4.
                    this.concurrencyManager.threshold = allAdList.size() + advancedAdList.size();
                    boolean adShown = false;
                    AdContent firstAd = allAdList.get(0);
                    // Timings come from the first ad. A getLoadTimeout of 3500 gives timeoutMs and
                    // delayMs of 3400; a timeout of 100 or less gives timeoutMs 4000 and delayMs
                    // 3000.
                    int timeoutMs = firstAd.getLoadTimeout() - 100;
                    int delayMs;
                    if (timeoutMs > 0) {
                        delayMs = timeoutMs;
                    } else {
                        timeoutMs = 4000;
                        delayMs = 3000;
                    }
                    // releaseSlot is called for the first ad only on a fresh call, not on the
                    // Handler's re-show, which passes a content.
                    if (contentBase == null) {
                        AdManager.getInstance().releaseSlot(firstAd);
                    }

                    // Each listed ad is started in the same pass, each on the UI thread with the
                    // same container, so several loads run at once into one container.
                    for (AdContent ad : allAdList) {
                        final int way = this.splashList.getWay();
                        ad.setWay(way);
                        ad.setNativeErrorFlag(contentBase != null);
                        ad.refreshRequestId(this.appContext);
                        final BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
                        // An unknown cp is skipped; a null activity ends the method without
                        // scheduling a retry.
                        if (provider == null) {
                            continue;
                        }
                        if (this.activity == null) {
                            return;
                        }

                        final AdContent finalAd = ad;
                        final int finalMode = displayMode;
                        this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (ll_bottom != null) {
                                    if (way == 2) {
                                        ll_bottom.setVisibility(View.GONE);
                                    } else if (way == 1) {
                                        ll_bottom.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (activity != null) {
                                    // cp "huawei" renders into the hw_splash_ad_view child, and
                                    // every other cp into splash_ad_container. The Runnable reads
                                    // the activity field again, so if the field is cleared before
                                    // it runs, nothing is shown.
                                    if (finalAd.getCp().equals("huawei")) {
                                        provider.showOverlay(activity, finalAd,
                                                (ViewGroup) splashContainer.findViewById(R.id.hw_splash_ad_view),
                                                ll_bottom, switchBrand, finalMode);
                                    } else {
                                        provider.showOverlay(activity, finalAd,
                                                (ViewGroup) splashContainer.findViewById(R.id.splash_ad_container),
                                                ll_bottom, switchBrand, finalMode);
                                    }
                                }
                            }
                        });
                        // adShown becomes true once any adapter was found, even if its show later
                        // fails.
                        adShown = true;
                    }
                    // If no adapter matched, the method returns without noADConfig and without a
                    // retry.
                    if (!adShown) {
                        return;
                    } else if (displayMode == 3) {
                        if (!AdManager.getInstance().isShown(firstAd)) {
                            Message msg = new Message();
                            msg.what = 255;
                            msg.obj = new AdMessage(firstAd, splashContainer, ll_bottom);
                            // Clearing pending messages first leaves at most one retry queued, the
                            // one for the latest batch.
                            this.messageHandler.removeCallbacksAndMessages(null);
                            this.messageHandler.sendMessageDelayed(msg, delayMs);
                        }
                    } else if (displayMode == 4) {
                        // Mode 4 does the same but waits timeoutMs, for example 3400 ms for a 3500
                        // ms load timeout, or 4000 ms by default.
                        if (!AdManager.getInstance().isShown(firstAd)) {
                            Message msg = new Message();
                            msg.what = 255;
                            msg.obj = new AdMessage(firstAd, splashContainer, ll_bottom);
                            this.messageHandler.removeCallbacksAndMessages(null);
                            this.messageHandler.sendMessageDelayed(msg, timeoutMs);
                        }
                    } else if (!AdManager.getInstance().isShown(firstAd)) {
                        if (contentBase == null) {
                            Message msg = new Message();
                            msg.what = 255;
                            msg.obj = new AdMessage(firstAd, splashContainer, ll_bottom);
                            this.messageHandler.removeCallbacksAndMessages(null);
                            this.messageHandler.sendMessageDelayed(msg, 4000);
                        }
                    }
                }
            }
        }
    }

    /**
     * 展示开屏广告并注册加载结果回调
     * Show splash ad and attach ad load result callback
     */
    public void showSplashWithCallback(AdContent contentBase, ViewGroup splashContainer, View ll_bottom,
            boolean switchBrand, AdCallback callback) {
        // The callback is set before showing, so a no-config reply from the request path reaches
        // it; it stays set for later calls until replaced or cleared with setSplashListener.
        this.splashCallback = callback;
        showSplashAd(contentBase, splashContainer, ll_bottom, switchBrand);
    }

    /**
     * 加载站点 8 的广告内容
     * Load ad content for site 8
     */
    public void preloadFreeAd() {
        // Requests one content for site 8; a reply for site 8 goes to AdManager.notifyRendered
        // with no container.
        loadAdContent(8, null);
    }

    /**
     * 加载站点 17 的广告内容，isAiQilv 为 true 时使用带原生错误标志的站点号
     * Load ad content for site 17; with isAiQilv the site ID carrying the native-error flag is used
     */
    public void preloadSplashAd(ViewGroup container, boolean isAiQilv) {
        // 16711697 is above 0xFF0000, so loadAdContent sets the native error flag on the result;
        // the reply is still routed by the site ID inside it.
        int siteId = 17;
        if (isAiQilv) {
            siteId = 16711697;
        }
        loadAdContent(siteId, container);
    }

    /**
     * 展示 47 号广告位全屏广告
     * Show full-screen ad for site 47
     */
    public void showRaffleAd(Activity activity, AdContent adContent) {
        // Stored so that the site 47 reply can show on it.
        this.welcomeActivity = activity;
        if (!this.raffleAdList.isStatus()) {
            requestAdListFallback(47, null, null, 0, 0, false, null, false, false, -1);
        } else {
            AdContent ad = this.raffleAdList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            final AdContent finalContentBase = ad;
            if (adProvider != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adProvider.showFullScreen(activity, finalContentBase);
                    }
                });
            }
        }
    }

    /**
     * 展示 41 号广告位广告，无广告时回调 callback
     * Show ad for site 41; calls back when no ad is available
     */
    public void showDialogPopupAd(AdContent adContent, ViewGroup group, AdAction callback) {
        // Site 41 renders in coupon format; the callback runs on no config or an empty pick, but
        // not on a missing adapter.
        if (!this.dialogPopupList.isStatus()) {
            requestAdListInternal(41, group, null, null, 0, 0, false, null, "", "", "", false, false, -1, callback);
        } else {
            AdContent ad = this.dialogPopupList.getAdContent(adContent);
            if (ad == null) {
                if (callback != null) {
                    callback.run();
                    return;
                }
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showCoupon(ad, group);
                }
            });
        }
    }

    /**
     * 将布局坐标交给百度适配器
     * Pass layout coordinates to the Baidu adapter
     */
    public void updateBaiduLayout(Activity activity, int layoutX, int layoutY) {
        // The coordinates go to baiduAdapter only if it was already built; otherwise they are
        // dropped.
        if (this.baiduAdapter != null) {
            this.baiduAdapter.registerSplashFocus(activity, layoutX, layoutY);
        }
    }

    /** 释放资源，清空广告管理器单例 / Release resources and clear ad manager singleton */
    public void release() {
        // Clears AdManager and drops the singleton. The next getInstance builds new lists,
        // adapters and queue, with no context until attachContext runs again; references already
        // held to this instance keep working on its old state.
        AdManager.getInstance().clearAll();
        sInstance = null;
    }

    /** 重置指定广告站点列表状态 / Reset the given ad site list state */
    public void resetAdList(int siteId) {
        // A site with no list is ignored.
        AdContentList list = this.adListMap.get(siteId);
        if (list != null) {
            list.reset();
        }
    }

    /** 重置暂停状态、展示时间和并发队列 / Reset paused state, show time and concurrent queue */
    public void resetState() {
        // Undoes pauseShowing and sets lastShowTime back to 0, so the next splash call passes the
        // 3000 and 4000 ms windows at once.
        this.isPaused = false;
        this.lastShowTime = 0;
        if (this.concurrencyManager != null) {
            this.concurrencyManager.reset();
        }
    }

    /** 绑定应用上下文并初始化所有适配器 / Attach context and initialize all adapters */
    public void attachContext(Context context) {
        // The context must be an Activity: it is cast here and throughout for runOnUiThread and
        // the adapters. AdManager is given the same context.
        this.appContext = context;
        AdManager.getInstance().setContext(context);
        Activity act = (Activity) context;
        // Builds or re-points the toutiao adapter first; the adapters below are only re-pointed if
        // they already exist. aiqiyiAdapter is not among them, and getAdapter sets its Activity on
        // its next request.
        initDefaultAdapter(act);
        BaseAdProvider gdtAdpter = this.gdtAdapter;
        if (gdtAdpter != null) {
            gdtAdpter.setActivity(act);
        }
        BaseAdProvider sogouAdapter = this.sogouAdapter;
        if (sogouAdapter != null) {
            sogouAdapter.setActivity(act);
        }
        BaseAdProvider evvezaAdapter = this.evvezaAdapter;
        if (evvezaAdapter != null) {
            evvezaAdapter.setActivity(act);
        }
        BaseAdProvider baiduAdapter = this.baiduAdapter;
        if (baiduAdapter != null) {
            baiduAdapter.setActivity(act);
        }
        BaseAdProvider kuaishouAdapter = this.kuaishouAdapter;
        if (kuaishouAdapter != null) {
            kuaishouAdapter.setActivity(act);
        }
        BaseAdProvider jingzhuntongAdapter = this.jingzhuntongAdapter;
        if (jingzhuntongAdapter != null) {
            jingzhuntongAdapter.setActivity(act);
        }
        BaseAdProvider xiaomiAdapter = this.xiaomiAdapter;
        if (xiaomiAdapter != null) {
            xiaomiAdapter.setActivity(act);
        }
        BaseAdProvider yueyoutuishuAdapter = this.yueyoutuishuAdapter;
        if (yueyoutuishuAdapter != null) {
            yueyoutuishuAdapter.setActivity(act);
        }
        BaseAdProvider huaweiAdapter = this.huaweiAdapter;
        if (huaweiAdapter != null) {
            huaweiAdapter.setActivity(act);
        }
        BaseAdProvider vivoAdapter = this.vivoAdapter;
        if (vivoAdapter != null) {
            vivoAdapter.setActivity(act);
        }
        BaseAdProvider youkeyingAdapter = this.youkeyingAdapter;
        if (youkeyingAdapter != null) {
            youkeyingAdapter.setActivity(act);
        }
    }

    /** 用给定配置更新 15 号广告位列表 / Update the site 15 ad list from the given config */
    public void updateAdList(int bookId, int chapterId, int adSite, int tacticsId, int siteCfgId, AdContentList src) {
        // Only site 15 is updated; any other adSite value is ignored.
        if (adSite == 15) {
            AdContentList adList = this.adListMap.get(adSite);
            if (adList == null) {
                return;
            }
            adList.setAdContentList(src.getAdContentList());
            adList.setDefaultAdContentList(src.getDefaultAdContentList());
            adList.set(bookId, chapterId, true);
            adList.setMode(src.getMode());
            adList.setFailThreshold(src.getFailThreshold());
            adList.setFailExpires(src.getFailExpires());
            adList.setRetryCount(src.getRetryCount());
            adList.setDisplayFlag(src.getDisplayFlag());
            adList.setEnableMatNotify(src.getEnableMatNotify());
            adList.setWay(src.getWay());
            adList.setTimes(src.getTimes());
            adList.setFirstShowPage(src.getFirstShowPage());
            adList.setIsMultiLevel(src.getIsMultiLevel());
            adList.setAdPosition(src.getAdPosition());
            adList.setShowDislike(src.getShowDislike());
            adList.setDislikeTime(src.getDislikeTime());
            adList.setConcurrency(src.getConcurrency());
            // These two values are set only here, and showReadEndAd copies them onto the ad.
            adList.siteCfgId = siteCfgId;
            adList.tacticsId = tacticsId;
            if (adSite == 1 && src.getConcurrency() == 1) {
                if (src.getIsMultiLevel() == 1) {
                    adList.setMode(4);
                } else {
                    adList.setMode(3);
                }
            }
        }
    }

    /** 保存当前广告引用 / Store current ad reference */
    public void setCurrentAd(CachedAd cachedAd) {
        this.currentAd = cachedAd;
    }

    /** 暂停开屏广告展示 / Pause splash ad display */
    public void pauseShowing() {
        // Stays in effect until resetState; until then showSplashAd returns early.
        this.isPaused = true;
    }

    /** 设置开屏广告回调，null 时清除 / Set the splash ad callback; null clears it */
    public void setSplashListener(AdCallback callback) {
        this.splashCallback = callback;
    }

    /** 设置开屏广告所在的 Activity / Set Activity hosting the splash ad */
    public void setSplashActivity(Activity activity) {
        // Must be set before showSplashAd can show anything; tryShowConcurrentAd and the splash
        // request reply also check this field.
        this.activity = activity;
    }

    /** 接收并发广告完成回调，模式 4 时尝试展示 / Receive concurrent ad finish callback and try to show it in mode 4 */
    public void onConcurrentAdFinished(CachedAd cachedAd) {
        // Only site 1 results are queued. In mode 4 a show is tried at once; in mode 3 the result
        // waits for showSplashAd's pollNext.
        if (cachedAd.content.getSiteId() != 1) {
            return;
        }
        this.concurrencyManager.add(cachedAd);
        if (this.splashList.getMode() == 4) {
            tryShowConcurrentAd();
        }
    }

    /** 更新推荐标志，启用时通知曝光管理器 / Update recommendation flag and notify the exposure manager when enabled */
    public void updateReadEndFlags(boolean hasAd, int siteId, int bookId) {
        // Sites other than 5 and 15 change no flag, but they still trigger loadAdCache when hasAd
        // is true.
        if (15 == siteId) {
            this.readEndRecomEnabled = hasAd;
        } else if (5 == siteId) {
            this.bannerRecomEnabled = hasAd;
        }
        if (hasAd) {
            AdExposureManager.getInstance().loadAdCache(siteId, bookId);
        }
    }

    /** 显示默认广告内容 / Show default ad content */
    public void showAdDefault(int adSite, AdContent adContent, String event, String logId, int modeId, int flowId,
            String options) {
        // immersive is false, so a loaded list plays the video.
        showAdInternal(adSite, adContent, event, logId, modeId, flowId, options, false);
    }

    /** 检查操作类广告内容状态是否有效 / Check whether an action-type ad content state is valid */
    public boolean checkActionAdState(int adSite) {
        // Only sites 24, 25, 30, 48 and 49 are checked; any other site returns false.
        if (adSite == 24) {
            return this.shelfAdList.checkActionAdContentState();
        } else if (adSite == 25) {
            return this.bottomPopupList.checkActionAdContentState();
        } else if (adSite == 30) {
            return this.exitAdList.checkActionAdContentState();
        } else if (adSite == 48) {
            return this.dialogAdList.checkActionAdContentState();
        } else if (adSite == 49) {
            return this.popupAdList.checkActionAdContentState();
        }
        return false;
    }

    /** 通用广告位的加载与视频展示 / Loading and video display for generic ad sites */
    public void showAdInternal(final int adSite, AdContent adContent, final String event,
            final String logId, final int modeId, final int flowId, final String options,
            final boolean immersive) {
        // An unknown site gets a list registered before the request, so the reply finds it in
        // adListMap.
        AdContentList adList = this.adListMap.get(adSite);
        if (adList == null) {
            adList = new AdContentList(adSite);
            this.adListMap.put(adSite, adList);
        }
        if (adList.isStatus()) {
            final AdContent ad;
            // immersive only loads config: the reply calls back here with ignorePos as immersive,
            // so a loaded list returns at this point without showing.
            if (immersive) {
                return;
            }
            ad = adList.getAdContent(adContent, event);
            if (ad == null) {
                // Sites 24, 25, 30 and 49 post a BooleanValue with code 1004 and false on EventBus
                // when nothing is picked; site 48 and other sites do not.
                boolean noOperation = adSite == 24 || adSite == 49 || adSite == 30 || adSite == 25;
                if (noOperation) {
                    EventBus.getDefault().post(new BooleanValue(1004, Boolean.FALSE));
                }
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            // modeId and flowId are stored as the ad's book and chapter IDs.
            ad.setBookId(modeId);
            ad.setChapterId(flowId);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            final AdContent finalContentBase = ad;
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.playVideo(finalContentBase, null, logId, 1, options, true);
                }
            });
            return;
        }
        // isReward is true and immersive goes as ignorePos; logId and options ride as plkId and
        // reqId and come back unchanged in the reply.
        requestAdListWithGroups(adSite, null, null, null, modeId, flowId, false, null, event, logId, options, true,
                immersive, -1);
    }

    /** 是否还有剩余展示次数 / Whether there are remaining show-times for this site */
    public boolean hasRemainingShowTimes(int adSite) {
        // 0 times means no limit. For example, times 3 after 3 shows gives false, and times 3
        // after 2 shows gives true.
        int times = getAdTimes(adSite);
        AdShowTimes adShowTimes = AppPrefs.getAdShowTimes(adSite);
        return times == 0 || adShowTimes.getTimes() < times;
    }

    /** 广告加载失败时调用，更新失败计数 / Call when ad load fails, update failure count */
    public void onAdLoadError(AdContent ad) {
        // Routed by the ad's own site ID; results for a site with no list are dropped.
        AdContentList list = this.adListMap.get(ad.getSiteId());
        if (list == null) {
            return;
        }
        list.loadError(ad);
    }

    /** 检查免广告服务广告状态是否有效 / Check whether free ad service ad state is valid */
    public boolean checkFreeAdState() {
        return this.freeAdList.checkActionAdContentState();
    }

    /** 广告加载成功时调用 / Call when ad load succeeds */
    public void onAdLoadSuccess(AdContent ad) {
        AdContentList list = this.adListMap.get(ad.getSiteId());
        if (list == null) {
            return;
        }
        list.loadSuccess(ad);
    }

    /** 是否可以展示免广告服务广告（剩余次数判断） / Whether free ad service ad can be shown (based on remaining times) */
    public boolean canShowFreeAd() {
        // Same test as hasRemainingShowTimes(14).
        int times = getAdTimes(14);
        AdShowTimes adShowTimes = AppPrefs.getAdShowTimes(14);
        return times == 0 || adShowTimes.getTimes() < times;
    }

    /** 展示原生广告 / Show native ad */
    public void showNativeAd(AdContent contentBase, final ViewGroup target) {
        // Site 2 hands the picked content and the target group to the adapter's loadAd on
        // appContext's UI thread.
        if (!this.nativeAdList.isStatus()) {
            requestAdListFallback(2, target, null, 0, 0, false, null, false, false, -1);
        } else {
            final AdContent ad = this.nativeAdList.getAdContent(contentBase);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(contentBase != null);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.loadAd(ad, target);
                }
            });
        }
    }

    /** 展示侧边栏广告 / Show sidebar ad */
    public void showSidebarAd(final AdContent contentBase, final ViewGroup group) {
        if (!this.sidebarList.isStatus()) {
            requestAdListFallback(11, group, null, 0, 0, false, null, false, false, -1);
        } else {
            final AdContent ad = this.sidebarList.getAdContent(contentBase);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(contentBase != null);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showBanner(ad, group);
                }
            });
        }
    }

    /** 指定站点是否启用了追踪事件通知 / Whether tracking event notification is enabled for the given site */
    public boolean isMatNotifyEnabled(int siteId) {
        // False unless the site has a list that is loaded and enables the notification.
        AdContentList list = this.adListMap.get(siteId);
        return list != null && list.isStatus() && list.isEnableMatNotify();
    }

    /** 展示兜底广告 / Show fallback ad */
    public void showFallbackAd(AdContent contentBase, final ViewGroup group) {
        if (!this.fallbackAdList.isStatus()) {
            requestAdListFallback(7, group, null, 0, 0, false, null, false, false, -1);
        } else {
            final AdContent ad = this.fallbackAdList.getAdContent(contentBase);
            if (ad == null) {
                // When no ad is picked, fallbackCallback hears noADConfig, if one was set through
                // showFallbackWithCallback.
                if (this.fallbackCallback != null) {
                    this.fallbackCallback.noADConfig();
                    return;
                }
                return;
            }
            ad.setNativeErrorFlag(contentBase != null);
            ad.refreshRequestId(this.appContext);
            // An appKey starting with "http" bypasses the adapters and goes to
            // AdManager.notifyRendered.
            if (ad.getAppKey().startsWith("http")) {
                AdManager.getInstance().notifyRendered(ad, group, null);
                return;
            }
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    adProvider.showSplash(ad, group);
                }
            });
        }
    }

    /** 展示兜底广告并绑定回调 / Show fallback ad with a callback */
    public void showFallbackWithCallback(AdContent contentBase, ViewGroup group, AdCallback cb) {
        // The callback stays set after this call and also serves later showFallbackAd calls and
        // site 7 no-config replies.
        this.fallbackCallback = cb;
        showFallbackAd(contentBase, group);
    }

    /** 展示 43 号广告位广告 / Show ad for site 43 */
    public void showTipAd(AdContent adContent, final ViewGroup group) {
        // Site 43 follows the single-container pattern: request when the list is not loaded,
        // otherwise pick and show on appContext's UI thread.
        if (!this.tipAdList.isStatus()) {
            requestAdListFallback(43, group, null, 0, 0, false, null, false, false, -1);
        } else {
            AdContent ad = this.tipAdList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider adProvider = getAdapter(ad.getCp(), ad.getAppKey());
            if (adProvider == null) {
                return;
            }
            final AdContent finalADResultData = ad;
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    // the providers have no format of their own for site 43: its left-image card is a native ad
                    adProvider.showNative(finalADResultData, group);
                }
            });
        }
    }

    /** 展示列表流广告 / Show list-flow ad */
    public void showListAd(AdContent adContent, final ViewGroup group) {
        // Site 38 renders through showFeed.
        if (!this.listAdList.isStatus()) {
            requestAdListFallback(38, group, null, 0, 0, false, null, false, false, -1);
        } else {
            AdContent ad = this.listAdList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            // List and info-flow ads take the list's dislike settings; the tip and native sites do
            // not.
            ad.showDislike = this.listAdList.getShowDislike();
            ad.dislikeTime = this.listAdList.getDislikeTime();
            final BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
            if (provider == null) {
                return;
            } else {
                ((Activity) this.appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        provider.showFeed(ad, group);
                    }
                });
            }
        }
    }

    /** 展示信息流广告 / Show info-flow ad */
    public void showInfoFlowAd(AdContent adContent, final ViewGroup group) {
        // Site 39 renders through showFloat, with the same dislike settings copied as for site 38.
        if (!this.infoFlowList.isStatus()) {
            requestAdListFallback(39, group, null, 0, 0, false, null, false, false, -1);
        } else {
            AdContent ad = this.infoFlowList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            ad.showDislike = this.infoFlowList.getShowDislike();
            ad.dislikeTime = this.infoFlowList.getDislikeTime();
            final BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
            if (provider == null) {
                return;
            }
            final AdContent finalContentBase = ad;
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    provider.showFloat(finalContentBase, group);
                }
            });
        }
    }

    /** 获取免广告服务广告间隔时长（分钟），默认 20 分钟 / Get free ad service interval in minutes, default 20 */
    public int getAdIntervalMinutes() {
        // getAdContentTime is divided by 60 with integer division; a result of 0 or less, or no
        // list at all, gives 20. For example, 1800 gives 30 and 50 gives 20.
        AdContentList list = this.adListMap.get(14);
        if (list != null) {
            int adContentTime = list.getAdContentTime() / 60;
            if (adContentTime > 0) {
                return adContentTime;
            }
            return 20;
        }
        return 20;
    }

    /** 展示原生信息流广告 / Show native feed ad */
    public void showFeedAd(AdContent adContent, final ViewGroup group) {
        if (!this.feedAdList.isStatus()) {
            requestAdListFallback(40, group, null, 0, 0, false, null, false, false, -1);
        } else {
            final AdContent ad = this.feedAdList.getAdContent(adContent);
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(adContent != null);
            ad.refreshRequestId(this.appContext);
            ad.showDislike = this.feedAdList.getShowDislike();
            ad.dislikeTime = this.feedAdList.getDislikeTime();
            final BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
            if (provider == null) {
                return;
            }
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    // the three-image card needs all of an ad's images: the providers' showVideo(ad, group)
                    // is their request for the whole image list
                    provider.showVideo(ad, group);
                }
            });
        }
    }

    /** 展示章节结尾（3 号广告位）广告 / Show chapter-tail ad (site 3) */
    public void showChapterTailAd(ViewGroup group, int bookId, int chapterNum, boolean isFirstScreen,
            ChapterAdsCfg chapterAdsCfg, AdContent adContent) {
        // Site 3 uses the same reader checks as the banner: cooldown, reset on a new book, and a
        // request when the list is not loaded and the chapter differs.
        if (isInAdCooldown()) {
            return;
        }
        if (this.chapterTailList.getBookId() != bookId) {
            resetAdList(3);
        }
        if (!this.chapterTailList.isStatus() && chapterNum != this.chapterTailList.getChapterId()) {
            requestAdListWithGroups(3, group, null, null, bookId, chapterNum, isFirstScreen, chapterAdsCfg, "", "", "",
                    false, false, -1);
            return;
        }
        int chapterDiff = chapterNum - bookId;
        if (!this.chapterTailList.showAd(isFirstScreen, chapterDiff, chapterAdsCfg)) {
            return;
        }
        // No recommendation decision is passed here, unlike sites 5 and 15.
        AdContent ad = this.chapterTailList.getAdContent(adContent);
        if (ad == null) {
            return;
        }
        ad.setBookId(bookId);
        ad.setNativeErrorFlag(adContent != null);
        ad.refreshRequestId(this.appContext);
        // Only showDislike is copied for site 3; dislikeTime, adPosition and way keep the ad's own
        // values.
        ad.showDislike = this.chapterTailList.getShowDislike();
        BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
        if (provider == null) {
            return;
        }
        // the providers have no format of their own for site 3: the chapter-end card is drawn like site 15's
        provider.showMixed(ad, group);
    }

    /** 获取 43 号广告位首次展示广告的页码 / Get first page to show the site 43 ad */
    public int getFirstShowPage() {
        return this.tipAdList.getFirstShowPage();
    }

    /** 展示开屏或备用广告（根据 siteId 区分） / Show splash or fallback ad based on siteId */
    public void showSplashOrBackup(AdContent contentBase, final ViewGroup group, int siteId) {
        AdContent ad;
        // Any siteId other than 31 reads the site 7 list straight away, with no status check and
        // no request. Site 31 requests when its list is not loaded, and the reply calls back here
        // with siteId 31.
        if (siteId != 31 || this.splashBackupList.isStatus()) {
            if (siteId == 31) {
                ad = this.splashBackupList.getAdContent(contentBase);
            } else {
                ad = this.fallbackAdList.getAdContent(contentBase);
            }
            if (ad == null) {
                return;
            }
            ad.setNativeErrorFlag(contentBase != null);
            ad.refreshRequestId(this.appContext);
            final BaseAdProvider provider = getAdapter(ad.getCp(), ad.getAppKey());
            if (provider == null) {
                return;
            }
            final AdContent finalContentBase = ad;
            ((Activity) this.appContext).runOnUiThread(new Runnable() {
                public void run() {
                    provider.showSplash(finalContentBase, group);
                }
            });
            return;
        }
        requestAdListFallback(siteId, group, null, 0, 0, false, null, false, false, -1);
    }

    /** 内部消息类，携带开屏广告展示所需参数 / Internal message class carrying splash ad show parameters */
    private static class AdMessage {
        /**
         * messageHandler reads these fields: content is the first splash ad, and container and
         * view are passed back to showSplashAd as the container and the bottom view.
         */
        AdContent content;
        ViewGroup container;
        View view;

        AdMessage(AdContent adContent, ViewGroup viewGroup, View view) {
            content = adContent;
            container = viewGroup;
            this.view = view;
        }
    }
}
