/*
 * One book row of a ranking list; every field is read-only except sort, which callers may rewrite.
 */
package com.evveza.adreader.bean.bookVault;

public class BookVaultRankListBean {
    private int id;
    private String bookName;
    private String bookPic;
    private String classifySecondName;
    private int iconId;
    private int isGoRead;
    private String readerDesc;
    private int sort;
    private String units;
    private int words;

    public int getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public int getIconId() {
        return iconId;
    }

    public int getIsGoRead() {
        return isGoRead;
    }

    public String getReaderDesc() {
        return readerDesc;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Changes only this object's value and does not reorder any list that holds it, so a caller
     * must re-sort the list after changing it.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUnits() {
        return units;
    }

    public int getWords() {
        return words;
    }
}
