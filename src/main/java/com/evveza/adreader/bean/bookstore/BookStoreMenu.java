package com.evveza.adreader.bean.bookstore;

/** An entry of the store page's menu row: the same fields as a banner. */
public class BookStoreMenu extends BookStoreBanner {
}
