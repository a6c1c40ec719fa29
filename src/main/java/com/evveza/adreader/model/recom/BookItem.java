/*
 * Gson model of one recommended book, filled from the server lists and then changed in place by
 * BannerAdManager.nextBook.
 */
package com.evveza.adreader.model.recom;

import com.google.gson.annotations.SerializedName;

public class BookItem {

    /**
     * Sent as "tid" in report params.
     */
    @SerializedName("feedId")
    public String feedId;
    /**
     * Overwritten with the slot id each time nextBook serves this item.
     */
    @SerializedName("yytsConfigId")
    public String yytsConfigId;
    @SerializedName("type")
    public int type = 1;
    /**
     * Set by nextBook: 1 for the man list, 2 for the recom list.
     */
    @SerializedName("source")
    public int source;
    @SerializedName("jumpUrl")
    public String jumpUrl;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;

    @SerializedName("bookId")
    public int bookId;
    @SerializedName("bookName")
    public String bookName;
    @SerializedName("bookPic")
    public String bookPic;
    @SerializedName("bookCover")
    public String bookCover;
    @SerializedName("classifySecondName")
    public String classifySecondName;
    @SerializedName("score")
    public String score;
    @SerializedName("authorName")
    public String authorName;
    @SerializedName("rankDesc")
    public String rankDesc;
    @SerializedName("rankJumpUrl")
    public String rankJumpUrl;
    @SerializedName("firstChapterId")
    public String firstChapterId;

    @SerializedName("words")
    public int words;

    @SerializedName("wordsDesc")
    public String wordsDesc;

    @SerializedName("tags")
    public String tags;

    @SerializedName("copyrightName")
    public String copyrightName;

    @SerializedName("readersDesc")
    public String readersDesc;

    @SerializedName("clickTrace")
    public String clickTrace;

    /**
     * Reported as "1" or "0" under is_in_shelf.
     */
    @SerializedName("isInShelf")
    public boolean isInShelf;

}
