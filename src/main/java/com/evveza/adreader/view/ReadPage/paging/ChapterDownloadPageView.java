/*
 * Opens reading chapters that may not be stored locally yet. When the parent controller fails to
 * open a chapter, it downloads the chapter on a worker thread and then jumps to it on the UI
 * thread, or retries on a 500 ms loop. After a successful flip it caches the neighbouring chapters
 * in the background. The shared isDownloading flag allows only one foreground download at a time,
 * and it is cleared once the result has been handled. Whether a chapter is stored is decided by
 * BookMarkStorage.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.ChapterApi;

public class ChapterDownloadPageView extends ReadPageController {
    public ChapterDownloadPageView(PageView curView, ViewGroup activityRoot,
                                   ViewGroup adView, ViewGroup payingView, ViewGroup menuTop,
                                   ViewGroup menuBottom, ViewGroup menuCate, ViewGroup menuSpeech,
                                   View menuTopBg, View menuBottomBg, ImageView autoPageBegin,
                                   ImageView autoPageClose, FullScreenAdView fullScreenAdView,
                                   BookShelfItem book) {
        super(curView, activityRoot, adView, payingView,
                menuTop, menuBottom, menuCate, menuSpeech,
                menuTopBg, menuBottomBg, autoPageBegin, autoPageClose,
                fullScreenAdView, book);
    }

    /**
     * 获取目标章节内容，并缓存相邻章节内容
     */
    private void downloadAndPrefetch(final int targetId, final int pageCount,
                                     final int pageIndex, final boolean hasLastVolume, final boolean isPrev) {
        // Only one foreground download runs at a time: a call while isDownloading is set returns
        // at once and starts no neighbour prefetch either.
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        downloadingChapterId = targetId;
        // A pageCount of -1, which loadPrevChapter passes when isTail is set, marks a download
        // meant to land on the chapter's tail position.
        isDownloadingToTail = pageCount == -1;
        new Thread(() -> {
            // Gives this worker thread its own Looper, which Android requires before a Handler can
            // be created on it.
            Looper.prepare();
            // 获取到当前章节
            DLChapterResult curR = ChapterApi.instance()
                    .downloadChapter(context, book.getBookId(), book.getBookName(), targetId, hasLastVolume);
            // With hasLastVolume set the chapter is only stored: no jump or toast follows, and the
            // flags are cleared here on the worker thread.
            if (hasLastVolume) {
                isDownloading = false;
                isDownloadingToTail = false;
                return;
            }
            ((Activity)context).runOnUiThread(() -> {
                // Code 0 is a failure, 1 is a readable chapter, and 2 or 4 carry pay info, in
                // which case the chapter opens at page 0, index 0 with that pay info; any other
                // code only clears the flags.
                switch (curR.code) {
                    case 0:
                        // 下载失败
                        if (!NetworkUtils.isConnected()) {
                            Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        jumpToChapter(targetId, pageCount, pageIndex, null, isPrev);
                        break;
                    case 2:
                    case 4:
                        jumpToChapter(targetId, 0, 0, curR.payInfo, isPrev);
                        // 显示付费详情
                        break;
                }
                // The flags are cleared after the UI step for every code, so the next call can
                // start a new download.
                isDownloading = false;
                isDownloadingToTail = false;
            });

        }).start();

        // 缓存相邻章节
        new Thread(() -> {
            // This prefetch runs in parallel with the foreground download above.
            Looper.prepare();
            // 判断前一章是否已缓存
            int downloadID = targetId - 1;
            // The previous chapter (target - 1) is fetched only if it is not cached and its id is
            // above the book id; for target 1005 in book 1000 that is 1004.
            if (!isChapterDownloaded(downloadID) && downloadID > book.getBookId()) {
                ChapterApi.instance()
                        .downloadChapter(context, book.getBookId(), book.getBookName(), downloadID, true);
            }

            int downloadNextID = targetId + 1;
            // The next chapter is fetched only if it is not cached and its id is at most book id
            // plus chapter count; with book id 1000 and 50 chapters, 1050 is the last id tried.
            if (!isChapterDownloaded(downloadNextID)
                    && downloadNextID <= book.getBookId() + book.getChapterCount()) {
                DLChapterResult nextR = ChapterApi.instance()
                        .downloadChapter(context, book.getBookId(), book.getBookName(), downloadNextID, true);

                ((Activity)context).runOnUiThread(() -> {
                    // A stored next chapter is preloaded, with its pay info for codes 2 and 4;
                    // other codes are ignored here.
                    switch (nextR.code) {
                        case 1:
                            preloadChapter(null);
                            break;
                        case 2:
                        case 4:
                            preloadChapter(nextR.payInfo);
                            break;
                    }

                });
            }
        }).start();
    }

    /**
     * Downloads targetId up to retryCount times, 500 ms apart, and jumps to it on the first
     * success. retryCount is a shared field, so failed attempts use it up for later calls: with 3
     * and three failures the thread sleeps about 1.5 s and leaves it at 0, after which openChapter
     * uses downloadAndPrefetch instead.
     */
    private void retryDownloadChapter(final int targetId, final int pageCount, final int pageIndex) {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        downloadingChapterId = targetId;
        isDownloadingToTail = pageCount == -1;

        new Thread(() -> {
            Looper.prepare();
            while (retryCount > 0) {
                // 获取到当前章节
                DLChapterResult curR = ChapterApi.instance()
                        .downloadChapter(context, book.getBookId(), book.getBookName(), targetId, false);
                if (curR.code == 1) {
                    // Zeroing retryCount ends the loop right after the jump is posted, skipping
                    // the sleep.
                    retryCount = 0;
                    ((Activity)context).runOnUiThread(() -> jumpToChapter(targetId, pageCount, pageIndex, null, false));
                    continue;
                }

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retryCount --;
            }
            // The flags are cleared from the worker thread once the loop ends, whether or not any
            // attempt succeeded.
            isDownloading = false;
            isDownloadingToTail = false;
        }).start();
    }

    /**
     * 下载下一章并预加载
     */
    private void downloadCurrentChapter() {
        // Targets the chapter after curChapter; an id of 0 means there is none.
        int downloadId = getNextChapterId(curChapter);
        if (downloadId == 0) {
            return;
        }
        if (!isChapterDownloaded(downloadId)) {
            new Thread(() -> {
                Looper.prepare();
                DLChapterResult nextR = ChapterApi.instance()
                        .downloadChapter(context, book.getBookId(), book.getBookName(), downloadId, true);

                ((Activity)context).runOnUiThread(() -> {
                    switch (nextR.code) {
                        case 1:
                            preloadChapter(null);
                            break;
                        case 2:
                        case 4:
                            preloadChapter(nextR.payInfo);
                            break;
                    }
                });
            }).start();
        }
    }

    /**
     * 缓存上一章
     */
    private void prefetchChapter() {
        // A previous-chapter id of 0 means there is no earlier chapter; otherwise an uncached one
        // is stored in the background with no UI follow-up.
        int downloadId = curChapter.getPreviousChapterId();
        if (downloadId == 0) {
            return;
        }
        if (!isChapterDownloaded(downloadId)) {
            new Thread(() -> {
                Looper.prepare();
                ChapterApi.instance()
                        .downloadChapter(context, book.getBookId(), book.getBookName(), downloadId, true);

            }).start();
        }
    }


    /**
     * 打开目标章节
     */
    @Override
    FlipResult openChapter(boolean autoBuy, int targetId, int chapterPage, int pageIndex, DLChapterPayInfo payInfo) {
        // On success the next chapter is downloaded and preloaded and the previous one cached.
        FlipResult flipResult = super.openChapter(autoBuy, targetId, chapterPage, pageIndex, payInfo);
        if (flipResult.success) { // 如果成功跳转
            downloadCurrentChapter();
            prefetchChapter();
        } else {    // 跳转失败
            // On failure a download starts only when volumeState is 1: with no retries left, one
            // download plus neighbour prefetch runs with autoBuy passed as isPrev; otherwise the
            // retry loop runs.
            if (volumeState == 1) {
                // 重试获取章节内容
                if (retryCount <= 0) {
                    downloadAndPrefetch(targetId, chapterPage, pageIndex, false, autoBuy);
                } else {
                    retryDownloadChapter(targetId, chapterPage, pageIndex);
                }
            }
        }
        return flipResult;
    }

    /**
     * 加载下一章
     */
    @Override
    FlipResult loadNextChapter(boolean autoBuy) {
        FlipResult flipResult = super.loadNextChapter(autoBuy);
        if (flipResult.success) { // 如果成功跳转
            downloadCurrentChapter();
        } else {    // 跳转失败
            // flipResult.chapterId names the chapter to fetch, opened at page 0; autoBuy is passed
            // as hasLastVolume, so when it is true the chapter is only stored and no jump follows.
            downloadAndPrefetch(flipResult.chapterId, 0,
                    0, autoBuy, false);
        }
        return flipResult;
    }

    /**
     * 加载上一章
     */
    @Override
    FlipResult loadPrevChapter(boolean autoBuy, boolean isTail) {
        FlipResult flipResult = super.loadPrevChapter(autoBuy, isTail);
        if (flipResult.success) { // 如果成功跳转
            // The previous chapter is cached only when the chapter just opened carries no pay
            // info.
            if (!curChapter.hasPayInfo()) {
                prefetchChapter();
            }
        } else {    // 跳转失败
            // isTail maps to position -1 so the downloaded chapter is requested at its tail,
            // otherwise 0.
            int position = isTail ? -1 : 0;
            // 下载前一章
            downloadAndPrefetch(flipResult.chapterId, position,0, autoBuy, false);
        }
        return flipResult;
    }

    /**
     * 章节是否已下载到本地
     */
    @Override
    protected boolean isChapterDownloaded(int chapterId) {
        // A chapter counts as downloaded when storage reports it does not need downloading.
        return !BookMarkStorage.needDownloadChapter(context, book.getBookId(), chapterId);
    }
}
