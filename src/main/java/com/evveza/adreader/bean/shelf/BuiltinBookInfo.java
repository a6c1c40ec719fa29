/*
 * Holds one book record as delivered: ids, display texts, chapter data and reading position, read
 * through getters only; nothing in the class sets or checks its fields.
 */
package com.evveza.adreader.bean.shelf;

/** One book of /goway/goread/app/shelf/getBookList and pullBook. */
public class BuiltinBookInfo {
    /**
     * Three separate int ids are kept, id, builtInId and bookId, and no getter derives one from
     * another.
     */
    private int id;
    private int builtInId;
    private int bookId;
    private String bookName;
    private String bookCover;
    private String author;
    private String copyrightName;
    private String source;
    /**
     * chapterCount is an int while both chapter ids below are Strings, so chapter ids are kept as
     * text.
     */
    private int chapterCount;
    private String tips;
    /**
     * fullFlag, sectionId, bottomColour and dftOpen are raw ints; apart from the noted value 1 of
     * dftOpen, the class gives none of them a meaning.
     */
    private int fullFlag;
    private int sectionId;
    private String classifyTag;
    private String scoreReaders;
    private String unit;
    private int bottomColour;
    private String bottomText;
    /** 1: open the book at once */
    private int dftOpen;
    private String firstChapterId;
    private String curReadChapterId;

    public int getId() {
        return id;
    }

    public int getBuiltInId() {
        return builtInId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getAuthor() {
        return author;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public String getSource() {
        return source;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getTips() {
        return tips;
    }

    public int getFullFlag() {
        return fullFlag;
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

    public int getDftOpen() {
        return dftOpen;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public String getCurReadChapterId() {
        return curReadChapterId;
    }
}
