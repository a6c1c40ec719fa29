/*
 * A recommendation page's start, type, alg text and books, all read-only; start is returned as
 * received, so any paging arithmetic belongs to the caller.
 */
package com.evveza.adreader.bean.bookstore;

import java.util.List;

/** A section's recommendation page. */
public class BookStoreRecommend {
    private int start;
    private int recomType;
    private String alg;
    private List<BookStoreRankListBean> recommendList;

    public int getStart() {
        return start;
    }

    public int getRecomType() {
        return recomType;
    }

    public String getAlg() {
        return alg;
    }

    public List<BookStoreRankListBean> getRecommendList() {
        return recommendList;
    }
}
