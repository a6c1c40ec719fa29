package com.evveza.adreader.bus;

import com.evveza.adreader.view.ReadPage.paging.ChapterPage;

/**
 * Posted by the listening service when the chapter it reads aloud has been loaded.
 */
public class ChapterLoadedEvent {
    private final ChapterPage chapterPage;

    public ChapterLoadedEvent(ChapterPage chapterPage) {
        this.chapterPage = chapterPage;
    }

    public ChapterPage getChapterPage() {
        return chapterPage;
    }
}
