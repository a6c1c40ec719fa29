/*
 * Hooks a chapter downloader calls to report progress and ask whether to continue.
 */
package com.evveza.adreader.service.download.book;

public interface ChapterCallback {
    void onChapterLoaded(int bookId, int chapterId);

    int checkBeforeDownload(int bookId);

    int checkChapterDownloaded(int bookId, int chapterId);
}
