/*
 * One book found by a condition search, read-only: its name, cover, author, intro, recommendation
 * text, word count and fullFlag.
 */
package com.evveza.adreader.bean.bookVault;

public class BookVaultConditionSearchDataBean {
    private int id;
    private String bookName;
    private String bookPic;
    private String authorName;
    private String intro;
    private String recommend;
    /**
     * A plain int count with no conversion here; it reads 0 when absent.
     */
    private int words;
    private int fullFlag;

    public int getId() {
        return id;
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

    public String getRecommend() {
        return recommend;
    }

    public int getWords() {
        return words;
    }

    public int getFullFlag() {
        return fullFlag;
    }
}
