package com.evveza.adreader.bean.rankList;

public class RankListBean {
    private int bookId;

    public int getBookId() {
        return bookId;
    }
}
