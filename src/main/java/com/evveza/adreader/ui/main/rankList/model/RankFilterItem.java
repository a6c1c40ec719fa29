/*
 * Gson model for one rank filter entry. RankMoreHolder compares its name to pick the end-of-list
 * row and logs its id, type and trace.
 */
package com.evveza.adreader.ui.main.rankList.model;

import com.google.gson.annotations.SerializedName;

public class RankFilterItem {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("classifyId")
    public int classifyId;

    @SerializedName("type")
    public int type;

    @SerializedName("value")
    public String value;

    @SerializedName("trace")
    public String trace;
}
