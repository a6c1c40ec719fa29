/*
 * Gson-mapped bookstore section; JSON "id" lands in sectionId, and "list" stays an untyped Object
 * that the consumer must convert.
 */
package com.evveza.adreader.ui.bookstore.bean;

import com.google.gson.annotations.SerializedName;

public class BookStoreSection {

    @SerializedName("id")
    public int sectionId;
    @SerializedName("name")
    public String name;
    @SerializedName("feedPage")
    public int feedPage;
    @SerializedName("orderNo")
    public int orderNo;
    @SerializedName("type")
    public int type;
    @SerializedName("list")
    public Object list;
    @SerializedName("subjectId")
    public int subjectId;
}
