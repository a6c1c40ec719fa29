package com.evveza.adreader.bean.book;

/** Reply of /goway/goread/app/shelf/getBookDetail. */
public class BookDetail {
    private int bookId;
    private String bookName;
    private String bookCover;
    private String author;
    private String copyrightName;
    private String source;
    private String tips;
    /**
     * A String, unlike the int bookId, so compare it as text.
     */
    private String curReadChapterId;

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

    public String getTips() {
        return tips;
    }

    public String getCurReadChapterId() {
        return curReadChapterId;
    }
}
