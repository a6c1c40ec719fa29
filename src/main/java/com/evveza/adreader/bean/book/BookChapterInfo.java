/*
 * Read-only chapter record: an int id, a name and the text content, each with only a getter.
 */
package com.evveza.adreader.bean.book;

public class BookChapterInfo {
    private int chapterId;
    private String name;
    private String content;

    public int getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
