/*
 * Gson model for the person screen's response, which PersonPresenterImpl converts from ApiResponse
 * data. Each JSON key is fixed by @SerializedName, so Java names can differ from the wire names,
 * as with retent filling retention. The top level groups four things: user-center data, VIP
 * status, ad-slot configuration with banner, matrix and text-chain lists, and a table of page
 * URLs. Missing keys leave object fields null and primitive fields zero.
 */
package com.evveza.adreader.person.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonData {
    /**
     * JSON key uc holds the user profile plus daily reading figures and messages.
     */
    @SerializedName("uc")
    public UserCenterData userCenter;
    /**
     * Key ads maps to VIP end times and read-VIP status, not to ad slots. The ad slots come from
     * retent.
     */
    @SerializedName("ads")
    public VipStatus ads;
    /**
     * Key retent carries the banner, matrix and text-chain ad configuration.
     */
    @SerializedName("retent")
    public AdsConfig retention;
    /**
     * Page addresses keyed by feature. Each one is a plain string, with no parsing or checks in
     * this model.
     */
    @SerializedName("urls")
    public UrlConfig urls;


    /**
     * End times stay as the strings the server sends. readVipStatus is an int whose values are not
     * interpreted in this class, and it reads 0 when absent.
     */
    public static class VipStatus {
        @SerializedName("allVipEndTime")
        public String allVipEndTime;
        @SerializedName("readVipStatus")
        public int readVipStatus;
        @SerializedName("readVipEndTime")
        public String readVipEndTime;
    }

    /**
     * Three ad-slot groups. Each has id, name, displayName and a list of items, and every item
     * type has the same nine fields.
     */
    public  static  class AdsConfig {
        @SerializedName("banner")
        public BannerConfig banner;
        @SerializedName("matrix")
        public MatrixConfig matrix;
        @SerializedName("textChain")
        public TextChainConfig textChain;

        /**
         * A missing list key leaves list null rather than an empty list.
         */
        public static class BannerConfig {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("displayName")
            public String displayName;
            @SerializedName("list")
            public List<BannerItem> list;

            /**
             * Its fields match MatrixItem and TextChainItem one for one, and only the enclosing
             * group tells them apart.
             */
            public static class BannerItem {
                @SerializedName("id")
                public int id;
                @SerializedName("adsPosId")
                public int adsPosId;
                @SerializedName("style")
                public int style;
                @SerializedName("displayName")
                public String displayName;
                @SerializedName("description")
                public String description;
                @SerializedName("imageUrl")
                public String imageUrl;
                @SerializedName("jumpUrl")
                public String jumpUrl;
                @SerializedName("hash")
                public String hash;
                @SerializedName("action")
                public String action;
            }
        }

        public static class MatrixConfig {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("displayName")
            public String displayName;
            /**
             * hasMore is a boxed Boolean, so it stays null when the key is missing instead of
             * defaulting to false. Auto-unboxing a null value throws NullPointerException.
             */
            @SerializedName("hasMore")
            public Boolean hasMore;
            @SerializedName("list")
            public List<MatrixItem> list;

            public static class MatrixItem {
                @SerializedName("id")
                public int id;
                @SerializedName("adsPosId")
                public int adsPosId;
                @SerializedName("style")
                public int style;
                @SerializedName("displayName")
                public String displayName;
                @SerializedName("description")
                public String description;
                @SerializedName("imageUrl")
                public String imageUrl;
                @SerializedName("jumpUrl")
                public String jumpUrl;
                @SerializedName("hash")
                public String hash;
                @SerializedName("action")
                public String action;
            }
        }

        public static class TextChainConfig {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("displayName")
            public String displayName;
            @SerializedName("list")
            public List<TextChainItem> list;

            public static class TextChainItem {
                @SerializedName("id")
                public int id;
                @SerializedName("adsPosId")
                public int adsPosId;
                @SerializedName("style")
                public int style;
                @SerializedName("displayName")
                public String displayName;
                @SerializedName("description")
                public String description;
                @SerializedName("imageUrl")
                public String imageUrl;
                @SerializedName("jumpUrl")
                public String jumpUrl;
                @SerializedName("hash")
                public String hash;
                @SerializedName("action")
                public String action;
            }
        }
    }
    /**
     * The Java names end in Url but the JSON keys do not: for example, key vip fills vipUrl.
     */
    public static class UrlConfig {
        @SerializedName("vip")
        public String vipUrl;

        @SerializedName("coins")
        public String coinsUrl;

        @SerializedName("feedback")
        public String feedbackUrl;

        @SerializedName("account")
        public String accountUrl;

        @SerializedName("about")
        public String aboutUrl;

        @SerializedName("login")
        public String loginUrl;

        @SerializedName("recharge")
        public String rechargeUrl;

        @SerializedName("sex")
        public String sexUrl;

        @SerializedName("withdraw")
        public String withdrawUrl;

        /**
         * The annotation string must match the server key exactly. The Java field name can change
         * freely.
         */
        @SerializedName("withdrewOrders")
        public String withdrewOrdersUrl;

        @SerializedName("cancelAccount")
        public String cancelAccountUrl;

        @SerializedName("bindPhone")
        public String bindPhoneUrl;

        @SerializedName("abandonCancelAccount")
        public String abandonCancelAccountUrl;
    }
    /**
     * The JSON key User is capitalized, unlike every other key in this model.
     */
    public static class UserCenterData {


        @SerializedName("User")
        public UserProfile user;

        /**
         * dailyReadage is an int and reads 0 when absent. dailyMsg and totalMsg are strings taken
         * as-is.
         */
        @SerializedName("dailyReadage")
        public int dailyReadage;


        @SerializedName("dailyMsg")
        public String dailyMsg;

        @SerializedName("totalMsg")
        public String totalMsg;


        /**
         * id is an int and userId a string, so they are two separate values from the server.
         */
        public static class UserProfile {

            @SerializedName("id")
            public int id;


            @SerializedName("userId")
            public String userId;


            @SerializedName("phone")
            public String phone;


            @SerializedName("token")
            public String token;


            @SerializedName("deviceId")
            public String deviceId;


            @SerializedName("wechatId")
            public String wechatId;


            @SerializedName("wechatNickName")
            public String wechatNickName;


            @SerializedName("wechatImage")
            public String wechatImage;


            @SerializedName("nickName")
            public String nickName;

            @SerializedName("image")
            public String image;


            /**
             * status, sex and isBind are int codes whose meanings are not defined in this class.
             * An absent key reads as 0.
             */
            @SerializedName("status")
            public int status;


            @SerializedName("sex")
            public int sex;


            /**
             * Timestamps stay as strings, and no date parsing happens in the model.
             */
            @SerializedName("createTime")
            public String createTime;


            @SerializedName("updateTime")
            public String updateTime;


            @SerializedName("isBind")
            public int isBind;


            @SerializedName("acctInfo")
            public AcctInfo acctInfo;

            /**
             * coins and amount are plain ints. Their units are not stated here, and an absent key
             * gives 0.
             */
            public static class AcctInfo {
                @SerializedName("coins")
                public int coins;
                @SerializedName("amount")
                public int amount;
            }
        }
    }
}
