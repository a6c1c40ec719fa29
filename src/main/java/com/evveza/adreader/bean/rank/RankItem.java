/*
 * Gson-mapped rank entry: each of the seven public fields binds through @SerializedName to the
 * JSON key of the same name, so renaming a Java field keeps the wire name.
 */
package com.evveza.adreader.bean.rank;

import com.google.gson.annotations.SerializedName;

public class RankItem {

    @SerializedName("classify")
    public int classify;

    @SerializedName("classifySecondName")
    public String classifySecondName;

    @SerializedName("source")
    public int source;

    @SerializedName("seq")
    public int seq;

    @SerializedName("iconUrl")
    public String iconUrl;

    @SerializedName("rankDesc")
    public String rankDesc;

    @SerializedName("jumpUrl")
    public String jumpUrl;

}
