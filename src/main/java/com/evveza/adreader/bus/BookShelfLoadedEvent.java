package com.evveza.adreader.bus;

/**
 * Posted when the shelf has been (re)loaded, for example after books were imported from the cloud
 * shelf; refresh tells the listeners to redraw.
 */
public class BookShelfLoadedEvent {
    private final boolean refresh;

    public BookShelfLoadedEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }
}
