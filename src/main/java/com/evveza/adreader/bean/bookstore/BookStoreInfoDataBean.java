package com.evveza.adreader.bean.bookstore;

/** One channel of the book store (/goway/goread/app/bookStore/getMain). */
public class BookStoreInfoDataBean {
    private int id;
    private String name;
    /** 1: the channel opened first */
    private int choice;
    private int feedPage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChoice() {
        return choice;
    }

    public int getFeedPage() {
        return feedPage;
    }
}
