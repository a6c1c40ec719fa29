package com.evveza.adreader.bus;

/**
 * Posted when a book has been added to the shelf.
 */
public class AddBookshelfEvent {
    private final int bookId;

    public AddBookshelfEvent(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }
}
