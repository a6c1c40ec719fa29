/*
 * A ranking block as received, holding its title texts, image, colour, unit and display flags,
 * with its books kept as BookStoreRankListBean entries; every field is read-only.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

public class BookStoreRank {
    private int id;
    private int type;
    private String name;
    private String displayName;
    private String subTitle;
    private String imageUrl;
    private int color;
    private String unit;
    /**
     * source, isMore and the three isShow fields are raw ints, and nothing here limits them to 0
     * or 1.
     */
    private int source;
    private int isMore;
    private int isShowHead;
    private int isShowReaders;
    private int isShowScore;
    /**
     * Null rather than empty when the block arrived without a list.
     */
    private List<BookStoreRankListBean> list;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getColor() {
        return color;
    }

    public String getUnit() {
        return unit;
    }

    public int getSource() {
        return source;
    }

    public int getIsMore() {
        return isMore;
    }

    public int getIsShowHead() {
        return isShowHead;
    }

    public int getIsShowReaders() {
        return isShowReaders;
    }

    public int getIsShowScore() {
        return isShowScore;
    }

    public List<BookStoreRankListBean> getList() {
        return list;
    }
}
