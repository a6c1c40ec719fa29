/*
 * Serves recommended books for one screen slot from a server config (AdSlotConfig) holding a main
 * list, manConfig, and a fallback list, recomConfig. load restores per-book exposure counts from
 * rsm.record and rsr.record, prunes them and calls prefetch. fillItems then takes one book when
 * the list's style is 1, or else three books of one type, and counts each through markShown, which
 * removes a book once its count reaches showCount. Both lists share one cursor; saveRecords writes
 * changed counts in the background, and prefetch requests a new config once neither list can fill
 * a group.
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
import com.evveza.adreader.model.recom.ManConfig;
import com.evveza.adreader.model.recom.RecomConfig;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.CacheStorage;
import com.evveza.adreader.util.net.HttpClient;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenRecomManager {
    /**
     * Exposure records of recomConfig books, keyed by book id string; restored from rsr.record and
     * written back by saveRecords.
     */
    private ConcurrentHashMap secondaryRecords;
    /**
     * Exposure records of manConfig books, keyed by book id string; stored in rsm.record.
     */
    private ConcurrentHashMap primaryRecords;
    /**
     * Current server config. It is null until a response with slotId above 0 arrives, and again
     * after reset; markShown needs it set.
     */
    private AdSlotConfig data;
    private static ScreenRecomManager instance;
    private boolean primaryDirty;
    private boolean secondaryDirty;
    /**
     * Set by an empty response; blocks prefetch until saveRecords clears it.
     */
    private boolean noData;
    /**
     * fillItems returns -1 while this is false; a non-empty response or prefetch with clearCache
     * sets it.
     */
    private boolean loaded;
    private boolean loading;
    /**
     * Index of the next book to serve, shared by both lists and reset to 0 for each accepted
     * config.
     */
    private int cursor;
    private int bookId;

    private ScreenRecomManager() {
        this.secondaryRecords = new ConcurrentHashMap();
        this.primaryRecords = new ConcurrentHashMap();
    }

    /**
     * Returns showCount of manConfig for source 1, otherwise of recomConfig, or -1 with no config;
     * it is passed to recordExposure.
     */
    private int getGroupLimit(int source) {
        if (source == 1) {
            if (this.data != null) {
                final ManConfig manConfig = this.data.manConfig;
                if (manConfig != null) {
                    return manConfig.showCount;
                }
            }
        }
        else {
            if (this.data != null) {
                final RecomConfig recomConfig = this.data.recomConfig;
                if (recomConfig != null) {
                    return recomConfig.showCount;
                }
            }
        }
        return -1;
    }

    /**
     * Joins, with commas, the ids getMaxShownBookIds picks from both maps and the shelf's book
     * ids, for the ignoreIds field; an empty shelf leaves a trailing comma.
     */
    private String buildIgnoreIds() {
        StringBuffer ids = new StringBuffer();
        String primaryIds = null;
        String reIds = null;
        if (this.primaryRecords != null) {
            primaryIds = AdExposureManager.getInstance().getMaxShownBookIds(this.primaryRecords);
        }
        if (this.secondaryRecords != null) {
            reIds = AdExposureManager.getInstance().getMaxShownBookIds(this.secondaryRecords);
        }
        if (!TextUtils.isEmpty(primaryIds)) {
            ids.append(primaryIds);
            ids.append(",");
        }
        if (!TextUtils.isEmpty(reIds)) {
            ids.append(reIds);
            ids.append(",");
        }
        final String shelfIds = BookShelfManager.getInstance().getBookIdsString();
        if (!TextUtils.isEmpty(shelfIds)) {
            ids.append(shelfIds);
        }
        return ids.toString();
    }

    /**
     * Returns the one instance built by the static initializer.
     */
    public static ScreenRecomManager getInstance() {
        return ScreenRecomManager.instance;
    }

    // Fills one book (style 1) or three books of one type from the main list starting at the cursor;
    // returns the style, or -1 when there are not enough books.
    private int fillPrimaryItems(BookItem[] list) {
        int currentType = -1;
        if (this.getPrimaryCount() <= 0) {
            return -1;
        }
        int k;
        // Style 1 takes one book; any other style takes three.
        if (this.data.manConfig.style == 1) {
            k = 1;
        }
        else {
            k = 3;
        }
        // Wraps to 0 when the list holds k books but fewer remain after the cursor. For example,
        // with 4 books, cursor 3 and k 3, the cursor becomes 0 and books 0 to 2 are taken.
        if (this.getPrimaryCount() - this.cursor < k) {
            if (this.getPrimaryCount() < k) {
                return -1;
            }
            this.cursor = 0;
        }
        // After the wrap at least k books follow the cursor, so end equals k.
        final int end = Math.min(this.getPrimaryCount() - this.cursor, k);
        if (end <= 0) {
            return -1;
        }
        // Stops at the first book whose type differs from the first, leaving later slots null;
        // taken books are tagged with the slot id and source 1.
        for (int i = 0; i < end; ++i) {
            final BookItem item = this.data.manConfig.bookList.get(this.cursor + i);
            if (i == 0) {
                currentType = item.type;
            }
            if (item.type != currentType) {
                break;
            }
            item.yytsConfigId = String.valueOf(this.data.slotId);
            item.source = 1;
            list[i] = item;
        }
        // Returns the style even when fewer books than k were taken.
        return this.data.manConfig.style;
    }

    // Same as fillPrimaryItems, for the recommended list
    private int fillSecondaryItems(BookItem[] list) {
        int currentType = -1;
        if (this.getSecondaryCount() <= 0) {
            return -1;
        }
        // Same steps as fillPrimaryItems on recomConfig, tagging the books with source 2.
        final int k = (this.data.recomConfig.style == 1) ? 1 : 3;
        if (this.getSecondaryCount() - this.cursor < k) {
            if (this.getSecondaryCount() < k) {
                return -1;
            }
            this.cursor = 0;
        }
        final int end = Math.min(this.getSecondaryCount() - this.cursor, k);
        if (end <= 0) {
            return -1;
        }
        for (int i = 0; i < end; ++i) {
            final BookItem item = this.data.recomConfig.bookList.get(this.cursor + i);
            if (i == 0) {
                currentType = item.type;
            }
            if (item.type != currentType) {
                break;
            }
            item.yytsConfigId = String.valueOf(this.data.slotId);
            item.source = 2;
            list[i] = item;
        }
        return this.data.recomConfig.style;
    }

    public void load(final int siteId, final int bookId) {
        // An exception while reading the cached records, such as from malformed JSON, skips the
        // rest of that reading and is dropped; persistCount and prefetch still run.
        if (this.bookId != bookId) {
            // Opening another book drops the config so that prefetch fetches anew; records and the
            // cursor are kept.
            this.reset();
        }
        this.loaded = false;
        this.bookId = bookId;
        try {
        String json = CacheStorage.readFile("rsm.record");
        if (!TextUtils.isEmpty(json)) {
            final HashMap<String, ExposureRecord> savedPrimary = new Gson().fromJson(json, new TypeToken<HashMap<String, ExposureRecord>>() {
            }.getType());
            // An empty saved map leaves the records in memory as they are.
            if (savedPrimary.size() > 0) {
                this.primaryRecords.clear();
                this.primaryRecords.putAll(savedPrimary);
            }
        }
        json = CacheStorage.readFile("rsr.record");
        if (!TextUtils.isEmpty(json)) {
            final HashMap<String, ExposureRecord> savedSecondary = new Gson().fromJson(json, new TypeToken<HashMap<String, ExposureRecord>>() {
            }.getType());
            if (savedSecondary.size() > 0) {
                this.secondaryRecords.clear();
                this.secondaryRecords.putAll(savedSecondary);
            }
        }
        }
        catch (Exception ex) {}
        // These run outside the try, so an exception from persistCount or prefetch reaches the
        // caller; after a book change data is null, so prefetch starts a fetch unless noData is
        // set.
        this.persistCount();
        this.prefetch(String.valueOf(bookId), siteId, true);
    }

    /**
     * Keeps the records and the cursor; a new config resets the cursor.
     */
    public void reset() {
        this.data = null;
        this.loaded = false;
        this.bookId = 0;
    }

    public void saveRecords() {
        // Clearing noData lets prefetch request again. The write runs on the executor, and each
        // flag is cleared before its write, so exposures counted meanwhile are saved on the next
        // call.
        this.noData = false;
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                if (ScreenRecomManager.this.primaryDirty) {
                    ScreenRecomManager.this.primaryDirty = false;
                    CacheStorage.writeFile(new Gson().toJson(ScreenRecomManager.this.primaryRecords), "rsm.record");
                }
                if (ScreenRecomManager.this.secondaryDirty) {
                    ScreenRecomManager.this.secondaryDirty = false;
                    CacheStorage.writeFile(new Gson().toJson(ScreenRecomManager.this.secondaryRecords), "rsr.record");
                }
            }
        });
    }

    public void fetchRecom(final String bid, final String ids, final int siteId) {
        // Cancels a pending request under this tag, so only the newest can set the config.
        HttpClient.getInstance().cancelByTag("read_screen_book");
        HashMap<String, String> formData = new HashMap<String, String>() {
            {
                this.put("ignoreIds", ids);
                this.put("bookId", bid);
                this.put("siteId", String.valueOf(siteId));
            }
        };
        ApiEngine.postFormASyncWithTag("read_screen_book", ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.readPageRecom, formData), formData, new ApiListener() {
            @Override
            public void onFailure(final int code, final String errorMsg) {
                ScreenRecomManager.this.loading = false;
            }

            @Override
            public void onResponse(final ApiResponse response) {
                ScreenRecomManager.this.loading = false;
                // A config is taken only with slotId above 0, and the cursor then restarts at 0.
                // loaded is set for any non-empty data, so a rejected config keeps the old lists.
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                    final AdSlotConfig config = (AdSlotConfig) AppHelper.convertObject(response.getData(), AdSlotConfig.class);
                    if (config != null && config.slotId > 0) {
                        ScreenRecomManager.this.data = config;
                        ScreenRecomManager.this.cursor = 0;
                        AdExposureManager.getInstance().updateCacheDay(siteId, ScreenRecomManager.this.data.cacheDay);
                    }
                    ScreenRecomManager.this.loaded = true;
                }
                else {
                    // Empty data sets noData, which stops prefetch until saveRecords runs.
                    ScreenRecomManager.this.noData = true;
                }
            }
        }, true);
    }

    /**
     * Retention value for persistCount: the config's cacheDay, else readScreenCacheDay, else 3.
     */
    public int getRecomCount() {
        if (this.data == null) {
            final CacheDayConfig cacheDayConfig = AdExposureManager.getInstance().getCacheDayConfig();
            if (cacheDayConfig != null) {
                return cacheDayConfig.readScreenCacheDay;
            }
            return 3;
        }
        else {
            return this.data.cacheDay;
        }
    }

    // Requests new books in the background once nothing is left to show
    public void prefetch(final String bookId, final int siteId, final boolean clearCache) {
        if (this.noData) {
            return;
        }
        // clearCache marks the manager loaded so a fetch can start before any response.
        if (clearCache) {
            this.loaded = true;
        }
        // Fires only when neither list can fill a group; the ignore list and the request are built
        // on the executor.
        if (this.loaded && this.getAvailableCount() <= 0) {
            TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
                @Override
                public void run() {
                    final String ids = ScreenRecomManager.this.buildIgnoreIds();
                    ScreenRecomManager.this.fetchRecom(bookId, ids, siteId);
                }
            });
        }
    }

    /**
     * Prunes both maps through removeExpired with getRecomCount.
     */
    public void persistCount() {
        final int recomCount = this.getRecomCount();
        AdExposureManager.getInstance().removeExpired(this.primaryRecords, recomCount);
        AdExposureManager.getInstance().removeExpired(this.secondaryRecords, recomCount);
    }

    // Counts an exposure; a book shown often enough is dropped, else the cursor moves on
    public void markShown(final int sourceType, final String bookId) {
        // Each call assumes the book is at the cursor, as markItemsShown calls it in fill order.
        // For example, with 3 books, cursor 0 and all three shown under the limit, the cursor goes
        // to 1, 2 and 3, then wraps to 0. A book at its showCount is removed instead, and the
        // cursor stays on its slot. Without a record for the id, the cursor does not move.
        if (sourceType == 1) {
            this.primaryDirty = true;
            AdExposureManager.getInstance().recordExposure(this.primaryRecords, bookId, this.getGroupLimit(sourceType));
            if (this.primaryRecords.containsKey(bookId)) {
                final int showCount = ((ExposureRecord) this.primaryRecords.get(bookId)).exposureCount;
                if (showCount >= this.data.manConfig.showCount) {
                    this.data.manConfig.bookList.remove(this.cursor);
                }
                else {
                    ++this.cursor;
                }
                // Wraps on the list size, not getPrimaryCount, which is 0 for a style-2 list under
                // 3 books.
                if (this.cursor >= this.data.manConfig.bookList.size()) {
                    this.cursor = 0;
                }
            }
        }
        else {
            // Same steps for the recommended list, on the same shared cursor.
            this.secondaryDirty = true;
            AdExposureManager.getInstance().recordExposure(this.secondaryRecords, bookId, this.getGroupLimit(sourceType));
            if (this.secondaryRecords.containsKey(bookId)) {
                final int showCount = ((ExposureRecord) this.secondaryRecords.get(bookId)).exposureCount;
                if (showCount >= this.data.recomConfig.showCount) {
                    this.data.recomConfig.bookList.remove(this.cursor);
                }
                else {
                    ++this.cursor;
                }
                if (this.cursor >= this.data.recomConfig.bookList.size()) {
                    this.cursor = 0;
                }
            }
        }
    }

    /**
     * Skips null slots left by a type change; fillItems calls this while holding the same lock.
     */
    public synchronized void markItemsShown(final int sourceType, final BookItem... list) {
        if (list == null || list.length <= 0) {
            return;
        }
        for (final BookItem item : list) {
            if (item != null) {
                this.markShown(sourceType, String.valueOf(item.bookId));
            }
        }
    }

    public int getAvailableCount() {
        if (this.data == null) {
            return 0;
        }
        return this.getPrimaryCount() + this.getSecondaryCount();
    }

    public int getPrimaryCount() {
        if (this.data == null) {
            return 0;
        }
        if (this.data.manConfig != null && this.data.manConfig.bookList != null && this.data.manConfig.bookList.size() != 0) {
            // A style-2 list under 3 books counts as empty because it cannot fill a group of
            // three; this also lets prefetch fetch again.
            if (this.data.manConfig.style == 2 && this.data.manConfig.bookList.size() < 3) {
                return 0;
            }
            return this.data.manConfig.bookList.size();
        }
        return 0;
    }

    public synchronized int fillItems(final List<BookItem> list, final String bookId, final int siteId) {
        if (list == null || !this.loaded) {
            return -1;
        }
        // Three slots, the largest group; unfilled slots stay null.
        BookItem[] items = new BookItem[3];
        // manConfig is tried first and recomConfig only when it returns -1; only a list that
        // filled is marked, with its own source.
        int rows = this.fillPrimaryItems(items);
        if (rows == -1) {
            rows = this.fillSecondaryItems(items);
            if (rows != -1) {
                this.markItemsShown(2, items);
            }
        }
        else {
            this.markItemsShown(1, items);
        }
        // Copies the filled slots in order and drops the nulls.
        for (int count = 3, i = 0; i < count; ++i) {
            if (items[i] != null) {
                list.add(items[i]);
            }
        }
        // Runs after marking, because marking may remove the last books.
        this.prefetch(bookId, siteId, false);
        return rows;
    }

    public int getSecondaryCount() {
        if (this.data == null) {
            return 0;
        }
        if (this.data.recomConfig != null && this.data.recomConfig.bookList != null && this.data.recomConfig.bookList.size() != 0) {
            // Same style-2 rule as getPrimaryCount.
            if (this.data.recomConfig.style == 2 && this.data.recomConfig.bookList.size() < 3) {
                return 0;
            }
            return this.data.recomConfig.bookList.size();
        }
        return 0;
    }

    static {
        // Built eagerly when the class loads, so getInstance never returns null.
        ScreenRecomManager.instance = new ScreenRecomManager();
    }
}
