/*
 * Keeps a window of previous, current and next ChapterPage objects for one book and moves it as
 * the reader jumps or flips chapters. Public calls such as jumpToChapter, flipNext and flipPrev go
 * through the protected hooks loadContent, advanceNext and advancePrev, which a subclass extends
 * to download what isChapterLocal rejects; the listener is told of each successful load.
 * preloadNearby fills the next slot on a worker thread, and a generation counter drops preloads
 * made stale by a new jump. Reading position is kept on bookItem, saved to history and the cloud
 * shelf, and forwarded to an unlock manager.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.reader.SuperUnlockManager;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;

import java.util.Set;

public abstract class PageLoader {
    protected Context context;
    protected BookShelfItem bookItem;

    private ChapterLoadListener listener;
    /**
     * Created per book in the constructor; ChapterPage.load receives it, and recordProgress
     * forwards page positions to it.
     */
    private SuperUnlockManager progressRecorder;

    /**
     * Three-slot window around the chapter shown: advanceNext and advancePrev rotate pages between
     * the slots, preloadNearby fills nextContent in the background, and loadAndNotify empties all
     * three.
     */
    private ChapterPage prevContent;
    protected ChapterPage currentContent;
    private ChapterPage nextContent;

    /**
     * Target chapter of the latest jump or download; reloadCurrent reloads it.
     */
    protected int currentIndex;
    /**
     * Set by the subclass while a foreground download runs, so overlapping downloads are dropped.
     */
    protected boolean loading;
    /**
     * Remaining download attempts for the subclass; reloadCurrent sets it to 6.
     */
    protected int retryCount;
    protected int loadState = 1; // 1:无数据 2:有数据 3:数据错误 4:无正文内容
    /**
     * Bumped by each loadAndNotify; a preload thread keeps the value it started with and publishes
     * its page only if the value is unchanged, so a page fetched for an earlier position never
     * lands in nextContent. volatile makes the bump visible to worker threads.
     */
    private volatile int preloadGeneration;

    PageLoader(Context context, BookShelfItem item, ChapterLoadListener listener) {
        this.context = context;
        this.bookItem = item;
        this.listener = listener;
        this.progressRecorder = new SuperUnlockManager(item.getBookId());
        syncListenIndex();
    }

    private boolean hasNextChapter() {
        return currentContent != null && currentContent.getNextChapterId() > 0;
    }

    private boolean hasPreviousChapterOf(ChapterPage page) {
        return page != null && page.getPreviousChapterId() > 0;
    }

    /**
     * Synchronized because preload threads and the UI thread both call it. A chapter that
     * isChapterLocal rejects loads only with payInfo; otherwise, or when ChapterPage.load fails,
     * the result is null.
     */
    private synchronized ChapterPage loadChapter(int chapterId, DLChapterPayInfo payInfo) {
        if (!isChapterLocal(chapterId)) {
            if (payInfo == null) {
                return null;
            }
        }

        ChapterPage page = new ChapterPage();
        boolean ok = page.load(context,
                bookItem.getBookId(),
                chapterId,
                payInfo,
                ReadPageController.getSuperUnlockCfg(),
                progressRecorder);
        if (!ok) {
            return null;
        }

        return page;
    }

    private void syncListenIndex() {
        bookItem.getListenChapterIndex();
    }

    /**
     * Records the outcome in loadState: null gives 1, empty content 4, content 2, and an exception
     * 3 with a null return. The subclass reads loadState to decide whether to download.
     */
    private ChapterPage loadChapterSafely(int chapterId, DLChapterPayInfo payInfo) {
        ChapterPage page = null;
        try {
            page = loadChapter(chapterId, payInfo);
            if (page != null) {
                if (TextUtils.isEmpty(page.getContent())) {
                    // 无正文内容
                    this.loadState = 4;
                } else {
                    this.loadState = 2;
                }
            } else {
                this.loadState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.loadState = 3;
        }
        return page;
    }

    public void reloadCurrent() {
        // A positive retryCount makes the subclass retry the download up to six times if the
        // chapter is not available.
        retryCount = 6;
        loadAndNotify(currentIndex, null);
    }

    protected void loadAndNotify(int chapterId, DLChapterPayInfo payInfo) {
        // 清掉已缓存章节
        currentContent = null;
        prevContent = null;
        nextContent = null;
        preloadGeneration++;

        LoadResult result = loadContent(chapterId, payInfo);
        if (result.success) {
            // The listen index changes and the listener fires, at page 0, only when the load
            // succeeds.
            bookItem.setListenChapterIndex(chapterId);
            if (listener != null) {
                listener.onChapterLoaded(currentContent, 0);
            }
        }
    }

    /**
     * 跳转到指定章节
     */
    public boolean jumpToChapter(int chapterId) {
        // Only a chapter that needs downloading while offline is refused with a toast; it returns
        // true even when the load itself then fails.
        if (!isChapterLocal(chapterId) && !NetworkUtils.isConnected()) {
            Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        loadAndNotify(chapterId, null);
        return true;
    }

    /**
     * 下一章
     */
    public boolean flipNext() {
        // Returns true whenever a next chapter id exists, even if advanceNext fails and the
        // subclass starts a download; the listener fires only on success.
        if (!hasNextChapter()) {
            return false;
        }
        LoadResult result = advanceNext(false);
        if (result.success) {
            if (listener != null) {
                listener.onChapterLoaded(currentContent, 0);
            }
        }
        return true;
    }

    /**
     * 上一章
     */
    public boolean flipPrev() {
        // Same contract as flipNext, for the previous chapter.
        if (!hasPreviousChapterOf(currentContent)) {
            return false;
        }
        LoadResult result = advancePrev();
        if (result.success) {
            if (listener != null) {
                listener.onChapterLoaded(currentContent, 0);
            }
        }
        return true;
    }

    /**
     * 刷新当前章节
     */
    public boolean refreshCurrent(int pageIndex) {
        // Reloads the chapter at bookItem's chapter index, not currentIndex, and copies that index
        // to the listen index whether or not the load succeeds; the listener gets the caller's
        // pageIndex so the view can restore its position.
        LoadResult result = loadContent(bookItem.getChapterIndex(), null);
        bookItem.setListenChapterIndex(bookItem.getChapterIndex());
        if (result.success) {
            if (listener != null) {
                listener.onChapterLoaded(currentContent, pageIndex);
            }
            return true;
        } else {
            return false;
        }
    }

    protected abstract boolean isChapterLocal(int chapterId);

    /**
     * Loads the chapter into currentContent; a chapter without pay info starts a background
     * preload of the next chapter. The result carries the requested id in both cases.
     */
    protected LoadResult loadContent(int chapterId, DLChapterPayInfo payInfo) {
        currentContent = loadChapterSafely(chapterId, payInfo);
        if (currentContent != null) {
            if (!currentContent.hasPayInfo()) {
                preloadNearby(null);
            }
        }
        return new LoadResult(currentContent != null, chapterId);
    }

    protected LoadResult advanceNext(boolean prefetchOnly) {
        // The caller must have checked hasNextChapter first, since currentContent is dereferenced
        // here.
        int nextChapterId = currentContent.getNextChapterId();

        // Moves forward only if the preloaded next page carries pay info or isChapterLocal accepts
        // the next id; a preloaded page is reused, otherwise the chapter is loaded synchronously.
        // On refusal the preloaded page is dropped and the id is returned so the subclass can
        // download it.
        if ((nextContent != null && nextContent.hasPayInfo()) || isChapterLocal(nextChapterId)) {
            bookItem.getListenChapterIndex();
            bookItem.setListenChapterIndex(nextChapterId);
            prevContent = currentContent;
            if (nextContent != null) {
                currentContent = nextContent;
                nextContent = null;
            } else {
                currentContent = loadChapterSafely(nextChapterId, null);
            }
            if (currentContent != null && !currentContent.hasPayInfo()) {
                preloadNearby(null);
            }
            return new LoadResult(currentContent != null, nextChapterId);
        } else {
            nextContent = null;
            return new LoadResult(false, nextChapterId);
        }
    }

    protected LoadResult advancePrev() {
        int previousChapterId = currentContent.getPreviousChapterId();

        // Mirror of advanceNext, except that it does not preload and a success returns chapter
        // index 0 rather than the id. prevContent is private and only advanceNext puts a page in
        // it.
        if ((prevContent != null && prevContent.hasPayInfo()) || isChapterLocal(previousChapterId)) {
            bookItem.getListenChapterIndex();
            bookItem.setListenChapterIndex(previousChapterId);
            nextContent = currentContent;
            if (prevContent != null) {
                currentContent = prevContent;
                prevContent = null;
            } else {
                currentContent = loadChapterSafely(previousChapterId, null);
            }
            return new LoadResult(currentContent != null, 0);
        } else {
            prevContent = null;
            return new LoadResult(false, previousChapterId);
        }
    }

    /**
     * Fills nextContent in the background. Without payInfo it targets the current chapter's next
     * id, only if one exists and isChapterLocal accepts it; with payInfo it targets that chapter.
     * Nothing starts if nextContent is already filled.
     */
    protected void preloadNearby(DLChapterPayInfo payInfo) {
        int chapterId = 0;
        if (payInfo == null) {
            if (currentContent != null && hasNextChapter() && isChapterLocal(currentContent.getNextChapterId())) {
                chapterId = currentContent.getNextChapterId();
            } else {
                return;
            }
        } else {
            chapterId = payInfo.getChapterId();
        }
        if (nextContent != null) {
            return;
        }
        int id = chapterId;
        int generation = preloadGeneration;
        new Thread(() -> {
            Looper.prepare();
            ChapterPage p = loadChapter(id, payInfo);
            // When the loaded page reports no next chapter, the chapter is downloaded again
            // through the six-argument downloadChapter and reloaded before being published.
            if (p != null && p.getNextChapterId() == 0) {
                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), "", id, true, true);
                p = loadChapter(id, payInfo);
            }
            ChapterPage page = p;
            // Example: a preload starts with generation 3, then loadAndNotify raises it to 4; the
            // page is discarded here, since 3 differs from 4.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> {
                    if (generation == preloadGeneration) {
                        nextContent = page;
                    }
                });
            } else if (generation == preloadGeneration) {
                nextContent = page;
            }
        }).start();
    }

    /**
     * 设置当前章节
     */
    public void setCurrentIndex(int pos) {
        currentIndex = pos;
    }

    /**
     * Saves the offset on bookItem with offset type 2, touches the shelf entry, writes a history
     * record with the listen chapter and offset, then may report to the cloud shelf.
     */
    public void saveReadProgress(int offset) {
        bookItem.setListenOffset(offset);
        bookItem.setOffsetType(2);
        BookShelfManager.getInstance().touchBook(bookItem);

        BookReadHistoryItem historyItem = new BookReadHistoryItem(bookItem);
        historyItem.setChapterIndex(bookItem.getListenChapterIndex());
        historyItem.setDisplayOffset(bookItem.getListenOffset());
        BookReadHistoryEngine recordEngine = new BookReadHistoryEngine(context);
        recordEngine.recordRead(historyItem);

        Set<String> recommendBooks = AppPrefs.getRecommendBooks();
        // Reports when the recommend set exists and either the contains check fails or the listen
        // index is at least 5 above the book id, for example 1005 against book id 1000.
        if (recommendBooks != null && (
                !recommendBooks.contains(bookItem.getBookId())
                        || bookItem.getListenChapterIndex() - bookItem.getBookId() >= 5)) {
            CloudyBookReportBean report = new CloudyBookReportBean(bookItem);
            CloudyBookShelfApi.instance()
                    .updateCloudyShelf(context, report, bookItem.getBookId(),
                            bookItem.getListenChapterIndex(),
                            bookItem.getListenOffset(), TimeUtils.millis2String(System.currentTimeMillis()),
                            bookItem.getSource(), new ApiListener() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            // A response code of 0 removes the locally stored report for this
                            // book; other codes and failures leave it in AppPrefs.
                            if (response.getCode() == 0) {
                                AppPrefs.removeCloudyBookReport(report.getBookId());
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errorMessage) {
                        }
                    });
        }
    }

    public void recordProgress(int pageIndex, int offset) {
        // currentIndex takes pageIndex only while it is still 0; the range is passed to the unlock
        // manager on every call.
        if (currentIndex == 0) {
            currentIndex = pageIndex;
        }
        progressRecorder.unlockRange(pageIndex, offset);
    }

    public interface ChapterLoadListener {
        void onChapterLoaded(ChapterPage chapterPage, int pageIndex);
    }

    /**
     * chapterIndex is the chapter id that was tried, except that a successful advancePrev reports
     * 0.
     */
    static class LoadResult {
        boolean success;
        int chapterIndex;

        LoadResult(boolean success, int chapterIndex) {
            this.success = success;
            this.chapterIndex = chapterIndex;
        }
    }
}
