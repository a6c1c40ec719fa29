/*
 * Gson model of the sort and filter options for search results: one sort group, plus a list of
 * filter groups, each holding a key, a maxCount and a list of id/name/value choices.
 */
package com.evveza.adreader.ui.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索结果排序/筛选组数据。
 */
public class SearchFilters {

    /** 排序选项组 */
    @SerializedName("sort")
    public SortGroup sortGroup;

    /** 筛选选项组列表 */
    @SerializedName("filter")
    public List<FilterGroup> filters;

    /**
     * Unlike FilterGroup it has no title field and appears once rather than in a list.
     */
    public static class SortGroup {
        @SerializedName("key")
        public String key;
        @SerializedName("maxCount")
        public int maxCount;
        @SerializedName("list")
        public List<SortChoice> options;

        /**
         * The id is read from JSON "id" into choiceId; value is a string, not a number.
         */
        public static class SortChoice {
            @SerializedName("id")
            public int choiceId;
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }
    }

    public static class FilterGroup {
        @SerializedName("key")
        public String key;
        @SerializedName("title")
        public String title;
        @SerializedName("maxCount")
        public int maxCount;
        @SerializedName("list")
        public List<FilterChoice> options;

        public static class FilterChoice {
            @SerializedName("id")
            public int choiceId;
            @SerializedName("name")
            public String name;
            @SerializedName("value")
            public String value;
        }
    }
}
