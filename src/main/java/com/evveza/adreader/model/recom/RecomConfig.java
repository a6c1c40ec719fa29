/*
 * Recommendation list config for loc 2. showCount caps exposures per book before BannerAdManager
 * removes that book from bookList.
 */
package com.evveza.adreader.model.recom;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecomConfig {

    @SerializedName("style")
    public int style = 1;
    @SerializedName("showCount")
    public int showCount = 3;
    @SerializedName("isRow")
    public int isRow = 1;
    @SerializedName("startChapter")
    public int startChapter = 0;
    @SerializedName("chapterStep")
    public int chapterStep = 0;
    @SerializedName("list")
    public List<BookItem> bookList;
}
