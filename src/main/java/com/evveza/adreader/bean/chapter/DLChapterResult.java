package com.evveza.adreader.bean.chapter;

/**
 * Outcome of a ChapterApi download. code: 1 done (or continue), 0 failed, -1 no network;
 * loadResult of a batch: 0/1 ok, 2 paused, 4 task removed, other failed; remains > 0: more batches.
 */
public class DLChapterResult {
    public int code;
    public int loadResult;
    public int remains;
    public boolean success;
    public int chapterIndex;
    public DLChapterPayInfo payInfo;
}
