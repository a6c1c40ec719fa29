/*
 * Gson model for record type 3, chapter rows within one book; JSON name lands in chapterName.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class ChapterConsumeRecord extends BaseRecord {

    @SerializedName("name")
    public String chapterName;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("payTypeDesc")
    public String payTypeDesc;
    @SerializedName("chapterId")
    public int chapterId;

}
