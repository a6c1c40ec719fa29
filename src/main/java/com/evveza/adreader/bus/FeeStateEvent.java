package com.evveza.adreader.bus;

/**
 * Posted when the fee state of a book on the shelf has changed.
 */
public class FeeStateEvent {
    private final int bookId;
    private final int feeState;

    public FeeStateEvent(int bookId, int feeState) {
        this.bookId = bookId;
        this.feeState = feeState;
    }

    public int getBookId() {
        return bookId;
    }

    public int getFeeState() {
        return feeState;
    }
}
