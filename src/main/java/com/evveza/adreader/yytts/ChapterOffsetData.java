package com.evveza.adreader.yytts;

/**
 * The span of chapter text being read aloud, for the highlight.
 */
public class ChapterOffsetData {
    private int bookId;
    private int chapterId;
    private int offsetStart;
    private int offsetEnd;
    private int aiSpeechStart;
    private int aiSpeechEnd;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setOffsetStart(int offsetStart) {
        this.offsetStart = offsetStart;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public void setOffsetEnd(int offsetEnd) {
        this.offsetEnd = offsetEnd;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }

    /** The time span, in milliseconds, of the segment in the voice's audio. */
    public void setAiSpeechTime(int start, int end) {
        this.aiSpeechStart = start;
        this.aiSpeechEnd = end;
    }
}
