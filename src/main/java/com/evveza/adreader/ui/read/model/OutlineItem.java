/*
 * Gson-mapped outline entry holding a title, a description and an integer level.
 */
package com.evveza.adreader.ui.read.model;

import com.google.gson.annotations.SerializedName;

public class OutlineItem {

    @SerializedName("desc")
    public String desc;

    @SerializedName("title")
    public String title;

    @SerializedName("level")
    public int level;
}
