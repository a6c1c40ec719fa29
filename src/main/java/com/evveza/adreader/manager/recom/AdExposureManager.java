/*
 * Tracks per-book exposure counts in maps the caller passes in, expires them by age, lists capped
 * book ids, and sends reading-page show and click events to BiLogManager. It also loads the saved
 * per-slot day config on a background task, then hands control to the banner, screen or
 * chapter-end manager chosen by page source. Save and reset calls are passed on to those three
 * managers. The config field stays null until that load succeeds, so updateCacheDay and
 * BannerAdManager.getCacheDay use their fallbacks until loadAdCache has run. Page sources 5, 15
 * and 3 map to loc 1, 2 and 3 wherever they appear.
 */
package com.evveza.adreader.manager.recom;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.model.recom.CacheDayConfig;
import com.evveza.adreader.model.recom.ExposureRecord;
import com.evveza.adreader.util.cache.CacheStorage;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance is created when the class loads; callers reach it through getInstance.
 */
public class AdExposureManager {
    private static AdExposureManager instance = new AdExposureManager();

    public static AdExposureManager getInstance() {
        return instance;
    }

    public AdExposureManager() {
    }

    /**
     * 统计bookid曝光次数
     * @param bookId
     * maxCount 曝光总次数
     */
    public void recordExposure(ConcurrentHashMap expMap, String bookId, int maxCount) {
        ExposureRecord exposureRecord;
        // A repeated book id increments the stored record in place; a new id starts at a count of
        // 1.
        if (expMap.containsKey(bookId)) {
            exposureRecord = (ExposureRecord) expMap.get(bookId);
            exposureRecord.exposureCount++;
        } else {
            exposureRecord = new ExposureRecord();
            exposureRecord.bookId = bookId;
            exposureRecord.exposureCount = 1;
        }
        // A maxCount of 0 or below never caps. BannerAdManager.getShowCount returns -1 when no
        // config exists, which lands here. Once maxShown is set, this method never clears it, so
        // the record stays capped until removeExpired drops it.
        if (maxCount > 0) {
            if (exposureRecord.exposureCount >= maxCount) {
                exposureRecord.maxShown = true;
            }
        }
        // With maxCount 3, the first two calls refresh lastExposureTime. The third call sets
        // maxShown and leaves the time at the second call's value.
        if (!exposureRecord.maxShown) {
            exposureRecord.lastExposureTime = System.currentTimeMillis();
        }
        expMap.put(bookId, exposureRecord);
    }

    /**
     * 阅读页广告上报
     */
    public void reportReadBanner(int pageSource, int at, boolean isAd, String eventKey, HashMap params) {
        // Only page sources 5, 15 and 3 set loc; any other value sends params without it. The
        // caller's map is changed in place and must not be null.
        if (pageSource == 5) {
            params.put("loc", "1");
        } else if (pageSource == 15) {
            params.put("loc", "2");
        } else if (pageSource == 3) {
            params.put("loc", "3");
        }
        String eventId = "12-28-7";
        // The action is "click" when isAd is true and "show" otherwise. at and eventKey pass
        // through to generateDataFromMap unchanged.
        BiLogManager.getInstance().saveEvent(eventId, isAd ? "click" : "show", BiLogManager.getInstance().generateDataFromMap(at, eventKey, params));
    }

    public void reportReadPage(int pageSource, int at, boolean isAd, String eventKey, HashMap params) {
        // Each page source picks its own event id. A source other than 5, 15 or 3 leaves the id
        // empty and still saves the event.
        String eventId = "";
        if (pageSource == 5) {
            eventId = "12-28-9";
            params.put("loc", "1");
        } else if (pageSource == 15) {
            eventId = "12-28-8";
            params.put("loc", "2");
        } else if (pageSource == 3) {
            eventId = "12-28-10";
            params.put("loc", "3");
        }
        BiLogManager.getInstance().saveEvent(eventId, isAd ? "click" : "show", BiLogManager.getInstance().generateDataFromMap(at, eventKey, params));
    }

    /**
     * 清除过期广告
     */
    public void removeExpired(ConcurrentHashMap expMap, int cacheDay) {
        long currentTS = System.currentTimeMillis();
        // The 24L literal makes the product a long, so large day counts do not overflow int. For
        // example, cacheDay 3 gives 259,200,000 ms, and 0 removes every entry stamped at or before
        // now.
        long milsecond = cacheDay * 24L * 60 * 60 * 1000;
        // Removal goes through the iterator, which a ConcurrentHashMap supports while iterating.
        // Every value must be an ExposureRecord, or the cast throws.
        Iterator<Map.Entry<String, Object>> iterator = expMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            entry.getKey().toString();
            ExposureRecord value = (ExposureRecord) entry.getValue();
            // Capped records keep the time of their last uncapped exposure, so they expire
            // cacheDay days after that.
            if (currentTS - value.lastExposureTime >= milsecond) {
                iterator.remove();
            }
        }
    }


    /**
     * Null until loadAdCache's task parses yytsc.record; only that task assigns it.
     */
    private CacheDayConfig cacheDayConfig;

    public CacheDayConfig getCacheDayConfig() {
        return cacheDayConfig;
    }

    /**
     * Joins the keys of records with maxShown set, separated by commas, in the map's iteration
     * order. For capped ids 7 and 12 the result is "7,12"; an empty map or one with no capped
     * records yields an empty string.
     */
    public String getMaxShownBookIds(ConcurrentHashMap expMap) {
        StringBuffer bookIds = new StringBuffer();
        Iterator<Map.Entry<String, Object>> iterator = expMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey().toString();
            ExposureRecord value = (ExposureRecord) entry.getValue();
            if (value.maxShown) {
                bookIds.append(key).append(",");
            }
        }
        String ids = "";
        // Strips the trailing comma left by the loop.
        if (bookIds.length() > 0) {
            ids = bookIds.toString().substring(0, bookIds.length() - 1);
        }
        return ids;
    }

    /**
     * Every value is a string, and is_in_shelf becomes "1" or "0". The keys, including soure and
     * congid, are sent exactly as written.
     */
    public HashMap buildBookParams(int style, int cbook, BookItem bookItem) {
        HashMap params = new HashMap();
        params.put("style", style + "");
        params.put("cbook", cbook + "");
        params.put("type", bookItem.type + "");
        params.put("tid", bookItem.feedId);
        params.put("bid", bookItem.bookId + "");
        params.put("soure", bookItem.source + "");
        params.put("congid", bookItem.yytsConfigId);
        params.put("is_in_shelf", bookItem.isInShelf ? "1" : "0");
        return params;
    }

    public void reportRecomShow(int style, int cbook, BookItem bookItem, int pageSource, String at) {
        // Builds the same fields as buildBookParams, minus bid and is_in_shelf.
        HashMap params = new HashMap();
        params.put("style", style + "");
        params.put("cbook", cbook + "");
        params.put("type", bookItem.type + "");
        params.put("tid", bookItem.feedId);
        params.put("soure", bookItem.source + "");
        params.put("congid", bookItem.yytsConfigId);
        String eventId = "";
        // Only page sources 15 and 3 get an event id and loc; source 5 sends an empty id.
        if (pageSource == 15) {
            eventId = "12-28-5";
            params.put("loc", "2");
        } else if (pageSource == 3) {//章节结束页
            eventId = "12-28-6";
            params.put("loc", "3");
        }
        // Here at goes in the position the other report methods use for eventKey, and 0 takes the
        // first position.
        BiLogManager.getInstance().saveEvent(eventId, "show", BiLogManager.getInstance().generateDataFromMap(0, at, params));
    }

    public int getBannerCacheDay() {
        return ChapterRecomManager.getInstance().getPrimaryType();
    }
    public int getScreenCacheDay() {
        return ChapterRecomManager.getInstance().getSecondaryType();
    }

    /**
     * Set by loadAdCache on the calling thread; refreshIfStale compares the current time against
     * it.
     */
    private long lastClearTime;

    public void loadAdCache(int pageSource, int bookId) {
        // The time is stamped before the task is queued, so a refreshIfStale call right after
        // loading does not reset the managers mid-load.
        lastClearTime = System.currentTimeMillis();
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.HIGH) {
            @Override
            public void run() {
                //先读出广告管理器缓存天数
                if (cacheDayConfig == null) {
                    // The file is read only while no config is held, so after one successful parse
                    // later loads skip the disk. Text with extra characters around the JSON is cut
                    // from the first { to the last }. Text with no braces makes substring throw;
                    // that, or a parse failure, leaves the config null.
                    try {
                        String cacheDayString = CacheStorage.readFile("yytsc.record");
                        if (!TextUtils.isEmpty(cacheDayString)) {
                            try {
                                if (!(cacheDayString.startsWith("{") && cacheDayString.endsWith("}"))) {
                                    cacheDayString = cacheDayString.substring(cacheDayString.indexOf("{"), cacheDayString.lastIndexOf("}") + 1);
                                }
                                Gson gson = new Gson();
                                CacheDayConfig config = gson.fromJson(cacheDayString, CacheDayConfig.class);
                                if (config != null) {
                                    cacheDayConfig = config;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Reading the config first lets BannerAdManager.getCacheDay use it when it trims
                // records. Any page source other than 5, 15 or 3 loads nothing.
                if (pageSource == 5) {
                    BannerAdManager.getInstance().restoreAndFetch(pageSource, bookId);
                } else if (pageSource == 15) {
                    ScreenRecomManager.getInstance().load(pageSource, bookId);
                } else if (pageSource == 3) {
                    ChapterRecomManager.getInstance().load(pageSource, bookId);
                }
            }

        });
    }

    /**
     * True when the banner manager holds at least one book in either of its lists.
     */
    public boolean hasBannerAds() {
        return BannerAdManager.getInstance().getRemainingCount() > 0;
    }

    public boolean hasScreenAds() {
        return ChapterRecomManager.getInstance().getAvailableCount() > 0;
    }

    public boolean hasChapterEndAds() {
        return ScreenRecomManager.getInstance().getAvailableCount() > 0;
    }

    /**
     * 重新获取数据
     */
    public void refreshIfStale() {
        // Within 5000 ms of the last loadAdCache nothing happens. After that, all three managers
        // are reset; for BannerAdManager this drops the slot config, so its next fetchIfNeeded
        // finds no books and requests new ones.
        if (System.currentTimeMillis() - lastClearTime > 5000) {
            BannerAdManager.getInstance().reset();
            ChapterRecomManager.getInstance().reset();
            ScreenRecomManager.getInstance().reset();
        }
    }

    public void updateCacheDay(int pageSource, int cacheDay) {
        CacheDayConfig cacheConfig = getCacheDayConfig();
        // Before the config file has loaded, this does nothing. Changes stay in memory only;
        // BannerAdManager.getCacheDay reads readBannerCacheDay from here only while it has no slot
        // config of its own.
        if (cacheConfig == null) {
            return;
        }
        if (pageSource == 5) { //覆盖缓存banner
            cacheConfig.readBannerCacheDay = cacheDay;
        } else if (pageSource == 15) {
            cacheConfig.readScreenCacheDay = cacheDay;
        } else if (pageSource == 3) {
            cacheConfig.readChapterEndDay = cacheDay;
        }
    }

    /**
     * The config task reads the managers' values when it runs, not when this method is called.
     * Banner records are also saved on the executor, while the other two managers' saves are
     * called directly afterwards.
     */
    public synchronized void saveConfigAsync() {
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                // A new object is built, so the values written come from the three managers'
                // getters rather than from the held config.
                CacheDayConfig cacheDayConfig = new CacheDayConfig();
                cacheDayConfig.readBannerCacheDay = BannerAdManager.getInstance().getCacheDay();
                cacheDayConfig.readScreenCacheDay = ScreenRecomManager.getInstance().getRecomCount();
                cacheDayConfig.readChapterEndDay = ChapterRecomManager.getInstance().getRecomCount();
                Gson gson = new Gson();
                String cacheDayString = gson.toJson(cacheDayConfig);
                CacheStorage.writeFile(cacheDayString, "yytsc.record");
            }
        });

        BannerAdManager.getInstance().saveRecordsAsync();
        ChapterRecomManager.getInstance().saveRecords();
        ScreenRecomManager.getInstance().saveRecords();
    }

}
