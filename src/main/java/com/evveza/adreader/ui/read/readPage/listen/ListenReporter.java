package com.evveza.adreader.ui.read.readPage.listen;

import com.evveza.adreader.activity.EvveZaApplication;

/**
 * Credits listening time to the app's listen counter, which goes out with the read time.
 */
public class ListenReporter {
    private static final ListenReporter instance = new ListenReporter();

    public static ListenReporter getInstance() {
        return instance;
    }

    /**
     * Counts seconds of listening; time without a book (no chapter loaded yet) is not counted.
     */
    public synchronized void report(int seconds, int bookId, int chapterId) {
        if (seconds <= 0 || bookId <= 0) {
            return;
        }
        EvveZaApplication.getInstance().incrListenSeconds(seconds);
    }
}
