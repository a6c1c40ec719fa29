package com.evveza.adreader.bean.cloudyShelf;

public class CloudyBookProgress {
    private int bookId;
    private int chapterId;
    private int offset;
    private String source;
    private String updateTime;
}
