package com.evveza.adreader.bus;

/**
 * A command to the listening (TTS) service, such as "play", "pause", "gotoChapter" or
 * "deleteBook". value carries the command's number (a chapter id, a play type ...), bookId the
 * book it concerns and extra a second number (the end of a "superUnlock" range).
 */
public class SpeechControlEvent {
    private final String action;
    private final int value;
    private final int bookId;
    private final int extra;

    public SpeechControlEvent(String action, int value) {
        this(action, value, 0, 0);
    }

    public SpeechControlEvent(String action, int value, int bookId) {
        this(action, value, bookId, 0);
    }

    public SpeechControlEvent(String action, int value, int bookId, int extra) {
        this.action = action;
        this.value = value;
        this.bookId = bookId;
        this.extra = extra;
    }

    public String getAction() {
        return action;
    }

    public int getValue() {
        return value;
    }

    public int getBookId() {
        return bookId;
    }

    public int getExtra() {
        return extra;
    }
}
