/*
 * The title row of a block, built by callers through setters rather than read-only like the reply
 * beans; a fresh instance has ids of 0, null texts and isMore 0.
 */
package com.evveza.adreader.bean.bookstore;

/** The title row of a block. */
public class BookStoreHeaderOnlyText {
    private int id;
    private int hdMoreId;
    private String displayName;
    private String subTitle;
    /**
     * An int flag, and nothing here restricts it to 0 or 1.
     */
    private int isMore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHdMoreId() {
        return hdMoreId;
    }

    public void setHdMoreId(int hdMoreId) {
        this.hdMoreId = hdMoreId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIsMore() {
        return isMore;
    }

    public void setIsMore(int isMore) {
        this.isMore = isMore;
    }
}
