package com.evveza.adreader.bus;

/**
 * Listening state for the floating play button: whether it is shown, whether the book is playing,
 * and which book.
 */
public class PlayStateEvent {
    private final boolean show;
    private final boolean playing;
    private final int bookId;

    public PlayStateEvent(boolean show, boolean playing, int bookId) {
        this.show = show;
        this.playing = playing;
        this.bookId = bookId;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getBookId() {
        return bookId;
    }
}
