/*
 * Extends the base page loader with network fetching: after the base class loads or turns a
 * chapter, a successful load queues background downloads of the neighbouring chapters, and a
 * failed one starts a download on a worker thread. Downloads go through ChapterApi, and their
 * result codes decide what follows: 1 reloads the chapter, 2 and 4 reload it with the returned pay
 * info, and 0 shows a toast. Reloads and preloads are posted to the UI thread when the context is
 * an Activity. The inherited loading flag, currentIndex and retryCount are state shared between
 * these paths and the base class.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;

public class ChapterPageLoader extends PageLoader {
    public ChapterPageLoader(Context context, BookShelfItem item, ChapterLoadListener listener) {
        super(context, item, listener);
    }

    /**
     * 开线程重试下载章节
     */
    private void downloadWithRetry(int chapterId) {
        // The loading flag is shared with prefetchAround, so only one foreground download runs at
        // a time; a call made while one is in flight is dropped.
        if (loading)
            return;

        loading = true;
        currentIndex = chapterId;
        new Thread(() -> {
            // Gives this worker thread a Looper, so code run on it that creates a Handler, such as
            // Toast.makeText, does not throw.
            Looper.prepare();

            // Loops until a download returns code 1 or retryCount runs out; with the 6 set by
            // reloadCurrent that is at most six attempts about 500 ms apart. retryCount is used up
            // here, so later failures in loadContent take the prefetchAround path.
            while (retryCount > 0) {
                DLChapterResult result = ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId, false);
                if (result.code == 1) {
                    retryCount = 0;
                    // The reload runs on the UI thread when an Activity is available, because
                    // loadAndNotify replaces the page slots and calls the listener; with a plain
                    // Context it runs on this worker thread.
                    if (context instanceof Activity) {
                        ((Activity)context).runOnUiThread(() ->loadAndNotify(chapterId, null));
                    } else {
                        loadAndNotify(chapterId, null);
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retryCount--;
                }
            }

            loading = false;
        }).start();
    }

    /**
     * Downloads chapterId on one worker thread and, when prefetchOnly is false, loads it into view
     * according to the result code; a second worker thread meanwhile downloads the chapters just
     * before and after. With prefetchOnly true the download only warms storage and then clears
     * loading.
     */
    private void prefetchAround(int chapterId, boolean prefetchOnly) {
        if (loading)
            return;

        loading = true;
        currentIndex = chapterId;
        new Thread(() -> {
            Looper.prepare();

            DLChapterResult result = ChapterApi.instance()
                    .downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId, prefetchOnly);
            if(!prefetchOnly){
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(() -> {
                        // Code 1 loads the downloaded chapter as is, codes 2 and 4 pass the
                        // returned payInfo so loadChapter accepts a chapter that isChapterLocal
                        // rejects, code 0 shows a no-network or fetch-failed toast, and any other
                        // code does nothing besides clearing loading.
                        switch (result.code) {
                            case 1:
                                loadAndNotify(chapterId, null);
                                break;
                            case 2:
                            case 4:
                                loadAndNotify(chapterId, result.payInfo);
                                break;
                            case 0:
                                if( !NetworkUtils.isConnected()){
                                    Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }

                        // loading is cleared inside the UI runnable, after loadAndNotify, so if
                        // the reload still fails, its nested loadContent call finds loading set
                        // and does not start another fetch.
                        loading = false;
                    });
                }else {
                    // Same dispatch as above, run directly on the worker thread when the context
                    // is not an Activity.
                    switch (result.code) {
                        case 1:
                            loadAndNotify(chapterId, null);
                            break;
                        case 2:
                        case 4:
                            loadAndNotify(chapterId, result.payInfo);
                            break;
                        case 0:
                            if( !NetworkUtils.isConnected()){
                                Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    loading = false;
                }
            } else {
                loading = false;
            }

        }).start();

        // The neighbour thread is not gated by loading and runs even when prefetchOnly is true.
        new Thread(() -> {
            Looper.prepare();

            // 前面章节
            int previousId = chapterId - 1;
            // The previous chapter is fetched only when isChapterLocal is false for it and its id
            // is above the book id; for book id 1000 and chapterId 1001, previousId 1000 is
            // skipped.
            if (!isChapterLocal(previousId) && previousId > bookItem.getBookId()) {
                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), previousId, true);
            }

            // 后面章节
            int nextId = chapterId + 1;
            // The next chapter's upper bound is the book id plus the chapter count; for book id
            // 1000 with 50 chapters, ids up to 1050 are fetched.
            if (!isChapterLocal(nextId) && nextId <= bookItem.getBookId() + bookItem.getChapterCount()) {
                DLChapterResult result = ChapterApi.instance()
                        .downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), nextId, true);
                // The result feeds preloadNearby with the same code mapping as the main download,
                // so the base loader can fill its next slot; code 0 and any other code are
                // ignored.
                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(() -> {
                        switch (result.code) {
                            case 1:
                                preloadNearby(null);
                                break;
                            case 2:
                            case 4:
                                preloadNearby(result.payInfo);
                                break;
                        }
                    });
                } else {
                    switch (result.code) {
                        case 1:
                            preloadNearby(null);
                            break;
                        case 2:
                        case 4:
                            preloadNearby(result.payInfo);
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Called only after a successful load, so currentContent is set; a next id of 0 means there is
     * no following chapter.
     */
    private void preloadNext() {
        int nextId = currentContent.getNextChapterId();
        if (nextId == 0)
            return;

        // Downloads in the background only when isChapterLocal is false, then hands the result to
        // preloadNearby, on the UI thread when the context is an Activity.
        if (!isChapterLocal(nextId)) {
            new Thread(() -> {
                Looper.prepare();

                DLChapterResult result = ChapterApi.instance()
                        .downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), nextId, true);

                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(() -> {
                        switch (result.code) {
                            case 1:
                                preloadNearby(null);
                                break;
                            case 2:
                            case 4:
                                preloadNearby(result.payInfo);
                                break;
                        }
                    });
                } else {
                    switch (result.code) {
                        case 1:
                            preloadNearby(null);
                            break;
                        case 2:
                        case 4:
                            preloadNearby(result.payInfo);
                            break;
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike preloadNext it tolerates a null currentContent, and it discards the download result
     * instead of preloading a page.
     */
    private void preloadPrevious() {
        if (currentContent == null)
            return;

        int previousId = currentContent.getPreviousChapterId();
        if (previousId == 0) {
            return;
        }

        if (!isChapterLocal(previousId)) {
            new Thread(() -> {
                Looper.prepare();

                ChapterApi.instance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), previousId, true);
            }).start();
        }
    }

    @Override
    protected boolean isChapterLocal(int chapterId) {
        // Returns the negation of BookMarkStorage.isChapterCached for this book, and every
        // isChapterLocal check in both loader classes uses this value.
        return !BookMarkStorage.isChapterCached(context, bookItem.getBookId(), chapterId);
    }

    @Override
    protected LoadResult loadContent(int chapterId, DLChapterPayInfo payInfo) {
        // The base class loads the page first; on success both neighbours are queued for download,
        // and on failure a fetch starts only when loadState is 1, meaning loadChapter returned
        // null, not when the content was empty or an exception occurred.
        LoadResult result = super.loadContent(chapterId, payInfo);
        if (result.success) {
            preloadNext();
            preloadPrevious();
        } else {
            if (loadState == 1) {
                // 无数据
                if (retryCount <= 0) {
                    // 无重试次数，直接下载
                    prefetchAround(chapterId, false);
                } else {
                    // A positive retryCount, set by reloadCurrent, selects the retrying download;
                    // otherwise a single attempt is made along with neighbour prefetch.
                    downloadWithRetry(chapterId);
                }
            }
        }
        return result;
    }

    @Override
    protected LoadResult advanceNext(boolean prefetchOnly) {
        // On failure the result holds the next chapter id that advanceNext did not take, and
        // prefetchOnly is passed through unchanged.
        LoadResult result = super.advanceNext(prefetchOnly);
        if (result.success) {
            preloadNext();
        } else {
            prefetchAround(result.chapterIndex, prefetchOnly);
        }
        return result;
    }

    @Override
    protected LoadResult advancePrev() {
        // Only a chapter without pay info triggers a download of the one before it; on failure the
        // result holds the previous chapter's id, which is fetched and loaded.
        LoadResult result = super.advancePrev();
        if (result.success) {
            if (!currentContent.hasPayInfo()) {
                preloadPrevious();
            }
        } else {
            prefetchAround(result.chapterIndex, false);
        }
        return result;
    }

}
