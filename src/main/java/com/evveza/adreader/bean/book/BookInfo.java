/*
 * Holds one book's shelf and display fields as a mutable bean that callers fill step by step and
 * pass between screens. Every field has a public setter, and every field except finished has a
 * getter. Nothing is validated or derived. Until set, ints read 0, strings read null and finished
 * reads false.
 */
package com.evveza.adreader.bean.book;

/** A book as the shelf and the screens pass it around (siteBookID is the book id). */
public class BookInfo {
    /**
     * The book id named in the class comment. It is stored apart from id and confId, and each of
     * the three is set and returned on its own.
     */
    private int siteBookID;
    private String name;
    private String imageUrl;
    private String author;
    private String copyrightName;
    private String source;
    private String tips;
    /**
     * Stays 0 until set, so this value alone cannot tell an empty book from one whose count was
     * never filled.
     */
    private int chapterCount;
    /**
     * fullFlag is an int and finished is a boolean, and setting one never changes the other, so
     * both must be set when a book's state is copied in.
     */
    private int fullFlag;
    private boolean finished;
    private int sectionId;
    private String classifyTag;
    private String scoreReaders;
    private String unit;
    private int bottomColour;
    private String bottomText;
    /**
     * An int rather than a boolean, so values other than 0 and 1 are stored unchanged.
     */
    private int isRead;
    private int id;
    private int confId;
    /** last read time, seconds since the epoch */
    private int readTimer;

    public int getSiteBookID() {
        return siteBookID;
    }

    public void setSiteBookID(int siteBookID) {
        this.siteBookID = siteBookID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public void setSource(String source) {
        this.source = source;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getClassifyTag() {
        return classifyTag;
    }

    public void setClassifyTag(String classifyTag) {
        this.classifyTag = classifyTag;
    }

    public String getScoreReaders() {
        return scoreReaders;
    }

    public void setScoreReaders(String scoreReaders) {
        this.scoreReaders = scoreReaders;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getBottomColour() {
        return bottomColour;
    }

    public void setBottomColour(int bottomColour) {
        this.bottomColour = bottomColour;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getReadTimer() {
        return readTimer;
    }

    /**
     * Takes seconds, per the field comment, so a millisecond count must be divided by 1000 first;
     * for example, 5000 ms is stored as 5.
     */
    public void setReadTimer(int readTimer) {
        this.readTimer = readTimer;
    }
}
