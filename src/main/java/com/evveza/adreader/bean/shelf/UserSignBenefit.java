/*
 * Groups sign-in display data and VIP benefit data under the JSON keys signIn and vipBenefit.
 * SignInBean repeats UserSign's fields and keys but is a separate nested type.
 */
package com.evveza.adreader.bean.shelf;

import com.google.gson.annotations.SerializedName;

public class UserSignBenefit {
    @SerializedName("signIn")
    public SignInBean signIn;
    @SerializedName("vipBenefit")
    public VipBenefitBean vipBenefit;
    /**
     * Declared static, so Gson can create it without an enclosing UserSignBenefit instance.
     */
    public static class SignInBean {

        @SerializedName("title")
        public String title;
        @SerializedName("coinDesc")
        public String coinDesc;
        @SerializedName("jumpText")
        public String jumpText;
        @SerializedName("isGeneral")
        public int isGeneral;
    }

    public static class VipBenefitBean {

        @SerializedName("isFirstVip")
        public int isFirstVip;
        @SerializedName("jumpUrl")
        public String jumpUrl;
    }
}
