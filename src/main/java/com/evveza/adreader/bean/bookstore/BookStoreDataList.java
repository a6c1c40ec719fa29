package com.evveza.adreader.bean.bookstore;

/** One block of a store channel; items are read per block type. */
public class BookStoreDataList {
    private int id;
    private int type;
    private String displayName;
    private String subTitle;
    private Object items;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Object getItems() {
        return items;
    }
}
