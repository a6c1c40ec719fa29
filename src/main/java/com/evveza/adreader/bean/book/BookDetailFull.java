/*
 * Wraps a Book with its rank, score, style and a VIP link; bookRank is read from the JSON key
 * rank, so renaming the field keeps the mapping but changing the annotation breaks it.
 */
package com.evveza.adreader.bean.book;

import com.google.gson.annotations.SerializedName;
import com.evveza.adreader.bean.rank.RankItem;

public class BookDetailFull {
    @SerializedName("rank")
    public RankItem bookRank;
    private Book book;
    private String jumpVipUrl;

    @SerializedName("score")
    public String score;

    private int style;

    public Book getBook() {
        return book;
    }

    public String getJumpVipUrl() {
        return jumpVipUrl;
    }

    public int getStyle() {
        return style;
    }


    public void setBook(Book book) {
        this.book = book;
    }

    public void setJumpVipUrl(String jumpVipUrl) {
        this.jumpVipUrl = jumpVipUrl;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
