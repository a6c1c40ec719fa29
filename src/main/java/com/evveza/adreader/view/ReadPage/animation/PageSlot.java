/*
 * Holds one page buffer of the animation ring: a bitmap plus index, version and state values set
 * by other code. isReady tests the state, and isStale compares the version for a given index. The
 * state, version and index fields are volatile, so a write on one thread is visible to reads on
 * another.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PageSlot {
    PageAnimation owner;
    Bitmap bitmap;

    int offsetX;
    int offsetY;
    int scrollY;
    /** Bottom edge of the slot while it is laid out in the vertical scroll. */
    int bottom;
    Rect srcRect;
    Rect dstRect;
    boolean locked;

    volatile int version;
    volatile int state;
    volatile int index;


    PageSlot(Bitmap bitmap, PageAnimation owner) {
        this.bitmap = bitmap;
        this.version = 0;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getVersion() {
        return version;
    }

    public int getState() {
        return state;
    }


    /**
     * True exactly for states 2 through 8; 0, 1 and any other value count as not ready.
     */
    public boolean isReady() {
        return state == 2
                || state == 7
                || state == 4
                || state == 5
                || state == 6
                || state == 3
                || state == 8;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    /**
     * Writes the version only while the slot still holds the given index, so an update meant for a
     * page no longer in this slot is dropped.
     */
    public void setVersionForIndex(int version, int index) {
        if (index ==this.index){
            this.version = version;
        }

    }
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }


    public void setState(int state) {
        this.state = state;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Stale means the same index with a different version; a slot holding another index is never
     * reported stale.
     */
    public boolean isStale(int version, int index) {
        return version != this.version && this.index == index;
    }

}
