/*
 * Shared base of the record models; JSON id lands in recordId.
 */
package com.evveza.adreader.ui.record.m;

import com.google.gson.annotations.SerializedName;

public class BaseRecord {
    @SerializedName("id")
    public String recordId;
}
