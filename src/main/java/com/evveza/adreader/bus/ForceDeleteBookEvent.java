package com.evveza.adreader.bus;

/**
 * Posted when a book has been taken off the shelf because the server no longer offers it.
 */
public class ForceDeleteBookEvent {
    private final int bookId;

    public ForceDeleteBookEvent(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }
}
