/*
 * Sign-in display texts plus an isGeneral int flag, each bound by Gson to the JSON key of the same
 * name.
 */
package com.evveza.adreader.bean.shelf;

import com.google.gson.annotations.SerializedName;

public class UserSign {
    @SerializedName("title")
    public String title;
    @SerializedName("coinDesc")
    public String coinDesc;
    @SerializedName("jumpText")
    public String jumpText;
    @SerializedName("isGeneral")
    public int isGeneral;
}
