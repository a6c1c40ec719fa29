/*
 * Holds one listed book as an int book id plus name, cover picture, author and intro strings, read
 * through getters; nothing in the class sets them.
 */
package com.evveza.adreader.bean.rankList;

/** A book of a section's book list (/goway/goread/app/section/book/list). */
public class RankListBean {
    private int bookId;
    private String bookName;
    private String bookPic;
    private String authorName;
    private String intro;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getIntro() {
        return intro;
    }
}
