package com.evveza.adreader.bus;

import com.evveza.adreader.model.BookShelfItem;

/**
 * The listening position of a book (its listen chapter and this offset), posted when listening
 * pauses or ends; finished marks the last one, sent when the service stops.
 */
public class ListenProgressEvent {
    private final BookShelfItem book;
    private final int progress;
    private final boolean finished;

    public ListenProgressEvent(BookShelfItem book, int progress) {
        this(book, progress, false);
    }

    public ListenProgressEvent(BookShelfItem book, int progress, boolean finished) {
        this.book = book;
        this.progress = progress;
        this.finished = finished;
    }

    public BookShelfItem getBook() {
        return book;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }
}
