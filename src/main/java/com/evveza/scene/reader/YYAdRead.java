/*
 * Reader ad scene with id 3 that loads per-book ad data and spreads it across many ad stores and
 * helpers. attach and onEnter both start the same fetch through fetchBookData and also send a
 * separate request through the one-argument fetchAd. The fetched response is passed to the
 * ReadAdCallback, which is held by a weak reference. attach also registers for lifecycle events,
 * so onDestroy later clears the rules and preferences and zeroes the book and chapter ids. The ad
 * style is kept in a static field shared by all instances.
 */
package com.evveza.scene.reader;

import android.app.Activity;

import app.module.ad.base.track.AdTracker;
import app.module.ad.base.slot.AdInstance;
import app.module.ad.base.slot.AdManager;
import app.module.ad.data.AdDataStore;
import app.module.ad.scene.config.AdRecordManager;
import app.module.ad.scene.config.AdResponseHandler;
import app.module.ad.scene.show.control.AdReadManager;
import app.module.ad.scene.show.control.AdSessionManager;
import app.module.ad.scene.view.card.AdCardView;
import app.module.ad.store.AppConfigStore;
import app.module.ad.store.PreferenceManager;
import app.module.ad.store.progress.ReadProgressManager;
import app.module.ad.store.stats.StatsManager;
import app.module.system.SystemConfig;
import app.module.read.model.NetworkMetrics;
import app.module.read.model.config.AdConfig;
import app.module.read.model.config.AdItem;
import app.module.read.model.config.AdListHolder;
import app.module.read.model.config.AdStyleConfig;
import app.module.read.helper.AdCache;
import app.module.read.helper.AdDisplayHelper;
import app.module.read.helper.AdSplashHelper;
import app.module.read.helper.settings.AdSettingsHelper;
import app.module.read.request.AdRequestHelper;
import app.module.read.request.ReadAdCallback;
import app.module.read.request.UrlHelper;
import app.module.engine.AdEngine;
import app.module.scene.load.task.entry.SceneLoader;
import app.module.scene.reader.cache.ReaderCleaner;

import com.evveza.common.http.base.NewApiListener;
import com.evveza.scene.base.AdVirtualScene;

import java.lang.ref.WeakReference;
import java.util.List;

public class YYAdRead extends AdVirtualScene implements UrlHelper {

    public int bookId;
    public int chapterId;
    /**
     * Held weakly so the scene does not keep the caller alive; the notify methods skip silently
     * once it is collected or was never set.
     */
    public WeakReference<ReadAdCallback> callbackRef;
    public AdConfig config;
    /**
     * Static, so setAdStyle on any instance changes isAdStyleOne for all of them.
     */
    public static int adStyle;
    /**
     * Changed only by applyConfig, and kept at its previous value when the style config is null.
     */
    public boolean enabled = false;

    public YYAdRead() {
        super(3);
    }

    /**
     * Passes the response to the weakly held callback; does nothing if setCallback was never
     * called or the callback has been collected.
     */
    private void notifyShow(NetworkMetrics metrics) {
        if (callbackRef != null) {
            ReadAdCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(metrics);
            }
        }
    }

    /**
     * Same delivery as notifyShow, used on the onEnter path.
     */
    private void notifyResume(NetworkMetrics metrics) {
        if (callbackRef != null) {
            ReadAdCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(metrics);
            }
        }
    }

    /**
     * isNotify is true from attach and false from onEnter, and only decides whether preferences
     * are refreshed after the user config is saved. The callback runs last, after every store has
     * been updated, so it sees the new state.
     */
    private void fetchBookData(int bookId, ReadAdCallback callback, boolean isNotify) {

        fetchAd(bookId, new NewApiListener<NetworkMetrics>() {
            @Override
            public void onSuccess(NetworkMetrics response) {
                // A null response returns without updating any store or calling the callback;
                // failures are likewise ignored.
                if (response == null) {
                    return;
                }

                AppConfigStore.getInstance().saveConfig(response.userConfig);
                if (isNotify) {
                    PreferenceManager.getInstance().refresh();
                }
                AdCache.save(response.bookInfo);
                SystemConfig.apply(response.systemConfig);
                AdSettingsHelper.setBanner(response.bannerConfig);
                AdDisplayHelper.setDisplayRule(response.displayRule);
                AdDisplayHelper.setDisplayTime(response.displayTime);
                AdSplashHelper.setSplash(response.splashConfig);
                setConfig(response.adConfig);
                setAdStyle(response.adStyle);
                // Slots 75 and 80 receive data only when they currently hold an AdCardView;
                // otherwise that data is dropped.
                AdInstance ad75 = AdManager.getInstance().getAd(75);
                if (ad75 instanceof AdCardView) {
                    ((AdCardView) ad75).setAdData(response.adDataPrimary);
                }
                AdInstance ad80 = AdManager.getInstance().getAd(80);
                if (ad80 instanceof AdCardView) {
                    ((AdCardView) ad80).setAdData(response.adDataSecondary);
                }
                AdResponseHandler.getInstance().handle(response);
                AdRecordManager.getInstance().save(response.adRecords);
                AdSettingsHelper.setFloat(response.floatConfig);
                AdSettingsHelper.setNotice(response.noticeConfig);
                applyConfig(response.styleConfig);
                StatsManager.getInstance().report(response.statsData);
                List<AdItem> items = response.items;
                // The list is wrapped in a new holder before saving; a null list is stored inside
                // the holder as is.
                AdListHolder listHolder = new AdListHolder();
                listHolder.items = items;
                AdDataStore.saveAdList(listHolder);
                AdSettingsHelper.setPopup(response.popupConfig);
                AdSettingsHelper.setRules(response.rules);

                callback.onResult(response);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        // These run as soon as fetchAd returns, whether or not the response has been delivered
        // yet.
        AdEngine.getInstance().getHandler().cancel();
        ReadProgressManager.getInstance().reset();
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void applyConfig(AdStyleConfig styleConfig) {
        if (styleConfig != null) {
            // Style 2 enables; any other style in a non-null config disables.
            enabled = styleConfig.style == 2;
        }
    }

    public AdConfig getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAdStyleOne() {
        return adStyle == 1;
    }

    public void release() {
        ReaderCleaner.clear();
        AdSessionManager.getInstance().release();
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setAdStyle(int adStyle) {
        YYAdRead.adStyle = adStyle;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    // Progress is the difference between the two values, never below zero.
    public void updateProgress(int bookId, int chapterId) {
        // For example, bookId 10 and chapterId 25 give 15, while chapterId 5 gives -5, which is
        // clamped to 0. The parameters shadow the fields, which are not read here.
        int chpk = chapterId - bookId;
        int finalChpk = 0;
        if (chpk > 0) {
            finalChpk = chpk;
        }
        // The same clamped value is pushed to both managers.
        AdReadManager.getInstance().setProgress(finalChpk);
        ReadProgressManager.getInstance().setProgress(finalChpk);
    }

    public void setCallback(ReadAdCallback callback) {
        // Each call replaces the previous reference.
        callbackRef = new WeakReference<>(callback);
    }

    public void onHide() {
    }

    @Override
    public void fetchAd(int bookId) {
        AdRequestHelper.sendRequest(this, bookId);
    }

    @Override
    public void fetchAd(int bookId, NewApiListener listener) {
        // fetchBookData uses this listener overload; the one-argument overload sends the request
        // without a listener.
        AdRequestHelper.sendRequest(this, bookId, listener);
    }

    @Override
    public void attach(Activity activity) {
        // Registers lifecycle observation first, so the onDestroy override below runs when the
        // activity is destroyed.
        super.attach(activity);

        // Issues two requests for the same book: one whose response fills the stores and notifies
        // the callback, and one through the one-argument fetchAd.
        fetchBookData(bookId, this::notifyShow, true);
        fetchAd(bookId);
        new SceneLoader().load(activity);
        AdTracker.getInstance().track(87, 87, null);
    }

    @Override
    public void onDestroy() {
        // super removes the lifecycle observer before the scene state is cleared.
        super.onDestroy();
        AdSettingsHelper.setRules(null);
        PreferenceManager.getInstance().clear();
        // With the id reset to 0, a later attach fetches for bookId 0 unless setBookId is called
        // first.
        setBookId(0);
        setChapterId(0);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Same fetch as attach but without refreshing preferences, attaching to a lifecycle or
        // running the SceneLoader.
        fetchBookData(bookId, this::notifyResume, false);
        fetchAd(bookId);
        AdTracker.getInstance().track(87, 87, null);
    }
}
