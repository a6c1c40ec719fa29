/*
 * Holds both ids as strings, so they compare as text: "07" and "7" are different values.
 */
package com.evveza.adreader.bean.bookstore;

public class BookStoreRankBottom {
    private String classifyId;
    private String rankId;

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getRankId() {
        return rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }
}
