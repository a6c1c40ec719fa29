/*
 * Holds a list of book ids, each paired with a simpleData string, all reached as public fields.
 */
package com.evveza.adreader.bean.book;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownLoadBooks {
    @SerializedName("bookList")
    public List<BookBean> bookList;

    public DownLoadBooks() {
    }

    /**
     * Static, so Gson can create entries without an enclosing DownLoadBooks instance.
     */
    public static class BookBean{
        @SerializedName("bookId")
        public int bookId;

        @SerializedName("simpleData")
        public String simpleData;

        public BookBean() {
        }
    }
}
