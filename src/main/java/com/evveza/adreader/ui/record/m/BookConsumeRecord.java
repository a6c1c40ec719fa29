/*
 * Gson model for record type 2, one row per book; JSON names map directly onto fields, and isSent
 * and isDel arrive as ints.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class BookConsumeRecord extends BaseRecord {

    @SerializedName("totalCost")
    public int totalCost;
    @SerializedName("bookPic")
    public String bookPic;
    @SerializedName("bookId")
    public int bookId;
    @SerializedName("isSent")
    public int isSent;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("bookName")
    public String bookName;
    @SerializedName("isDel")
    public int isDel;

}
