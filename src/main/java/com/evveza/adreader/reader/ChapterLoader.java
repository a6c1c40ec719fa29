/*
 * Loads one chapter's stored content through BookMarkStorage and reports the id of the chapter
 * that follows it; getNextChapterIndex can only return a real id after loadChapter has run.
 */
package com.evveza.adreader.reader;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.bean.pay.ChapterContent;

public class ChapterLoader {

    private ChapterContent content;

    private boolean isContentEmpty() {
        return null == content || TextUtils.isEmpty(content.getContent());
    }

    //获取下一章
    public int getNextChapterIndex(Context context) {
        if (null == content) {
            return 0;
        }
        if (!TextUtils.isEmpty(content.getNextChapterId())) {
            if ("lastpage".equals(content.getNextChapterId())) {
                return 0;
            }
            return Integer.parseInt(content.getNextChapterId());
        }
        return 0;
    }


    /**
     * Returns true only when content was found and its text is not empty.
     */
    public boolean loadChapter(Context context, int bookId, int chapterId) {
        content = BookMarkStorage.getChapterContent(context, bookId, chapterId);
        return !isContentEmpty();
    }
}
