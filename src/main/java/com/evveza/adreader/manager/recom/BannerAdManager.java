/*
 * Serves recommended books one at a time for a reading-page slot and keeps per-book exposure
 * records, so each book stops after its show count. restoreAndFetch reloads two record maps from
 * disk, trims expired entries through AdExposureManager.removeExpired, and requests a slot config
 * from the server when no books are left. nextBook draws from the man list first and from the
 * recom list once the man list is empty. It records each exposure through onBookShown, which
 * removes books at their cap and moves a shared index, then refetches when both lists run dry.
 * saveRecordsAsync writes back only the maps marked as changed.
 */
package com.evveza.adreader.manager.recom;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.model.recom.AdSlotConfig;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.model.recom.CacheDayConfig;
import com.evveza.adreader.model.recom.ExposureRecord;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.CacheStorage;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;
import com.evveza.adreader.util.net.HttpClient;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 章节底部书籍推荐
 *
 */
public class BannerAdManager {

    private static BannerAdManager instance = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return instance;
    }

    private BannerAdManager() {}

    private boolean loading;
    /**
     * nextBook returns nothing while this is false. It is set by a forced fetchIfNeeded or by a
     * server response, and cleared by reset and restoreAndFetch.
     */
    private boolean hasLoaded;
    /**
     * Set when the server answers with empty data. fetchIfNeeded then returns at once until
     * saveRecordsAsync clears it.
     */
    private boolean noAdData;
    /**
     * Slot config from the last response with a positive slot id, or null after reset or before
     * any such response. Its lists shrink as books reach their cap.
     */
    private AdSlotConfig recomConfig;

    /**
     * Exposures of recom-list books (any loc other than 1), keyed by book id string and saved to
     * rbr.record.
     */
    private ConcurrentHashMap readRecords = new ConcurrentHashMap();
    /**
     * Exposures of man-list books (loc 1), keyed by book id string and saved to rbm.record.
     */
    private ConcurrentHashMap bannerRecords = new ConcurrentHashMap();
    // 曝光到第几个
    private int currentIndex = 0;
    /**
     * The book the current config was fetched for; 0 after reset.
     */
    private int bookId;


    /**
     * 显示的次数
     * loc 1 manConfig(自有书籍) 2 recomConfig(他有推荐)
     */
    private int getShowCount(int loc) {
        // Loc 1 reads manConfig and any other value reads recomConfig. Returns -1 when the config
        // or the matching list config is missing, which AdExposureManager.recordExposure treats as
        // no cap.
        if (loc == 1) {
            if (recomConfig != null) {
                if (recomConfig.manConfig != null) {
                    return recomConfig.manConfig.showCount;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } else {
            if (recomConfig != null) {
                if (recomConfig.recomConfig != null) {
                    return recomConfig.recomConfig.showCount;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Mark whether bannerRecords or readRecords changed since the last save, so saveRecordsAsync
     * writes only the files that need it.
     */
    private boolean cacheDirty;
    private boolean recordsDirty;


    public void restoreAndFetch(int loc, int bookId) {
        try {
            // Switching book drops the old slot config, but the records on disk are still
            // reloaded.
            if (this.bookId != bookId) {
                reset();
            }
            // Cleared here and set again by the forced fetchIfNeeded below, so nextBook returns
            // nothing during the reload.
            hasLoaded = false;
            this.bookId = bookId;
            try {
            // A file replaces the in-memory map only when it parses to a non-empty map; an empty
            // or absent file keeps what is already held. A read or parse error is printed, and the
            // steps below still run.
            String bannerRecord = CacheStorage.readFile("rbm.record");
            if (!TextUtils.isEmpty(bannerRecord)) {
                Gson gson = new Gson();
                HashMap map = gson.fromJson(bannerRecord, new TypeToken<HashMap<String, ExposureRecord>>() {
                }.getType());
                if (map.size() > 0) {
                    bannerRecords.clear();
                    bannerRecords.putAll(map);
                }
            }
            String readRecord = CacheStorage.readFile("rbr.record");
            if (!TextUtils.isEmpty(readRecord)) {
                Gson gson = new Gson();
                HashMap map = gson.fromJson(readRecord, new TypeToken<HashMap<String, ExposureRecord>>() {
                }.getType());
                if (map.size() > 0) {
                    readRecords.clear();
                    readRecords.putAll(map);
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Trimming uses getCacheDay, which falls back to the saved config or to 3 days when
            // the slot config has just been dropped.
            trimExpired();
            // force sets hasLoaded to true. After a book switch the config is null, so no books
            // remain and a fetch is queued unless noAdData is set.
            fetchIfNeeded(String.valueOf(bookId), loc, true);
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the record maps, currentIndex and noAdData as they are.
     */
    public void reset() {
        recomConfig = null;
        hasLoaded = false;
        bookId = 0;
    }

    public void saveRecordsAsync() {
        // Cleared on the calling thread, so the next fetchIfNeeded may request again after an
        // empty response.
        noAdData = false;
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                // Each flag is cleared before serializing, so an exposure recorded during the
                // write sets it again and is saved next time.
                if (cacheDirty) {
                    cacheDirty = false;
                    Gson gson = new Gson();
                    String record = gson.toJson(bannerRecords);
                    CacheStorage.writeFile(record, "rbm.record");
                }
                if (recordsDirty) {
                    recordsDirty = false;
                    Gson gson = new Gson();
                    String record = gson.toJson(readRecords);
                    CacheStorage.writeFile(record, "rbr.record");
                }
            }
        });
    }

    /**
     * Uses the server's slot config first, then the value loaded by AdExposureManager, then 3
     * days.
     */
    public int getCacheDay() {
        if (recomConfig == null) {
            //是否存在缓存
            CacheDayConfig cacheDayConfig = AdExposureManager.getInstance().getCacheDayConfig();
            if (cacheDayConfig != null) {
                return cacheDayConfig.readBannerCacheDay;
            }
            return 3; //默认3天
        } else {
            return recomConfig.cacheDay;
        }
    }

    public void fetchIfNeeded(String bookId, int loc, boolean force) {
        if (noAdData) {
            return;
        }
        if (force) {
            hasLoaded = true;
        }
        // A fetch is queued only once loading has been marked and both lists are empty. When
        // nextBook calls this with force false, it fires right after the last book is removed.
        if (hasLoaded && getRemainingCount() <= 0) {
            TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
                @Override
                public void run() {
                    try {
                        // Ignore ids are built on the worker thread, so they include exposures
                        // recorded up to the moment the task runs. Any exception is swallowed.
                        String ignoreIds = buildIgnoreIds();
                        fetchBannerBooks(bookId, ignoreIds, loc);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 过滤老数据
     */
    public void trimExpired() {
        // The same day count expires both maps.
        int cacheDay = getCacheDay();
        AdExposureManager.getInstance().removeExpired(bannerRecords, cacheDay);
        AdExposureManager.getInstance().removeExpired(readRecords, cacheDay);
    }

    /**
     *  被锁定用来统计book的曝光
     * @param bookId
     * @param loc
     */
    public synchronized void onBookShown(String bookId, int loc) {
        // Synchronized with nextBook on this instance. The recordExposure cap and the removal
        // check both use the list's showCount, so a book is removed on the same call that sets
        // maxShown.
        if (loc == 1) { //自营
            cacheDirty = true;
            AdExposureManager.getInstance().recordExposure(bannerRecords, bookId, getShowCount(loc));
            if (bannerRecords.containsKey(bookId)) {
                ExposureRecord exposureRecord = (ExposureRecord)bannerRecords.get(bookId);
                // Example with showCount 3 and list [A, B] at index 0: while A's count is below 3,
                // the index moves to 1. When A's count reaches 3, A is removed and index 0 now
                // points at B. Counts stay in the records across sessions until they expire, so a
                // book may be removed on its first show in a new session.
                if (exposureRecord.exposureCount >= recomConfig.manConfig.showCount) {
                    recomConfig.manConfig.bookList.remove(currentIndex);
                } else {
                    currentIndex ++;
                }
                // Wraps to 0 past the end, including when the removal emptied the list, so the
                // recom list is later read from its first book.
                if (currentIndex >= getManCount()) {
                    currentIndex = 0;
                }
            }
        } else {
            recordsDirty = true;
            AdExposureManager.getInstance().recordExposure(readRecords, bookId, getShowCount(loc));
            if (readRecords.containsKey(bookId)) {
                ExposureRecord exposureRecord = (ExposureRecord)readRecords.get(bookId);
                if (exposureRecord.exposureCount >= recomConfig.recomConfig.showCount) {
                    recomConfig.recomConfig.bookList.remove(currentIndex);
                } else {
                    currentIndex ++;
                }
                // Same wrap, measured against the recom list's size.
                if (currentIndex >= getRecomCount()) {
                    currentIndex = 0;
                }
            }
        }
    }

    /**
     * Sum of both list sizes, or 0 with no config.
     */
    public int getRemainingCount() {
        if (recomConfig != null) {
            return getManCount() + getRecomCount();
        } else {
            return 0;
        }
    }

    /**
     * Returns null until a config exists and loading has been marked. The man list is served
     * first, and the recom list is read only once getManCount is 0. The returned item is the
     * list's own object, changed in place with source (1 or 2) and with the slot id as
     * yytsConfigId.
     */
    public synchronized BookItem nextBook(String bookId, int loc) {
        if (recomConfig != null && hasLoaded) {
            BookItem book = getCurrentManBook();
            if (book == null) {
                book = getCurrentRecomBook();
                if (book != null) {
                    book.source = 2;
                    onBookShown(String.valueOf(book.bookId), 2);
                }
            } else {
                book.source = 1;
                onBookShown(String.valueOf(book.bookId), 1);
            }
            if (book != null) {
                book.yytsConfigId = String.valueOf(recomConfig.slotId);
            }
            // Runs after the exposure is recorded, so emptying the slot triggers a refetch while
            // the chosen book is still returned.
            fetchIfNeeded(bookId, loc, false);
            return book;
        } else {
            return null;
        }
    }

    /**
     * Uses the shared currentIndex and relies on onBookShown keeping it below the list size.
     */
    private BookItem getCurrentManBook() {
        if (getManCount() <= 0) {
            return null;
        }
        return recomConfig.manConfig.bookList.get(currentIndex);
    }
    private BookItem getCurrentRecomBook() {
        if (getRecomCount() <= 0) {
            return null;
        }
        return recomConfig.recomConfig.bookList.get(currentIndex);
    }


    /**
     * A null config, a null list config, or a null or empty list all count as 0.
     */
    public int getManCount() {
        if (recomConfig == null) {
            return 0;
        }
        if (recomConfig.manConfig == null) {
            return 0;
        }
        if (recomConfig.manConfig.bookList == null || recomConfig.manConfig.bookList.size() == 0) {
            return 0;
        }
        return recomConfig.manConfig.bookList.size();
    }

    /**
     * Same rules as getManCount, applied to the recom list.
     */
    public int getRecomCount() {
        if (recomConfig == null) {
            return 0;
        }
        if (recomConfig.recomConfig == null) {
            return 0;
        }
        if (recomConfig.recomConfig.bookList == null || recomConfig.recomConfig.bookList.size() == 0) {
            return 0;
        }
        return recomConfig.recomConfig.bookList.size();
    }
    /**
     * Joins capped ids from both record maps, then the shelf ids. With capped ids 7, 12 and 30 and
     * shelf ids "5,9", the result is "7,12,30,5,9"; with no shelf ids it ends in a comma.
     */
    private String buildIgnoreIds() {
        StringBuffer bookIds = new StringBuffer();

        String maxShownBookIds = null;
        String readShownBookIds = null;
        if (bannerRecords != null) {
            maxShownBookIds = AdExposureManager.getInstance().getMaxShownBookIds(bannerRecords);
        }
        if (readRecords != null) {
            readShownBookIds = AdExposureManager.getInstance().getMaxShownBookIds(readRecords);
        }
        if (!TextUtils.isEmpty(maxShownBookIds)) {
            bookIds.append(maxShownBookIds).append(",");
        }
        if (!TextUtils.isEmpty(readShownBookIds)) {
            bookIds.append(readShownBookIds).append(",");
        }
        String shelfIds = BookShelfManager.getInstance().getBookIdsString();
        if (!TextUtils.isEmpty(shelfIds)) {
            bookIds.append(shelfIds);
        }
        return bookIds.toString();
    }

    /**
     * 获取阅读页底部图书
     * @param ignoreIds 忽略的书籍
     */
    private void fetchBannerBooks(String bookId, String ignoreIds, int pageSource) {
        //防止并发
        HttpClient.getInstance().cancelByTag("read_banner_book");
        // Sent as form fields, with pageSource going out as siteId.
        HashMap<String, String> adParam = new HashMap<String, String>() {
            {
                put("ignoreIds", ignoreIds);
                put("bookId", bookId);
                put("siteId", String.valueOf(pageSource));
            }
        };
        String adUrl= ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.readPageRecom, adParam);
        ApiEngine.postFormASyncWithTag("read_banner_book", adUrl, adParam, new ApiListener() {
            // A failure leaves noAdData and hasLoaded unchanged, so a later fetchIfNeeded with
            // empty lists tries again.
            @Override
            public void onFailure(int code, String msg) {
                loading = false;
            }

            @Override
            public void onResponse(ApiResponse response) {
                loading = false;
                // With non-empty data, a config with a positive slot id replaces the current one
                // and restarts at index 0. Its cacheDay is also pushed into AdExposureManager's
                // held config. hasLoaded is set even when the slot id is 0 or conversion fails,
                // which leaves the old config in place.
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                    AdSlotConfig config = AppHelper.convertObject(response.getData(), AdSlotConfig.class);
                    if (config != null) {
                        if (config.slotId > 0) { //有广告
                            recomConfig = config;
                            currentIndex = 0;
                            AdExposureManager.getInstance().updateCacheDay(pageSource, recomConfig.cacheDay);
                        }
                    }
                    hasLoaded = true;
                } else {
                    noAdData = true;
                }

            }
        }, true);
    }


}
