/*
 * Gson model for a rank tab: an id, a name, and the BookClassify.TagFilter entries read from the
 * tabList key.
 */
package com.evveza.adreader.ui.main.rankList.model;

import com.google.gson.annotations.SerializedName;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;

import java.util.List;

public class RankTab {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("tabList")
    public List<BookClassify.TagFilter> tabList;
}
