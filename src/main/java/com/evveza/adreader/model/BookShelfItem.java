/*
 * Holds one shelf row and builds it from a book's detail. The constructor copies the descriptive
 * fields and puts the reading position at the book's first chapter with offsetType 1. It takes the
 * detail's read time, or the current second when the detail has none. The type checks classify the
 * row for the shelf list, and the setters let reading, listening, update and fee state change
 * before the row is written back.
 */
package com.evveza.adreader.model;

import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.storage.DbHelper;

/**
 * One book on the shelf, stored as a row of the BookShelfItem table (DbHelper maps every declared
 * field to a column of the same name, so each field here is a column). bookId is the key.
 * bookType: 1 network book, 2 local book, 3 ad slot, 5 the "add more" tile.
 * Chapter ids are absolute: the first chapter of book N is N + 1.
 */
public class BookShelfItem {

    @DbHelper.PrimaryKey
    private int bookId;
    private String bookName;
    private String author;
    private String bookCover;
    private String copyrightName;
    private String source;
    private String tips;
    /**
     * Defaults to a network book, so both constructors give type 1 unless setBookType changes it.
     */
    private int bookType = 1;
    private int chapterCount;
    private int chapterIndex;
    private int displayOffset;
    private int dataOffset;
    /** last read time, seconds since the epoch */
    private int readTimer;
    /** a newer chapter than the shelf knows (the column can't be named "update", an SQL keyword) */
    private boolean hasUpdate;
    /**
     * Listening position, kept apart from the reading one; offsetType says which of the two the
     * saved position comes from.
     */
    private int listenChapterIndex;
    private int listenOffset;
    /** 1: the saved position comes from reading, 2: from listening */
    private int offsetType;
    private int feeState;
    private int readCount;
    private int fullFlag;
    private int sectionId;
    private String classifyTag;
    private String scoreReaders;
    private String unit;
    private int bottomColour;
    private String bottomText;
    /** 0 never opened, 1 opened */
    private int isRead;
    private int id;
    private int confId;
    /** day the book was added, yyyy-MM-dd; set when the book first meets the shelf expiry check */
    private String addTime;

    public BookShelfItem() {
    }

    public BookShelfItem(BookInfo info) {
        bookId = info.getSiteBookID();
        bookName = info.getName();
        author = info.getAuthor();
        bookCover = info.getImageUrl();
        copyrightName = info.getCopyrightName();
        source = info.getSource();
        tips = info.getTips();
        chapterCount = info.getChapterCount();
        // First chapter by the absolute id rule: book 1000 starts at chapter 1001, with
        // displayOffset left at 0.
        chapterIndex = bookId + 1;
        fullFlag = info.getFullFlag();
        sectionId = info.getSectionId();
        classifyTag = info.getClassifyTag();
        scoreReaders = info.getScoreReaders();
        unit = info.getUnit();
        bottomColour = info.getBottomColour();
        bottomText = info.getBottomText();
        isRead = info.getIsRead();
        id = info.getId();
        confId = info.getConfId();
        // The new position comes from reading, not listening.
        offsetType = 1;
        // A book info without a read time counts as read now.
        if (info.getReadTimer() > 0) {
            // A positive detail time is kept as it is, so 1500 stays 1500; 0 or a negative value
            // falls through to refreshReadTime.
            readTimer = info.getReadTimer();
        } else {
            refreshReadTime();
        }
    }

    public void refreshReadTime() {
        // Dividing milliseconds by 1000 truncates to whole seconds: 5250 ms gives 5, matching
        // readTimer's unit.
        readTimer = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Each type check compares bookType with one code, so at most one is true; a value such as 4
     * matches none.
     */
    public boolean isAd() {
        return bookType == 3;
    }

    public boolean isAddMore() {
        return bookType == 5;
    }

    public boolean isNetType() {
        return bookType == 1;
    }

    public boolean isLocal() {
        return bookType == 2;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public String getSource() {
        return source;
    }

    public String getTips() {
        return tips;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * Changing the type changes which of isAd, isAddMore, isNetType and isLocal holds.
     */
    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * Setting the count doesn't move chapterIndex; the first chapter id stays bookId + 1 whatever
     * the count.
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public int getReadTimer() {
        return readTimer;
    }

    /**
     * Takes seconds since the epoch, the unit that refreshReadTime writes.
     */
    public void setReadTimer(int readTimer) {
        this.readTimer = readTimer;
    }

    /**
     * Reads hasUpdate; the getter and setter keep the name update while the column uses hasUpdate.
     */
    public boolean isUpdate() {
        return hasUpdate;
    }

    public void setUpdate(boolean update) {
        this.hasUpdate = update;
    }

    public int getListenChapterIndex() {
        return listenChapterIndex;
    }

    public void setListenChapterIndex(int listenChapterIndex) {
        this.listenChapterIndex = listenChapterIndex;
    }

    public int getListenOffset() {
        return listenOffset;
    }

    public void setListenOffset(int listenOffset) {
        this.listenOffset = listenOffset;
    }

    public int getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(int offsetType) {
        this.offsetType = offsetType;
    }

    public int getFeeState() {
        return feeState;
    }

    public void setFeeState(int feeState) {
        this.feeState = feeState;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getClassifyTag() {
        return classifyTag;
    }

    public String getScoreReaders() {
        return scoreReaders;
    }

    public String getUnit() {
        return unit;
    }

    public int getBottomColour() {
        return bottomColour;
    }

    public String getBottomText() {
        return bottomText;
    }

    /**
     * Returns the 0/1 flag, not a boolean, so compare it with 1 to test whether the book was
     * opened.
     */
    public int isRead() {
        return isRead;
    }

    public int getId() {
        return id;
    }

    /**
     * Null until the expiry check first sets it, so callers must handle a missing day.
     */
    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
