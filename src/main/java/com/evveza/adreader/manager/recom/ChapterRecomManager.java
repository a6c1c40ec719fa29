/*
 * Serves recommended books for chapter-end pages from one server config (AdSlotConfig) that
 * carries two lists: manConfig, tried first, and recomConfig, used as a fallback. load restores
 * per-book exposure counts from two cache files, prunes them with persistCount and calls prefetch
 * to request a config. fillItems then hands out one group of same-type books per call and counts
 * each shown book through markShown, which removes a book once it reaches its showCount. Both
 * lists share one cursor. saveRecords writes changed counts back in the background, and prefetch
 * requests a new config once neither list can fill a group.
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

public class ChapterRecomManager {
    /**
     * Exposure records of manConfig books, keyed by book id string with ExposureRecord values;
     * load restores them from rcem.record and saveRecords writes them back.
     */
    private ConcurrentHashMap primaryRecords;
    /**
     * Exposure records of recomConfig books, keyed the same way; stored in rcer.record.
     */
    private ConcurrentHashMap secondaryRecords;
    /**
     * Current server config. It is null until a response with slotId above 0 arrives, and again
     * after reset; markShown needs it set.
     */
    private AdSlotConfig data;
    private static ChapterRecomManager instance;
    /**
     * Set by each exposure in its list; saveRecords writes a file only for a dirty map and clears
     * the flag first.
     */
    private boolean primaryDirty;
    private boolean secondaryDirty;
    /**
     * Set when a response carries no data; prefetch then does nothing until saveRecords clears it.
     */
    private boolean noData;
    /**
     * fillItems returns -1 while this is false; a non-empty response sets it, and so does prefetch
     * with clearCache set.
     */
    private boolean loaded;
    private boolean loading;
    /**
     * Index of the next book to serve, shared by both lists, so after a fallback group it indexes
     * recomConfig; it restarts at 0 for each accepted config.
     */
    private int cursor;
    /**
     * Book the loaded config belongs to; load drops the config when another book is opened.
     */
    private int bookId;
    public int sourceType;

    private ChapterRecomManager() {
        this.sourceType = 2;
        this.secondaryRecords = new ConcurrentHashMap();
        this.primaryRecords = new ConcurrentHashMap();
    }

    // Fills books of one type from the recommended list starting at the cursor;
    // returns the row style, or -1 when there are not enough books.
    private int fillFallbackItems(BookItem[] list, int limit, int pageSize) {
        int currentType;
        if (this.getSecondaryCount() <= 0) {
            return -1;
        }
        // k is how many books to take: the limit, or pageSize when isRow is 1.
        int k = limit;
        if (this.data.recomConfig.isRow == 1) {
            k = pageSize;
        }
        // When too few books follow the cursor, this fails if the whole list is shorter than k,
        // else it starts over at 0. For example, with 5 books, cursor 4 and k 3, only 1 book is
        // left, so the cursor becomes 0 and books 0 to 2 are taken.
        if (this.getSecondaryCount() - this.cursor < k) {
            if (this.getSecondaryCount() < k) {
                return -1;
            }
            this.cursor = 0;
        }
        int end = Math.min(this.getSecondaryCount() - this.cursor, k);
        // end is 0 or less only when k is, such as a limit of 0 with isRow other than 1.
        // Restarting the cursor leaves end unchanged, so such a call fills nothing, or fails below
        // for row style 2.
        if (end <= 0) {
            this.cursor = 0;
            end = Math.min(this.getSecondaryCount() - this.cursor, k);
        }
        // Row style 2 takes groups of 3 or 6: 4 or 5 books are cut to 3, fewer than 3 fail, and
        // other counts are kept.
        if (this.data.recomConfig.isRow == 2) {
            if (end < 6 && end > 3) {
                end = 3;
            }
            else {
                if (end < 3) {
                    return -1;
                }
            }
        }
        currentType = -1;
        // Takes books only while they share the first book's type, so a group of 3 whose third
        // book differs yields 2 and leaves that slot null. Each taken item is tagged with the slot
        // id and source 2, the source fillItems passes to markItemsShown for this list.
        for (int i = 0; i < end; ++i) {
            BookItem item = this.data.recomConfig.bookList.get(this.cursor + i);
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
        // Returns the row style even when a type change stopped the loop early.
        return this.data.recomConfig.isRow;
    }

    /**
     * Returns showCount of manConfig for source 1, otherwise of recomConfig, or -1 with no config;
     * markShown passes it to recordExposure.
     */
    private int getGroupLimit(int sourceType) {
        if (sourceType == 1) {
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
     * Joins, with commas, the ids AdExposureManager.getMaxShownBookIds picks from both record maps
     * and the shelf's book ids, for the request's ignoreIds field. Each non-empty map part is
     * followed by a comma, so an empty shelf leaves a trailing comma.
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
     * Returns the one instance built by the static initializer, so the result is never null.
     */
    public static ChapterRecomManager getInstance() {
        return ChapterRecomManager.instance;
    }

    // Fills books of one type from the main list starting at the cursor;
    // returns the row style, -1 when there are not enough books, or -2 when no limit is given.
    private int fillPrimaryItems(BookItem[] list, int limit, int pageSize) {
        int currentType;
        if (this.getPrimaryCount() <= 0) {
            return -1;
        }
        int k = limit;
        if (this.data.manConfig.isRow == 1) {
            k = pageSize;
        }
        else {
            // Outside row style 1, a limit of 0 returns -2, which fillItems passes up without
            // trying the recommended list.
            if (limit == 0) {
                return -2;
            }
        }
        // Same wrap rule as fillFallbackItems: the cursor goes to 0 when the list holds k books
        // but fewer remain after it.
        if (this.getPrimaryCount() - this.cursor < k) {
            if (this.getPrimaryCount() < k) {
                return -1;
            }
            this.cursor = 0;
        }
        int end = Math.min(this.getPrimaryCount() - this.cursor, k);
        // Reached only when k is 0 or less, such as a pageSize of 0 with isRow 1, because a limit
        // of 0 otherwise returned -2 above.
        if (end <= 0) {
            return -1;
        }
        // Same 3-or-6 trimming for row style 2.
        if (this.data.manConfig.isRow == 2) {
            if (end < 6 && end > 3) {
                end = 3;
            }
            else {
                if (end < 3) {
                    return -1;
                }
            }
        }
        currentType = -1;
        // Same run of one type as the fallback list, tagged with source 1.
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
        return this.data.manConfig.isRow;
    }

    public int getSecondaryCount() {
        if (this.data == null) {
            return 0;
        }
        // A row-style-2 list under 3 books counts as empty because it cannot fill one group; this
        // zero keeps the fill method from using it and lets prefetch fetch again.
        if (this.data.recomConfig != null && this.data.recomConfig.bookList != null && this.data.recomConfig.bookList.size() != 0) {
            if (this.data.recomConfig.isRow == 2 && this.data.recomConfig.bookList.size() < 3) {
                return 0;
            }
            return this.data.recomConfig.bookList.size();
        }
        return 0;
    }

    public void load(final int siteId, final int bookId) {
        // An exception while reading the cached records, such as from malformed JSON, skips the
        // rest of that reading and is dropped; persistCount and prefetch still run.
        try {
            // Opening another book drops the config so that prefetch fetches a new one; exposure
            // records and the cursor are kept.
            if (this.bookId != bookId) {
                this.reset();
            }
            this.loaded = false;
            this.bookId = bookId;
            String json = CacheStorage.readFile("rcem.record");
            if (!TextUtils.isEmpty(json)) {
                final HashMap<String, ExposureRecord> savedPrimary = new Gson().fromJson(json, new TypeToken<HashMap<String, ExposureRecord>>() {
                }.getType());
                // An empty saved map leaves the records in memory as they are.
                if (savedPrimary.size() > 0) {
                    this.primaryRecords.clear();
                    this.primaryRecords.putAll(savedPrimary);
                }
            }
            json = CacheStorage.readFile("rcer.record");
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
        try {
            // Prunes the restored records, then calls prefetch with clearCache set; after a book
            // change data is null, so a fetch starts unless noData is set.
            this.persistCount();
            this.prefetch(String.valueOf(bookId), siteId, true);
        }
        catch (Exception ex) {}
    }

    /**
     * Keeps the exposure records and the cursor; fetchRecom resets the cursor when a new config
     * arrives.
     */
    public void reset() {
        this.data = null;
        this.loaded = false;
        this.bookId = 0;
    }

    public void saveRecords() {
        // Clearing noData lets the next prefetch request books again after an empty response.
        this.noData = false;
        // Writes on the task executor. Each flag is cleared before its write, so an exposure
        // counted during the write marks the map dirty again for the next call.
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                if (ChapterRecomManager.this.primaryDirty) {
                    ChapterRecomManager.this.primaryDirty = false;
                    CacheStorage.writeFile(new Gson().toJson(ChapterRecomManager.this.primaryRecords), "rcem.record");
                }
                if (ChapterRecomManager.this.secondaryDirty) {
                    ChapterRecomManager.this.secondaryDirty = false;
                    CacheStorage.writeFile(new Gson().toJson(ChapterRecomManager.this.secondaryRecords), "rcer.record");
                }
            }
        });
    }

    public void fetchRecom(final String bid, final String ids, final int siteId) {
        // Cancels any request still pending under this tag, so only the newest request can set the
        // config.
        HttpClient.getInstance().cancelByTag("read_chapter_book");
        HashMap<String, String> formData = new HashMap<String, String>() {
            {
                this.put("ignoreIds", ids);
                this.put("bookId", bid);
                this.put("siteId", String.valueOf(siteId));
            }
        };
        ApiEngine.postFormASyncWithTag("read_chapter_book", ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.readPageRecom, formData), formData, new ApiListener() {
            @Override
            public void onFailure(final int code, final String errorMsg) {
                ChapterRecomManager.this.loading = false;
            }

            @Override
            public void onResponse(final ApiResponse response) {
                ChapterRecomManager.this.loading = false;
                // A config is taken only with slotId above 0, and the cursor then restarts at 0.
                // loaded becomes true for any non-empty data, so a rejected config leaves the old
                // lists in use.
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                    final AdSlotConfig config = (AdSlotConfig) AppHelper.convertObject(response.getData(), AdSlotConfig.class);
                    if (config != null && config.slotId > 0) {
                        ChapterRecomManager.this.data = config;
                        ChapterRecomManager.this.cursor = 0;
                        AdExposureManager.getInstance().updateCacheDay(siteId, ChapterRecomManager.this.data.cacheDay);
                    }
                    ChapterRecomManager.this.loaded = true;
                }
                else {
                    // Empty data sets noData, which stops prefetch until saveRecords runs.
                    ChapterRecomManager.this.noData = true;
                }
            }
        }, true);
    }

    /**
     * Retention value for persistCount: the config's cacheDay, else readChapterEndDay from
     * AdExposureManager's CacheDayConfig, else 3.
     */
    public int getRecomCount() {
        if (this.data == null) {
            final CacheDayConfig cacheDayConfig = AdExposureManager.getInstance().getCacheDayConfig();
            if (cacheDayConfig != null) {
                return cacheDayConfig.readChapterEndDay;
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
        // clearCache marks the manager loaded so a fetch can start before any response has
        // arrived.
        if (clearCache) {
            this.loaded = true;
        }
        // Fires only when neither list can fill a group; buildIgnoreIds and the request both run
        // on the task executor.
        if (this.loaded && this.getAvailableCount() <= 0) {
            TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
                @Override
                public void run() {
                    final String ids = ChapterRecomManager.this.buildIgnoreIds();
                    ChapterRecomManager.this.fetchRecom(bookId, ids, siteId);
                }
            });
        }
    }

    /**
     * Drops from both maps the records that AdExposureManager.removeExpired treats as expired
     * under getRecomCount.
     */
    public void persistCount() {
        final int recomCount = this.getRecomCount();
        AdExposureManager.getInstance().removeExpired(this.primaryRecords, recomCount);
        AdExposureManager.getInstance().removeExpired(this.secondaryRecords, recomCount);
    }

    // Counts an exposure; a book shown often enough is dropped, else the cursor moves on
    public void markShown(final String bookId, final int sourceType) {
        // markItemsShown calls this once per filled book, in order, and each call assumes that
        // book is at the cursor. For example, with 5 books, cursor 2 and books 2 to 4 shown under
        // the limit, the cursor goes to 3, 4 and 5, then wraps to 0. If book 2 has reached
        // showCount, it is removed and the cursor stays at 2, now on the next book. When no record
        // exists for the id, the cursor does not move.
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
                // Wraps on the list size, not getPrimaryCount, which is 0 for a row-style-2 list
                // under 3 books.
                if (this.cursor >= this.data.manConfig.bookList.size()) {
                    this.cursor = 0;
                }
            }
        }
        else {
            // Same steps for the recommended list, moving the same shared cursor.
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
     * Skips null slots, which a type change or a short group leaves. fillItems calls this while
     * already holding the same lock.
     */
    public synchronized void markItemsShown(final int sourceType, final BookItem... list) {
        if (list == null || list.length <= 0) {
            return;
        }
        for (final BookItem item : list) {
            if (item != null) {
                this.markShown(String.valueOf(item.bookId), sourceType);
            }
        }
    }

    public int getAvailableCount() {
        if (this.data == null) {
            return 0;
        }
        return this.getPrimaryCount() + this.getSecondaryCount();
    }

    public synchronized int fillItems(final List<BookItem> list, final int limit, final int pageSize, final String bookId, final int siteId) {
        if (list == null || !this.loaded) {
            return -1;
        }
        // Six slots hold one group; the fill methods write from index 0 and leave the rest null.
        BookItem[] items = new BookItem[6];
        // manConfig is tried first. -2 is passed up at once, -1 falls back to recomConfig, and
        // only a list that filled is marked, with its own source.
        int rows = this.fillPrimaryItems(items, limit, pageSize);
        if (rows == -2) {
            return -2;
        }
        if (rows == -1) {
            rows = this.fillFallbackItems(items, limit, pageSize);
            if (rows != -1) {
                this.markItemsShown(2, items);
            }
        }
        else {
            this.markItemsShown(1, items);
        }
        // Copies the filled slots in order and drops the nulls.
        for (int count = 6, i = 0; i < count; ++i) {
            if (items[i] != null) {
                list.add(items[i]);
            }
        }
        // Runs after marking, because marking may remove the last books and empty both lists.
        this.prefetch(bookId, siteId, false);
        return rows;
    }

    /**
     * Returns startChapter of manConfig, or of recomConfig when manConfig is null, or -1 with no
     * config.
     */
    public int getPrimaryType() {
        if (this.data == null) {
            return -1;
        }
        if (this.data.manConfig != null) {
            return this.data.manConfig.startChapter;
        }
        if (this.data.recomConfig != null) {
            return this.data.recomConfig.startChapter;
        }
        return -1;
    }

    /**
     * Returns chapterStep, picked the same way as getPrimaryType.
     */
    public int getSecondaryType() {
        if (this.data == null) {
            return -1;
        }
        if (this.data.manConfig != null) {
            return this.data.manConfig.chapterStep;
        }
        if (this.data.recomConfig != null) {
            return this.data.recomConfig.chapterStep;
        }
        return -1;
    }

    public int getPrimaryCount() {
        if (this.data == null) {
            return 0;
        }
        if (this.data.manConfig != null && this.data.manConfig.bookList != null && this.data.manConfig.bookList.size() != 0) {
            // Same row-style-2 rule as getSecondaryCount.
            if (this.data.manConfig.isRow == 2 && this.data.manConfig.bookList.size() < 3) {
                return 0;
            }
            return this.data.manConfig.bookList.size();
        }
        return 0;
    }

    static {
        // Built eagerly when the class loads.
        ChapterRecomManager.instance = new ChapterRecomManager();
    }
}
