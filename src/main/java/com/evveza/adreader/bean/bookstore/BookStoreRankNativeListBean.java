package com.evveza.adreader.bean.bookstore;

public class BookStoreRankNativeListBean {
    private int id;
    private String bookName;
    private String bookPic;
    private String iconUrl;
    private int iconId;
    private String authorName;
    private String classifySecondName;
    private String intro;
    private String recommend;
    private String readerDesc;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconId() {
        return iconId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public String getIntro() {
        return intro;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getReaderDesc() {
        return readerDesc;
    }

    public int getWords() {
        return words;
    }
}
