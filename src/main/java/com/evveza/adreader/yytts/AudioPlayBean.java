package com.evveza.adreader.yytts;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * A chapter to play with the server's audio: book, chapter, voice and the text offset to start
 * at. The audio loaded for each chapter is kept by chapter id. Chapter ids run from bookId + 1 to
 * bookId + chapterCount.
 */
public class AudioPlayBean implements Serializable {
    private final int bookId;
    private int chapterId;
    private final int chapterCount;
    private final String title;
    private final String chapterTitle;
    private final String cover;
    private final int audioSex;
    private long charOffset;
    private transient SparseArray<AudioBean> audios = new SparseArray<>();

    public AudioPlayBean(int bookId, int chapterId, int chapterCount, String title, String chapterTitle,
                         String cover, int audioSex, long charOffset) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterCount = chapterCount;
        this.title = title;
        this.chapterTitle = chapterTitle;
        this.cover = cover;
        this.audioSex = audioSex;
        this.charOffset = charOffset;
    }

    public SparseArray<AudioBean> getAudios() {
        if (audios == null) {
            audios = new SparseArray<>();
        }
        return audios;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getCover() {
        return cover;
    }

    public int getAudioSex() {
        return audioSex;
    }

    public long getCharOffset() {
        return charOffset;
    }

    public void setCharOffset(long charOffset) {
        this.charOffset = charOffset;
    }

    public boolean hasNext() {
        return chapterId < bookId + chapterCount;
    }

    public boolean hasPre() {
        return chapterId > bookId + 1;
    }

    /** The next chapter from its start, sharing the audio loaded so far. */
    public AudioPlayBean getNextBean() {
        return near(chapterId + 1);
    }

    public AudioPlayBean getPreBean() {
        return near(chapterId - 1);
    }

    private AudioPlayBean near(int id) {
        AudioPlayBean bean = new AudioPlayBean(bookId, id, chapterCount, title, "", cover, audioSex, 0);
        bean.audios = getAudios();
        return bean;
    }
}
