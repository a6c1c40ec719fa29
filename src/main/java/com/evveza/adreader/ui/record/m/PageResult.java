/*
 * Gson page wrapper; the presenter reads only list, typed by TypeToken.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class PageResult<T> {

    @SerializedName("list")
    public T list;
    @SerializedName("count")
    public int count;


}
