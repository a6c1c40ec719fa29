/*
 * Adapts one running book download to ChapterCallback: it records each loaded chapter on the task,
 * pushes progress through DLBookService, and answers the downloader's checks with numeric codes
 * that the download loop later turns into a task status.
 */
package com.evveza.adreader.service.download.book;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.model.DLBookTask;

class ChapterDownloadCallback implements ChapterCallback {

    final DLBookService service;
    final DLBookTask task;
    /**
     * Passed unchanged as the totalChapters argument of notifyProgress, so it sets the progress
     * step rather than a chapter position.
     */
    final int startIndex;

    ChapterDownloadCallback(DLBookService service, DLBookTask task, int offset) {
        this.service = service;
        this.task = task;
        this.startIndex = offset;
    }

    @Override
    public void onChapterLoaded(int bookId, int chapterId) {
        task.setCurrentChapterId(chapterId);
        service.notifyProgress(task, startIndex);
    }

    @Override
    public int checkBeforeDownload(int bookId) {
        int ret = 0;
        // Checked in this order: status 6 (set by DLBookEngine.removeTask) gives 4, no network
        // gives -1, a pending cancel gives 2 and clears the flag so one request stops one
        // download, otherwise 0.
        if (task.getStatus() == 6) {
            ret = 4;
        } else {
            if (!NetworkUtils.isConnected()) {
                ret = -1;
            } else {
                if (service.cancelRequested) {
                    service.cancelRequested = false;
                    ret = 2;
                }
            }
        }
        return ret;
    }

    @Override
    public int checkChapterDownloaded(int bookId, int chapterId) {
        int ret = 0;
        if (task.getStatus() == 6) {
            ret = 4;
        } else if (service.needsDownload(bookId, chapterId)) {
            task.setCurrentChapterId(chapterId);
            service.notifyProgress(task, startIndex);
            ret = 3;
        } else {
            if (!NetworkUtils.isConnected()) {
                ret = -1;
            } else {
                if (service.cancelRequested) {
                    service.cancelRequested = false;
                    ret = 2;
                }
            }
        }
        return ret;
    }
}
