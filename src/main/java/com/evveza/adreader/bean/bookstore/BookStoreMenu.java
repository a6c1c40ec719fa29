package com.evveza.adreader.bean.bookstore;

public class BookStoreMenu {
    private int id;
    private String displayName;
    private String imageUrl;
    private String jumpUrl;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
