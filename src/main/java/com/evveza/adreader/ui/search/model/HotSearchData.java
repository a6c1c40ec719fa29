/*
 * Gson model of the hot-search response's data field: a list of plain keyword strings and a list
 * of HotBook entries. Each @SerializedName maps a JSON key onto a field whose name sometimes
 * differs from it, as with id, readers, hide and extendstr. Keys absent from the JSON leave int
 * fields at 0 and reference fields at null.
 */
package com.evveza.adreader.ui.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 热搜接口 data 字段对应的实体。
 */
public class HotSearchData {
    /** 热搜关键词列表 */
    @SerializedName("hotKeywordList")
    public List<String> hotKeywords;

    /** 热搜小说列表 */
    @SerializedName("hotBookList")
    public List<HotBook> hotBooks;

    /** 热搜小说条目 */
    public static class HotBook {
        /**
         * The entry's own id in the response, separate from bookId and wapBookId.
         */
        @SerializedName("id")
        public int recordId;
        @SerializedName("bookId")
        public int bookId;
        @SerializedName("wapBookId")
        public int wapBookId;
        @SerializedName("sectionId")
        public int sectionId;
        @SerializedName("iconId")
        public int iconId;
        @SerializedName("bookName")
        public String bookName;
        @SerializedName("authorId")
        public int authorId;
        @SerializedName("authorName")
        public String authorName;
        @SerializedName("bookPic")
        public String bookPic;
        @SerializedName("fullFlag")
        public int fullFlag;
        @SerializedName("words")
        public int words;
        @SerializedName("classify")
        public int classify;
        @SerializedName("classifySecond")
        public int classifySecond;
        /**
         * Times are kept as strings, just as they arrive in the JSON, and are not parsed here.
         */
        @SerializedName("cpsBookUpdateTime")
        public String cpsBookUpdateTime;
        @SerializedName("group")
        public int group;
        @SerializedName("copyrightId")
        public int copyrightId;
        /**
         * Both extend fields are kept as raw text from extendstr and extendstr2.
         */
        @SerializedName("extendstr")
        public String extendText;
        @SerializedName("extendstr2")
        public String extendText2;
        @SerializedName("deliveryChapterCountEffect")
        public int deliveryChapterCountEffect;
        @SerializedName("deliveryChapterCount")
        public int deliveryChapterCount;
        @SerializedName("latestChapterId")
        public int latestChapterId;
        @SerializedName("latestChapterName")
        public String latestChapterName;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("protagonist")
        public String protagonist;
        /**
         * Filled from the JSON key "readers"; manReaders is a separate key.
         */
        @SerializedName("readers")
        public int readerCount;
        @SerializedName("copyrightName")
        public String copyrightName;
        @SerializedName("isFee")
        public int isFee;
        @SerializedName("isVipFree")
        public int isVipFree;
        @SerializedName("chapterCount")
        public int chapterCount;
        @SerializedName("unitCprice")
        public int unitCprice;
        @SerializedName("maxFreeCount")
        public int maxFreeCount;
        @SerializedName("chapterVerCode")
        public int chapterVerCode;
        @SerializedName("templateIds")
        public String templateIds;
        @SerializedName("blindZone")
        public String blindZone;
        @SerializedName("isTop")
        public int isTop;
        @SerializedName("state")
        public int state;
        @SerializedName("manReaders")
        public int manReaders;
        /**
         * Filled from the JSON key "hide", read as an int flag.
         */
        @SerializedName("hide")
        public int hidden;
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("updateTime")
        public String updateTime;
        @SerializedName("isGoRead")
        public int isGoRead;
        @SerializedName("status")
        public int status;
        @SerializedName("iconUrl")
        public String iconUrl;
        @SerializedName("tag")
        public String tag;
        @SerializedName("readerDesc")
        public String readerDesc;
        @SerializedName("intro")
        public String intro;
        @SerializedName("recommend")
        public String recommend;
        /**
         * Declared as Object, so Gson fills it with its generic form (maps, lists, strings,
         * doubles); callers must cast it or convert it again.
         */
        @SerializedName("recommendList")
        public Object recommendList;
        /**
         * Also typed as Object, so it gets the same generic Gson form as recommendList.
         */
        @SerializedName("chapterInfo")
        public Object chapterInfo;
        @SerializedName("classifyName")
        public String classifyName;
        @SerializedName("classifySecondName")
        public String classifySecondName;
    }
}
