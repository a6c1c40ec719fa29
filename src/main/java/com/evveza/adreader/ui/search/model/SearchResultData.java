/*
 * Gson model of the search-result response's data field: the total match count, the page of
 * matching books and a recommendation list. ResultBook and RecommendBook map the same JSON keys
 * onto the same field names but are separate classes, so neither can be passed where the other is
 * expected.
 */
package com.evveza.adreader.ui.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索结果接口 data 对应的实体。
 */
public class SearchResultData {

    /** 搜索到的书总数 */
    @SerializedName("count")
    public int totalCount;

    /** 搜索结果书籍列表 */
    @SerializedName("list")
    public List<ResultBook> books;

    /** 推荐列表 */
    @SerializedName("recommendList")
    public List<RecommendBook> recommendBooks;

    public static class ResultBook {
        /**
         * Here JSON "id" is the book's id, whereas in HotSearchData.HotBook the same key fills
         * recordId.
         */
        @SerializedName("id")
        public int bookId;
        @SerializedName("bookPic")
        public String bookPicUrl;
        @SerializedName("bookName")
        public String bookName;
        /** 作者 ID */
        @SerializedName("authorId")
        public int authorId;
        @SerializedName("authorName")
        public String authorName;
        /** 字数 */
        @SerializedName("words")
        public int wordCount;
        /** 字数描述 */
        @SerializedName("wordsDesc")
        public String wordsDesc;
        @SerializedName("tag")
        public String tag;
        @SerializedName("intro")
        public String intro;
        @SerializedName("recommend")
        public String recommend;
        /** 完结状态 */
        @SerializedName("fullFlag")
        public int fullFlag;
    }

    /**
     * Holds the same fields as ResultBook; a change to one class is not reflected in the other.
     */
    public static class RecommendBook {
        @SerializedName("id")
        public int bookId;
        @SerializedName("bookPic")
        public String bookPicUrl;
        @SerializedName("bookName")
        public String bookName;
        @SerializedName("authorId")
        public int authorId;
        @SerializedName("authorName")
        public String authorName;
        @SerializedName("words")
        public int wordCount;
        @SerializedName("wordsDesc")
        public String wordsDesc;
        @SerializedName("tag")
        public String tag;
        @SerializedName("intro")
        public String intro;
        @SerializedName("recommend")
        public String recommend;
        @SerializedName("fullFlag")
        public int fullFlag;
    }
}
