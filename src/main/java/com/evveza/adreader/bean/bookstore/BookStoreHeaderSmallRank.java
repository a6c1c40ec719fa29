/*
 * One tab of a ranking block, filled by callers through setters. Only id, displayName and
 * childCount can be read back; the other fields are stored but this class never returns them.
 */
package com.evveza.adreader.bean.bookstore;

/** One tab of a ranking block. */
public class BookStoreHeaderSmallRank {
    private int id;
    private int type;
    private String name;
    private String displayName;
    private String subTitle;
    private String imageUrl;
    private int color;
    private String unit;
    private int isMore;
    private int isShowReaders;
    /**
     * Stored as given and not tied to any list here, so callers must keep it in step with the
     * entries they show.
     */
    private int childCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIsMore(int isMore) {
        this.isMore = isMore;
    }

    public void setIsShowReaders(int isShowReaders) {
        this.isShowReaders = isShowReaders;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
