/*
 * A ranking keyed by classify rather than type, otherwise shaped like BookStoreRank but without
 * its subtitle, source and reader flags. Every field is read-only, and its books are
 * BookStoreRankListBean entries.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

public class BookStoreRanking {
    private int id;
    private int classify;
    private String name;
    private String displayName;
    private String imageUrl;
    private int color;
    private String unit;
    private int isMore;
    private int isShowHead;
    private int isShowScore;
    /**
     * Null when the ranking came without books.
     */
    private List<BookStoreRankListBean> list;

    public int getId() {
        return id;
    }

    public int getClassify() {
        return classify;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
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

    public int getIsMore() {
        return isMore;
    }

    public int getIsShowHead() {
        return isShowHead;
    }

    public int getIsShowScore() {
        return isShowScore;
    }

    public List<BookStoreRankListBean> getList() {
        return list;
    }
}
