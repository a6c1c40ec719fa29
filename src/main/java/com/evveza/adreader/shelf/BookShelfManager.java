/*
 * Keeps the in-memory bookshelf that the shelf screen renders, backed by database rows of
 * BookShelfItem, and splices advertisement placeholders and a trailing "add more" entry into that
 * same list. Loading from the database, adding, updating or removing a book all go through
 * shelfItems, and most changes end in rebuildDisplayList, which strips placeholders, sorts books
 * by read timer newest first, then reinserts ad slots at their adIndex positions. Ad slots are
 * planned by rebuildAdSlots and filled asynchronously by the cover or left-image loader callbacks,
 * depending on the stored show mode (1 cover, 2 interval). A main-looper handler periodically asks
 * the server which books changed, updates covers and flags, and downloads chapters. Callers must
 * call setContext, initAdLoaders and init before showAds, requestAdLoad or any database-backed
 * method.
 */
package com.evveza.adreader.shelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.bus.FeeStateEvent;
import com.evveza.adreader.ad.chapter.BookshelfCoverAd;
import com.evveza.adreader.ad.chapter.BookshelfLeftImgAd;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.ad.report.CrashReporter;
import com.evveza.adreader.reader.ChapterLoader;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.shelf.BookState;
import com.evveza.adreader.bean.shelf.CheckBookStateBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.bookshelf.BookShelfFragment;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BookShelfManager {
    /**
     * Single process-wide instance built lazily by getInstance; it holds the Context passed to
     * setContext for as long as the process lives.
     */
    @SuppressLint("StaticFieldLeak")
    private static BookShelfManager sInstance;
    private Context context;
    private ShelfChangeListener listener;
    private BookshelfCoverAd feedAdLoader;//大图广告视图加载器
    private BookshelfLeftImgAd bannerAdLoader;//小图广告视图加载器
    private List<BookShelfRenderObject> adSlots = new ArrayList<>();//广告视图占位,关联广告视图元素
    //以上广告，最终合并到shelfItems里

    private int adInterval;//广告间隔
    /**
     * Set by requestAdLoad and reset only in init; once true, every later requestAdLoad forwards a
     * click notice to the cover loader.
     */
    private boolean adRequested;//是否需要请求广告
    /**
     * Counts requestAdLoad calls since init, so the second call sets adRequested even when isFirst
     * is false.
     */
    private int adRequestCount;//广告请求次数计数
    /**
     * Index of the next slot in adSlots that a left-image ad callback fills; showAds resets it to
     * 0 before each fill pass.
     */
    private int adCursor = 0;//广告加载数量游标
    private BookShelfFragment shelfPageView;//书架视图
    private String adCp;//广告供应商
    private View adView;//展示中的广告视图
    private AdViewHandler adHolder;//展示中的广告视图元素
    /**
     * First runs 10 seconds after scheduleRefresh, then reposts itself every 600000 ms (10
     * minutes) after each checkBookUpdates; only release stops the chain. Each call to
     * scheduleRefresh starts another self-repeating chain.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                checkBookUpdates();
                refreshHandler.sendEmptyMessageDelayed(1, 10 * 60 * 1000);
            }
        }
    };
    /**
     * removeExpiredBooks uses this only as a switch: any value above 0 enables expiry, 0 or below
     * disables it.
     */
    public int shelfLimit = 7;
    /**
     * Display list in render order: books, filled ad slots and, when non-empty, one trailing
     * add-more entry. Every index passed to or returned by this class refers to this list, so
     * positions shift whenever rebuildDisplayList runs.
     */
    private List<BookShelfRenderObject> shelfItems = new ArrayList<>();

    private BookShelfManager() {
    }

    /**
     * Plans where ads go by creating empty slots with only adIndex set; ad callbacks fill them
     * later. With deleted false and slots already present the existing plan is kept as is, so
     * loaded ad views survive; deleted true discards every slot first.
     */
    private void rebuildAdSlots(boolean deleted) {
        int mode = AppPrefs.getBookShelfShowMode();
        List<BookShelfRenderObject> oldSlots = new ArrayList<>(adSlots);
        List<BookShelfRenderObject> cache = new ArrayList<>();

        if (deleted){//重置广告槽位
            oldSlots.clear();
            adSlots.clear();
        }
        if (!deleted && adSlots.size() > 0){//当不重置时，且已经存在广告槽位，就保持原状
            return;
        }
        if (mode == 1) {//如果是大图模式
            BookShelfRenderObject slot = new BookShelfRenderObject();
            // Cover mode uses a single slot, placed after the first three entries or at the end of
            // a shorter list, e.g. 2 items give index 2.
            slot.adIndex = Math.min(shelfItems.size(), 3);//最多展示到索引3的位置
            cache.add(slot);
        } else {
            // An interval of 0 or less yields no slots in interval mode; loadBannerAds sets the
            // interval from the ad content and then calls this method again.
            if (adInterval <= 0){//如果广告间隔不大于0，则不展示广告
                return;
            }
            List<BookShelfRenderObject> list = new ArrayList<>();
            for (BookShelfRenderObject item : shelfItems) {//取出书籍
                if (!item.bookShelfItem.isAd() && !item.bookShelfItem.isAddMore()){
                    list.add(item);
                }
            }
            int pos = AdManager2.getInstance().getFirstShowPage();
            // With too few books to reach the first position, e.g. 2 books and first position 3,
            // one slot goes right after the last book at index 2.
            if (list.size() <= pos) {//如果首次展示位置不小于书籍个数，则放在书籍的后一位置
                BookShelfRenderObject slot = new BookShelfRenderObject();
                slot.adIndex = list.size();
                cache.add(slot);
            } else {
                int in = 0;//计数推算
                // Indices count earlier ads too, hence pos + in. Example with 7 books, first
                // position 2, interval 3: pos 2 gives index 2, pos 5 gives index 6, pos 8 exceeds
                // 7 and stops; rebuildDisplayList then places ads after the 2nd and the 5th book.
                while (pos <= list.size()){//每位置加广告间隔,循环展示广告位置
                    BookShelfRenderObject slot = new BookShelfRenderObject();
                    slot.adIndex = pos + in;
                    cache.add(slot);
                    pos += adInterval;
                    in++;
                }
            }

        }
        int i = 0;
        for (BookShelfRenderObject slot : cache) {
            if (i < oldSlots.size()){
                adSlots.add(oldSlots.get(i));
                i++;
            }else {
                adSlots.add(slot);
            }
        }
    }

    /**
     * Linear scan for the first entry with this id, -1 when none; ad placeholders carry a fixed id
     * and can match it too.
     */
    private synchronized int indexOfBook(int id) {
        int index;
        for (index = 0; index < shelfItems.size(); index++) {
            if (shelfItems.get(index).bookShelfItem.getBookId() == id) {
                break;
            }
        }
        if (index >= shelfItems.size()) {
            index = -1;
        }
        return index;
    }

    /**
     * Double-checked locking so only one instance is created when several threads race on the
     * first call.
     */
    public static BookShelfManager getInstance() {
        if (sInstance == null) {

            synchronized (BookShelfManager.class) {
                if (sInstance == null) {
                    sInstance = new BookShelfManager();
                }
            }
        }
        return sInstance;
    }

    //加载大图广告，放入第一个广告槽位
    private void loadFeedAd(ViewGroup ad_parent) {
        if (feedAdLoader == null)
            return;
        feedAdLoader.setBinder(new BookshelfCoverAd.BookshelfCoverBinder() {
            @Override
            public void onAdBound(AdContent content, ViewGroup container, View adView, AdViewHandler holder) {
                try {
                    // The mode is rechecked because it can change between the request and this
                    // callback; a stale cover ad is then dropped.
                    if (AppPrefs.getBookShelfShowMode() != 1){//当不是大图模式时,不展示
                        return;
                    }
                    //统计书籍数量
                    int firstPos = 0;
                    // Counts only real books, so the slot position ignores placeholders still in
                    // the list.
                    for (BookShelfRenderObject item : shelfItems) {
                        if (item.bookShelfItem.isAddMore() || item.bookShelfItem.isAd()){
                            continue;//跳过广告/新增按钮
                        }
                        firstPos++;
                    }
                    //将第一个槽位的一些参数做显示相关赋值
                    BookShelfItem item = new BookShelfItem();
                    // Book type 3 marks the entry as an ad; removeAdItems relies on this value to
                    // strip ads.
                    item.setBookType(3);//广告标志类型
                    item.setBookId(-268435457);
                    // Ad fields are stored in the book record's own fields: app key as name, site
                    // id in the data offset, provider as author.
                    item.setBookName(content.getAppKey());
                    item.setDataOffset(content.getSiteId());//存放站点
                    item.setAuthor(content.getCp());
                    item.refreshReadTime();
                    item.setReadTimer(item.getReadTimer() - 6 * 60 * 1000);

                    //槽位为局部变量，直接改变了集合中的元素，所以不需要再去赋值
                    BookShelfRenderObject slot = adSlots.get(0);
                    slot.bookShelfItem = item;
                    slot.adView = adView;
                    slot.adIndex = Math.min(firstPos, 3);//最多只展示到第4个位置
                    slot.adContent = content;
                    // Rebuilt before the adapter refresh below so the filled slot is already in
                    // shelfItems when the list redraws.
                    rebuildDisplayList();
                    //一些持有的变更
                    if (BookShelfManager.this.adView != null) {
                        if (BookShelfManager.this.adHolder != null) {
                            BookShelfManager.this.adHolder.release();
                            BookShelfManager.this.adView = null;
                            BookShelfManager.this.adHolder = null;
                        }
                    }
                    BookShelfManager.this.adView = adView;
                    BookShelfManager.this.adCp = content.getCp();
                    BookShelfManager.this.adHolder = holder;
                    //执行adapter刷新，让view重新加载进去
                    if (shelfPageView != null) {
                        shelfPageView.notifyAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showed(AdContent content) {
            }

            @Override
            public void closed(AdContent content) {
            }

            @Override
            public void adClick() {

            }

            @Override
            public void noADConfig() {

            }
        });
        // Attaching the container is what starts the load; the binder set above receives the
        // result.
        feedAdLoader.attachContainer(ad_parent);

    }

    /**
     * Replaces the list object rather than clearing it, so references obtained earlier from
     * getShelfItems stop reflecting the shelf. Expired rows are removed, in memory and in the
     * database, before they become entries, and duplicate ids from the database keep only the
     * first row.
     */
    private void loadShelfFromDb() {
        shelfItems = new ArrayList<>();
        List<BookShelfItem> items = new ArrayList<>();
        DbHelper.getInstance(context).loadAll(items, BookShelfItem.class);
        removeExpiredBooks(items);
        for (BookShelfItem bookShelfItem : items) {
            BookShelfRenderObject object = new BookShelfRenderObject();
            object.bookShelfItem = bookShelfItem;
            addIfAbsent(object);
        }
        rebuildDisplayList();
    }

    public synchronized void clearUpdateFlags() {
        for (BookShelfRenderObject item : shelfItems) {
            item.bookShelfItem.setUpdate(false);
        }
    }

    /**
     * Missing books are ignored; otherwise the flag is written to both the entry and its database
     * row.
     */
    private void updateFullFlag(int bookId, int fullFlag) {
        int index = indexOfBook(bookId);
        if (index < 0) {
            return;
        }
        shelfItems.get(index).bookShelfItem.setFullFlag(fullFlag);
        DbHelper.getInstance(context).updateByPrimaryKey(shelfItems.get(index).bookShelfItem);
    }

    /**
     * Changes only the in-memory entry; nothing is written to the database here.
     */
    private synchronized void updateBookCover(int bookId, String imgName, boolean isUpdate) {
        String cover;
        for (BookShelfRenderObject item : shelfItems) {
            if (item.bookShelfItem.getBookId() == bookId) {
                if (!TextUtils.isEmpty(imgName)) {
                    cover = item.bookShelfItem.getBookCover();
                    // Swaps the file name after the last slash for the new image name, e.g.
                    // "a/b/old.jpg" with "new" becomes "a/b/new.jpg"; a cover without a slash
                    // becomes just "new.jpg".
                    if (!cover.contains(imgName)) {
                        cover = cover.substring(0, cover.lastIndexOf("/") + 1) + imgName + ".jpg";
                        item.bookShelfItem.setBookCover(cover);
                    }
                }
                item.bookShelfItem.setUpdate(isUpdate);
                break;
            }
        }
    }

    /**
     * Runs on a new thread so the chapter loading and download calls stay off the caller's thread.
     */
    private void downloadUpdatedChapters(Set<Integer> ids) {
        //下载保存被更新的书籍章节。
        new Thread(() -> {
            Looper.prepare();
            try {
                ChapterLoader loader = new ChapterLoader();
                List<BookShelfRenderObject> snapshot;
                // Copies the list under the manager's lock so later shelf edits on other threads
                // do not disturb this iteration.
                synchronized (BookShelfManager.this) {
                    snapshot = new ArrayList<>(shelfItems);
                }
                for (BookShelfRenderObject obj : snapshot) {
                    BookShelfItem item = obj.bookShelfItem;
                    if (item.isAd()){
                        continue;
                    }
                    if (ids.contains(item.getBookId())) {
                        boolean isNext = loader.loadChapter(context, item.getBookId(), item.getChapterIndex());
                        if (isNext) {
                            int next = loader.getNextChapterIndex(context);
                            // Only when the loader reports a next chapter and its next index comes
                            // back as 0 is the current chapter requested from the server.
                            if (next == 0) {
                                ChapterApi.instance().downloadChapter(context,
                                        item.getBookId(), item.getBookName(), item.getChapterIndex(),
                                        true, true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Keeps book ids unique in shelfItems; a second object with an existing id is dropped
     * silently.
     */
    private void addIfAbsent(BookShelfRenderObject obj) {
        boolean has = false;
        for (BookShelfRenderObject object : shelfItems) {
            if (object.bookShelfItem.getBookId() == obj.bookShelfItem.getBookId()) {
                has = true;
                break;
            }
        }
        if (!has) {
            shelfItems.add(obj);
        }
    }

    public synchronized void clear() {
        shelfItems.clear();
    }

    /**
     * Returns false for unknown ids and for ad entries. For a book it reports the deletion,
     * removes the database row, the list entry and its bookmarks, then appends "|" and the id to
     * the stored removed-id string, e.g. "|12" becomes "|12|7".
     */
    public synchronized boolean removeBook(int bookId) {
        int index = indexOfBook(bookId);
        if (index < 0) {
            return false;
        }
        if (shelfItems.get(index).bookShelfItem.isAd()) {
            return false;
        }
        BiReporter.reportRecommendLog(context, shelfItems.get(index).bookShelfItem.getBookId(), shelfItems.get(index).bookShelfItem.getChapterIndex(), "del", shelfItems.get(index).bookShelfItem.getSource());
        DbHelper.getInstance(context).deleteByPrimaryKey(shelfItems.get(index).bookShelfItem);
        shelfItems.remove(index);
        BookMarkStorage.deleteBookMarks(context, bookId);
        String ids = AppPrefs.getRemovedBookId() + "|" + bookId;
        AppPrefs.saveRemovedBookId(ids);
        return true;
    }

    /**
     * Download cancellation and the server upload run only when removeBook actually removed a
     * book.
     */
    public void removeBookAndUpload(int bookId) {
        if (!removeBook(bookId)) {
            return;
        }
        DownloadServiceHelper.getInstance().cancelDownload(bookId);
        uploadBookIds();
    }

    public synchronized BookShelfItem getBookItemAt(int index) {
        // Out-of-range indices fall back to the first entry; on an empty shelf get(0) throws
        // IndexOutOfBoundsException.
        if (index < 0 || index >= shelfItems.size()) index = 0;
        return shelfItems.get(index).bookShelfItem;
    }

    /**
     * Maps a book source to a statistics code, accepting both the integer and the ".0" form, e.g.
     * "21.0" gives "20-17-2"; any source starting with "72" gives "20-17-6", and empty or unlisted
     * sources give "20-17-7".
     */
    public String sourceToStatCode(String source) {
        if (TextUtils.isEmpty(source)) {
            return "20-17-7";
        } else if (source.equals("10") || source.equals("10.0")) {
            return "20-17-1";
        } else if (source.equals("20") || source.equals("21") || source.equals("23")
                || source.equals("20.0") || source.equals("21.0") || source.equals("23.0")) {
            return "20-17-2";
        } else if (source.equals("30") || source.equals("30.0")
                || source.equals("31") || source.equals("31.0")) {
            return "20-17-3";
        } else if (source.equals("50") || source.equals("50.0")) {
            return "20-17-4";
        } else if (source.equals("51") || source.equals("51.0")) {
            return "20-17-5";
        } else if (source.startsWith("72")) {
            return "20-17-6";
        } else if (source.equals("11") || source.equals("11.0")) {
            return "20-17-10";
        } else {
            return "20-17-7";
        }
    }

    public synchronized BookShelfItem getBookItemById(int siteBookID) {
        BookShelfItem item = null;
        int index = indexOfBook(siteBookID);
        if (index >= 0) {
            item = shelfItems.get(index).bookShelfItem;
        }
        return item;
    }

    /**
     * Unlike getBookIdsString, every entry is included, ad and add-more placeholders too, in
     * display order.
     */
    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        try {
            if (shelfItems == null || shelfItems.size() <= 0) {
                return ids;
            }
            for (BookShelfRenderObject item : shelfItems) {
                ids.add(item.bookShelfItem.getBookId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Picks the most recently read book among those read at least 10 times, comparing the newest
     * such history row with the first such shelf entry in display order. Shelf timers are
     * multiplied by 1000 to match history times, e.g. history time 5000 against timer 4 (4000)
     * returns the history book; ties go to the shelf book, and 0 means neither qualified.
     */
    public synchronized int getLastReadBookId() {
        int historyBookId = 0;
        int shelfBookId = 0;
        long historyTime = 0;
        long shelfTime = 0;
        List<BookReadHistoryItem> readHistories = new ArrayList<>();
        DbHelper.getInstance(context).loadAll(readHistories, BookReadHistoryItem.class);
        Collections.sort(readHistories, (o1, o2) -> {
            // Read times are stored as strings; a value that is not a number makes parseLong throw
            // out of this method.
            long num1 = Long.parseLong(o1.getLastReadTime());
            long num2 = Long.parseLong(o2.getLastReadTime());
            return Long.compare(num2, num1);
        });

        for (BookReadHistoryItem item : readHistories) {
            if (item.getReadCount() >= 10) {
                historyBookId = item.getBookId();
                historyTime = Long.parseLong(item.getLastReadTime());
                break;
            }
        }

        for (BookShelfRenderObject obj : shelfItems) {
            if (obj.bookShelfItem.getReadCount() >= 10) {
                shelfBookId = obj.bookShelfItem.getBookId();
                shelfTime = (long) obj.bookShelfItem.getReadTimer() * 1000;
                break;
            }
        }
        if (historyBookId != 0 && shelfBookId != 0) {
            if (historyTime > shelfTime) return historyBookId;
            else return shelfBookId;
        } else return historyBookId == 0 ? shelfBookId : historyBookId;
    }

    public synchronized BookShelfRenderObject getRenderObjectAt(int position) {
        if (position < 0 || position >= shelfItems.size()) position = 0;
        return shelfItems.get(position);
    }

    /**
     * Every database call in this class uses this context, so it must be set before init or any
     * update.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creating the loaders is required before showAds, loadBannerAds, onResume or release can do
     * anything with ads; requestAdLoad dereferences the cover loader without a check.
     */
    public void initAdLoaders() {
        bannerAdLoader = new BookshelfLeftImgAd();
        feedAdLoader = new BookshelfCoverAd();
    }

    public synchronized boolean containsBook(int id) {
        try {
            int index = indexOfBook(id);
            return index >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //间隔样式
    public void loadBannerAds(ViewGroup adContainer) {
        if (bannerAdLoader == null) return;
        bannerAdLoader.attachContainer(adContainer, new BookshelfLeftImgAd.BookshelfLeftImgBinder() {
            @Override
            public void onAdBound(AdContent content, ViewGroup container, View adView, AdViewHandler holder) {
                try {
                    if (AppPrefs.getBookShelfShowMode() != 2){//当不是间隔模式时,不展示
                        return;
                    }
                    // The ad content's time doubles as the book interval between ads, falling back
                    // to 3 when it is 0 or less.
                    adInterval = content.getTime() > 0 ? content.getTime() : 3;
                    // Builds the slot plan if showAds left it empty because the interval was
                    // unknown; an existing plan is kept.
                    rebuildAdSlots(false);
                    BookShelfItem ad = new BookShelfItem();
                    ad.setBookType(3);
                    ad.setBookId(-268435457);
                    ad.setBookName(content.getAppKey());
                    ad.setDataOffset(content.getSiteId());//存放站点
                    ad.setAuthor(content.getCp());
                    ad.refreshReadTime();
                    ad.setReadTimer(ad.getReadTimer() - 6 * 60 * 1000);
                    // A callback arriving after all slots are taken still rebuilds the list but
                    // fills nothing.
                    if (adCursor < adSlots.size()) {
                        BookShelfRenderObject slot = adSlots.get(adCursor);
                        slot.bookShelfItem = ad;
                        slot.adView = adView;
                        slot.adContent = content;
                    }

                    rebuildDisplayList();
                    adCursor++;
                    if (adCursor < adSlots.size()) {
                        loadBannerAds(container);
                    }else if (adCursor == adSlots.size()) {
                        if (shelfPageView != null) {
                            shelfPageView.notifyAdapter();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void showed(AdContent content) {

            }

            @Override
            public void closed(AdContent content) {

            }

            @Override
            public void adClick() {

            }

            @Override
            public void noADConfig() {

            }
        });
    }

    /**
     * The first call with isFirst false only counts; a call with isFirst true, or any second call,
     * sets adRequested, e.g. false then false notifies on the second call.
     */
    public void requestAdLoad(boolean isFirst) {
        adRequestCount++;
        if (isFirst || adRequestCount > 1) {
            adRequested = true;
        }
        if (adRequested) {
            feedAdLoader.notifyClick(adCp);
        }
    }

    public void scheduleRefresh() {
        refreshHandler.sendEmptyMessageDelayed(1 , 10 * 1000);
    }

    //展示广告
    public void showAds(Activity activity, ViewGroup adContainer, BookShelfFragment shelfFragment, boolean deleted) {
        shelfPageView = shelfFragment;
        if (getBookCount() > 0) {
            adCursor = 0;
            rebuildAdSlots(deleted);
            activity.runOnUiThread(() -> {
                if (AppPrefs.getBookShelfShowMode() == 1) {
                    loadFeedAd(adContainer);
                } else {
                    loadBannerAds(adContainer);
                }
            });
        }
    }

    /**
     * Same as loadShelfFromDb except that expired books are not removed.
     */
    public void reloadShelf() {
        shelfItems = new ArrayList<>();
        List<BookShelfItem> items = new ArrayList<>();
        DbHelper.getInstance(context).loadAll(items, BookShelfItem.class);
        for (BookShelfItem bookShelfItem : items) {
            BookShelfRenderObject object = new BookShelfRenderObject();
            object.bookShelfItem = bookShelfItem;
            addIfAbsent(object);
        }
        rebuildDisplayList();
    }

    public synchronized void updateChapterCount(int bookId, int chapterCount) {
        int ix = indexOfBook(bookId);
        if (ix < 0) {
            return;
        }
        shelfItems.get(ix).bookShelfItem.setChapterCount(chapterCount);
        DbHelper.getInstance(context).updateByPrimaryKey(shelfItems.get(ix).bookShelfItem);
    }

    /**
     * Returns true only when the stored fee state actually changes; the database write and the
     * FeeStateEvent happen only then.
     */
    public synchronized boolean updateFeeState(int bookId, int feeType) {
        int idx = indexOfBook(bookId);
        if (idx < 0) {
            return false;
        }
        int feeState = toFeeState(feeType);
        BookShelfItem item = shelfItems.get(idx).bookShelfItem;
        if (item.getFeeState() != feeState) {
            item.setFeeState(feeState);
            DbHelper.getInstance(context).updateByPrimaryKey(item);
            EventBus.getDefault().post(new FeeStateEvent(bookId, feeState));
            return true;
        }
        return false;
    }

    /**
     * Moves both reading and listening progress to the same chapter and offset, then saves the
     * row.
     */
    public synchronized void updateReadProgress(int bookId, int chapterId, int offsetType, int offset) {
        int ix = indexOfBook(bookId);
        if (ix < 0) {
            return;
        }

        BookShelfItem item = shelfItems.get(ix).bookShelfItem;
        item.setChapterIndex(chapterId);
        item.setOffsetType(offsetType);
        item.setDisplayOffset(offset);
        item.setListenChapterIndex(chapterId);
        item.setListenOffset(offset);
        DbHelper.getInstance(context).updateByPrimaryKey(item);
        try {
            //阅读时间更新时，除了第一本书籍可以直接更新本地，其他的要重置所有位置。
            if (shelfItems.get(0).bookShelfItem != item) {
                rebuildDisplayList();
                listener.onShelfChanged();
            }
        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            e.printStackTrace();
        }
    }

    /**
     * The item is saved even when it is not on the shelf; only its reordering depends on the shelf
     * list.
     */
    public synchronized void touchBook(BookShelfItem item) {
        item.refreshReadTime();
        DbHelper.getInstance(context).updateByPrimaryKey(item);

        try {
            //阅读时间更新时，除了第一本书籍可以直接更新本地，其他的要重置所有位置。
            if (shelfItems.get(0).bookShelfItem != item) {
                rebuildDisplayList();
                listener.onShelfChanged();
            }
        } catch (Exception e) {
            CrashReporter.reportException(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Cancels every pending refresh message, ending all self-repeating check chains, and
     * unregisters both ad loaders.
     */
    public void release() {
        refreshHandler.removeMessages(1);
        refreshHandler.removeCallbacksAndMessages(null);
        if (feedAdLoader != null) feedAdLoader.unregister();
        if (bannerAdLoader != null) bannerAdLoader.unregister();
    }

    /**
     * Drops all slots and every type-3 entry; the add-more entry stays until the next
     * rebuildDisplayList.
     */
    public void removeAdItems() {
        adSlots.clear();
        for (Iterator<BookShelfRenderObject> it = shelfItems.iterator(); it.hasNext(); ) {
            BookShelfRenderObject item = it.next();
            if (item.bookShelfItem.getBookType() == 3) {
                it.remove();
            }
        }
    }

    //移除视图
    public void removeRenderObject(BookShelfRenderObject object) {
        if (object == null){
            return;
        }
        try {
            adSlots.remove(object);
            shelfItems.remove(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When expiry is enabled, books from sources 10, 11 or any starting with "72" that are unread
     * and older than their window are removed from the given list and deleted from the database. A
     * missing add date is stamped with the current date and saved, so the countdown starts on the
     * next load.
     */
    public void removeExpiredBooks(List<BookShelfItem> items) {
        if (shelfLimit <= 0){//非限定模式
            return;
        }
        for (Iterator<BookShelfItem> it = items.iterator(); it.hasNext(); ) {
            BookShelfItem item = it.next();
            String source = item.getSource();
            if (TextUtils.isEmpty(source) || item.isRead() == 1) {
                continue;
            }
            String addTime = item.getAddTime();
            if (source.equals("10") || source.equals("10.0") || source.equals("11") || source.equals("11.0") || source.startsWith("72")) {
                if (TextUtils.isEmpty(addTime)) {
                    item.setAddTime(AppUtils.getCurrentDate());
                    DbHelper.getInstance(EvveZaApplication.getContext()).updateByPrimaryKey(item);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        // Today's date at 00:00:00, milliseconds left unchanged, so the comparison
                        // below works on whole days.
                        now.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        now.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        now.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE));
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Date d = sdf.parse(addTime);
                        calendar.setTime(d);
                        Calendar addDate = Calendar.getInstance();
                        addDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        addDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        // Day plus 6 rolls into the next month when needed because Calendar is
                        // lenient by default. The hour, minute and second stay at the current
                        // clock time.
                        addDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 6);
                        // Example: added on day 1, the limit is day 7 at the current time of day.
                        // Midnight of day 7 is not after it, so the book stays; midnight of day 8
                        // is, so the book goes on the eighth day. An add date that fails to parse
                        // leaves the book in place.
                        if (now.after(addDate)) {
                            it.remove();
                            DbHelper.getInstance(context).deleteByPrimaryKey(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resumes the shown cover ad and re-registers the left-image loader after release unregistered
     * it.
     */
    public void onResume() {
        if (adView != null && adHolder != null){
            adHolder.resume();
        }
        if (bannerAdLoader != null){
            bannerAdLoader.register();
        }
    }

    //初始化书架，加载数据库
    public void init(ShelfChangeListener listener) {
        this.listener = listener;
        loadShelfFromDb();
        adRequested = false;
        adRequestCount = 0;
    }

    public int getBookCount() {
        return shelfItems.size();
    }

    //重建带有广告的加载列表， 广告进行了显示排序
    public synchronized void rebuildDisplayList() {
        //处理原有列表数据，剔除掉广告和新增图标，然后按阅读时间降序
        for (Iterator<BookShelfRenderObject> it = shelfItems.iterator(); it.hasNext(); ) {
            BookShelfItem item = it.next().bookShelfItem;
            if (item.isAddMore() || item.isAd()) {
                it.remove();
            }
        }
        Collections.sort(shelfItems, (bookShelfRenderObject, t1) -> {
            long num1 = bookShelfRenderObject.bookShelfItem.getReadTimer();
            long num2 = t1.bookShelfItem.getReadTimer();
            return Long.compare(num2, num1);
        });


        // pos counts positions in the new list, ads included, which matches how rebuildAdSlots
        // computed adIndex. A slot whose index is reached but is still empty is skipped, yet i and
        // pos still advance so later slot indices stay aligned.
        List<BookShelfRenderObject> oldList = new ArrayList<>(shelfItems);
        shelfItems.clear();
        int i = 0;//广告槽位对应位置
        int pos = 0;//加载的元素数量对应位置
        for (BookShelfRenderObject item : oldList) {
            if (i < adSlots.size()) {
                BookShelfRenderObject slot = adSlots.get(i);
                if (pos == slot.adIndex) {
                    //广告槽位可用
                    //当槽位的图书对象和广告视图视图都存在时才展示广告
                    if (slot.bookShelfItem != null && slot.adView != null) {
                        shelfItems.add(slot);
                    }
                    //进位
                    i++;
                    pos++;
                }
            }
            shelfItems.add(item);
            pos++;
        }
        // Only the next unused slot can follow the last book, e.g. cover slot index 2 with two
        // books lands after both.
        if (i < adSlots.size()) {
            BookShelfRenderObject slot = adSlots.get(i);
            if (slot != null && pos == slot.adIndex && slot.bookShelfItem != null && slot.adView != null) {
                shelfItems.add(slot);
            }
            //展示在队尾
        }
        // The add-more entry is a new empty BookInfo with type 5 and is always last; an empty
        // shelf gets none.
        if (shelfItems.size() > 0) {
            BookShelfItem addMore = new BookShelfItem(new BookInfo());
            addMore.setBookType(5);
            BookShelfRenderObject addMoreObj = new BookShelfRenderObject();
            addMoreObj.bookShelfItem = addMore;
            shelfItems.add(addMoreObj);
        }
    }

    /**
     * Sends "id-source," for each entry except ads, e.g. "12-10,40-72,", trailing comma included;
     * the add-more entry is not skipped.
     */
    public synchronized void uploadBookIds() {
        try {
            String cats = "";
            StringBuilder c = new StringBuilder();
            for (BookShelfRenderObject item : shelfItems) {
                BookShelfItem shelf = item.bookShelfItem;
                if (shelf.isAd()) continue;
                c.append(shelf.getBookId());
                c.append("-");
                c.append(shelf.getSource());
                c.append(",");
            }
            cats = c.toString();
            ShelfApi.instance().uploadBookIds(context, cats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean upsertBook(BookInfo b, int chapter, int offset, boolean rebuild, boolean update) {
        int ix;
        try {
            ix = indexOfBook(b.getSiteBookID());
            if (ix < 0) {
                BiReporter.reportRecommendLog(context, b.getSiteBookID(), chapter, "add", b.getSource());
                BookShelfItem item = new BookShelfItem(b);
                item.setChapterIndex(chapter);
                item.setDisplayOffset(offset);
                BookShelfRenderObject obj = new BookShelfRenderObject();
                obj.bookShelfItem = item;
                addIfAbsent(obj);
                DbHelper.getInstance(context).insert(item);
            } else {
                shelfItems.get(ix).bookShelfItem.refreshReadTime();
                if (update) {
                    shelfItems.get(ix).bookShelfItem.setDisplayOffset(offset);
                    shelfItems.get(ix).bookShelfItem.setDataOffset(0);
                    shelfItems.get(ix).bookShelfItem.setChapterIndex(chapter);
                }

                shelfItems.get(ix).bookShelfItem.setCopyrightName(b.getCopyrightName());
                shelfItems.get(ix).bookShelfItem.setAuthor(b.getAuthor());
                DbHelper.getInstance(context).updateByPrimaryKey(shelfItems.get(ix).bookShelfItem);
            }
            if (rebuild) {
                rebuildDisplayList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ix < 0;
    }

    /**
     * The upload runs only when a new book was actually added and upload is true.
     */
    public boolean upsertBookAndUpload(BookInfo b, int chapter, int offset, boolean rebuild, boolean update, boolean upload) {
        boolean added = upsertBook(b, chapter, offset, rebuild, update);
        if (added && upload) {
            uploadBookIds();
        }
        return added;
    }

    /**
     * Like upsertBook, but the offset resets to 0, the full flag is copied, and the ad slot plan
     * is always discarded, so ads must be reloaded through showAds before they appear again.
     */
    public synchronized boolean upsertBookSimple(BookInfo b, int chapter, boolean rebuild, boolean update) {
        int ix;
        try {
            ix = indexOfBook(b.getSiteBookID());
            if (ix < 0) {
                BiReporter.reportRecommendLog(context, b.getSiteBookID(), chapter, "add", b.getSource());
                BookShelfItem item = new BookShelfItem(b);
                item.setChapterIndex(chapter);
                BookShelfRenderObject obj = new BookShelfRenderObject();
                obj.bookShelfItem = item;
                addIfAbsent(obj);
                DbHelper.getInstance(context).insert(item);
            } else {
                shelfItems.get(ix).bookShelfItem.refreshReadTime();
                if (update) {
                    shelfItems.get(ix).bookShelfItem.setDisplayOffset(0);
                    shelfItems.get(ix).bookShelfItem.setDataOffset(0);
                    shelfItems.get(ix).bookShelfItem.setChapterIndex(chapter);
                }

                shelfItems.get(ix).bookShelfItem.setCopyrightName(b.getCopyrightName());
                shelfItems.get(ix).bookShelfItem.setAuthor(b.getAuthor());
                shelfItems.get(ix).bookShelfItem.setFullFlag(b.getFullFlag());
                DbHelper.getInstance(context).updateByPrimaryKey(shelfItems.get(ix).bookShelfItem);
            }
            rebuildAdSlots(true);
            if (rebuild) {
                rebuildDisplayList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ix < 0;
    }

    /**
     * The upload runs only when a new book was actually added and upload is true.
     */
    public boolean upsertBookSimpleAndUpload(BookInfo b, int chapter, boolean rebuild, boolean update, boolean upload) {
        boolean added = upsertBookSimple(b, chapter, rebuild, update);
        if (added && upload) {
            uploadBookIds();
        }
        return added;
    }

    /**
     * Returns book ids joined by commas, e.g. "12,40", skipping ads and id 0; an empty shelf gives
     * an empty string.
     */
    public synchronized String getBookIdsString() {
        StringBuilder s = new StringBuilder();
        for (BookShelfRenderObject obj : shelfItems) {
            BookShelfItem item = obj.bookShelfItem;
            if (item.isAd() || item.getBookId() == 0) {
                continue;
            }
            s.append(item.getBookId()).append(",");
        }
        if (s.toString().length() > 1) {
            return s.toString().substring(0, s.length() - 1);
        }
        return "";
    }

    /**
     * Hands out the live list, not a copy; loadShelfFromDb and reloadShelf later replace it with a
     * new list.
     */
    public List<BookShelfRenderObject> getShelfItems() {
        return this.shelfItems;
    }

    /**
     * Sends each real book's id and chapter count, then handles the reply asynchronously. A
     * non-zero code changes nothing; code 0 clears all update flags first, so only books named in
     * this reply end up marked.
     */
    public synchronized void checkBookUpdates() {
        try {
            CheckBookStateBean list = new CheckBookStateBean();
            for (BookShelfRenderObject obj : shelfItems) {
                BookShelfItem item = obj.bookShelfItem;
                if (item.isAd() || item.isAddMore()) {
                    continue;
                }
                list.addBook(item.getBookId(), item.getChapterCount());
            }
            ShelfApi.instance().getUpdateBook(context, list, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getCode() != 0) {
                        return;
                    }
                    //保存被更新的书籍
                    try {
                        List<BookState> bookStates = (List<BookState>) AppHelper.convertObjectWithType(response.getData(),
                                new TypeToken<List<BookState>>() {
                                }.getType());
                        //先清空标注
                        clearUpdateFlags();
                        if (bookStates != null && bookStates.size() > 0) {
                            Set<Integer> ids = new HashSet<>();
                            for (BookState bookState : bookStates) {
                                // Deleted books are removed locally and the remaining ids are
                                // uploaded, once for each such book.
                                if (bookState.getDel() == 1) {                        //已删除的书籍，移出书架
                                    removeBookAndUpload(bookState.getBookId());
                                } else {
                                    updateBookCover(bookState.getBookId(), bookState.getImgName(), bookState.getUpdated() == 1);
                                    if (bookState.getUpdated() == 1) {
                                        ids.add(bookState.getBookId());
                                    }
                                    updateFullFlag(bookState.getBookId(), bookState.getFullFlag());
                                }
                            }
                            // Only books whose updated value is 1 get their chapters downloaded.
                            downloadUpdatedChapters(ids);
                        }
                        // The listener is notified after any successful reply, even one with no
                        // book states.
                        BookShelfManager.this.listener.onShelfChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fee type 0 maps to state 1; every other value maps to 2.
     */
    public int toFeeState(int feeType) {
        return feeType == 0 ? 1 : 2;
    }

    /**
     * Called after reorders and server update checks so the shelf view can redraw.
     */
    public interface ShelfChangeListener {
        void onShelfChanged();
    }
}
