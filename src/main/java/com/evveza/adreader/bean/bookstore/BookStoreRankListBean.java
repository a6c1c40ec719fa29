/*
 * One book of a store block, read-only, and shared as the list element type of BookStoreRank,
 * BookStoreRanking and BookStoreRecommend.
 */
package com.evveza.adreader.bean.bookstore;

/** A book in a store block. */
public class BookStoreRankListBean {
    /**
     * id and bookId are both kept, and neither is derived from the other.
     */
    private int id;
    private int bookId;
    private String bookName;
    private String bookPic;
    private String iconUrl;
    /** 0, 1, 2: the rank badge shown on the cover */
    private int iconId;
    private String authorName;
    private String classifySecondName;
    private String intro;
    private String recommend;
    private String readerDesc;
    /**
     * Kept as text, so a value such as "9.5" must be parsed before any arithmetic.
     */
    private String score;
    private int words;
    /** 2: open the reader instead of the detail page */
    private int isGoRead;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconId() {
        return iconId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public String getIntro() {
        return intro;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getReaderDesc() {
        return readerDesc;
    }

    public String getScore() {
        return score;
    }

    public int getWords() {
        return words;
    }

    /**
     * Returns the raw int; per the field comment, only 2 selects opening the reader, so any other
     * value is not that case.
     */
    public int getIsGoRead() {
        return isGoRead;
    }
}
