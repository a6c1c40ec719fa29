/*
 * Gson model for the rank list response: top navigation entries, each holding its own rank lists,
 * plus classification entries and a book list. Each field maps to a JSON key through
 * SerializedName. Renaming a Java field leaves parsing unchanged, but editing an annotation value
 * changes which key is read. A key missing from the JSON leaves ints at 0 and references at null.
 */
package com.evveza.adreader.ui.main.rankList.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankData {
    @SerializedName("topNavList")
    public List<TopNavItem> topNavList;
    @SerializedName("classifyList")
    public List<ClassifyItem> classifyList;
    /**
     * The elements are declared as Object, so Gson fills them with generic maps, lists, strings,
     * doubles or booleans. Callers must inspect or convert each one.
     */
    @SerializedName("bookList")
    public List<Object> bookList;

    /**
     * Every field is a plain public value, and nothing is checked after parsing. For example,
     * parentId is not verified against any other entry's id.
     */
    public static class ClassifyItem {
        @SerializedName("id")
        public int id;
        @SerializedName("parentId")
        public int parentId;
        @SerializedName("name")
        public String name;
        @SerializedName("choice")
        public int choice;
        @SerializedName("recommend")
        public String recommend;
    }

    public static class TopNavItem {
        @SerializedName("id")
        public int id;
        @SerializedName("seq")
        public int seq;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public int type;
        @SerializedName("value")
        public String value;
        /**
         * hide is a raw int, and nothing in this model gives its values a meaning.
         */
        @SerializedName("hide")
        public int hide;
        /**
         * Null when the JSON omits the key, so check for null before iterating.
         */
        @SerializedName("rankList")
        public List<RankItem> rankList;

        /**
         * 榜单
         */
        public static class RankItem {

            //榜单名
            @SerializedName("name")
            public String name;

            //展示名
            @SerializedName("displayName")
            public String displayName;

            /**
             * units and the later unit field are read from separate keys, and each is filled only
             * from its own key.
             */
            @SerializedName("units")
            public String units;

            //榜单唯一标示
            @SerializedName("id")
            public int id;

            @SerializedName("templateId")
            public int templateId;

            //榜单最大数量
            @SerializedName("maxCount")
            public int maxCount;

            @SerializedName("style")
            public int style;

            //榜单数据
            @SerializedName("list")
            public Object list;

            @SerializedName("choice")
            public int choice;

            @SerializedName("parentId")
            public int parentId;

            @SerializedName("parentIdPath")
            public String parentIdPath;

            /**
             * Flag-like fields such as isLeaf, multiple and isMore are ints. A JSON true or false
             * here makes Gson fail with a syntax exception.
             */
            @SerializedName("isLeaf")
            public int isLeaf;

            @SerializedName("multiple")
            public int multiple;

            @SerializedName("rankType")
            public int rankType;

            @SerializedName("source")
            public int source;

            @SerializedName("orderNo")
            public int orderNo;

            @SerializedName("imageUrl")
            public String imageUrl;

            /**
             * Parsed as an int, so a non-numeric color string in the JSON fails parsing instead of
             * being kept as text.
             */
            @SerializedName("color")
            public int color;

            @SerializedName("isMore")
            public int isMore;

            @SerializedName("intro")
            public String intro;

            @SerializedName("status")
            public int status;

            @SerializedName("classify")
            public int classify;

            @SerializedName("isShowHead")
            public int isShowHead;

            @SerializedName("unit")
            public String unit;
        }
    }

}
