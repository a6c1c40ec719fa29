/*
 * Drives a horizontal slide page-turn in which the outgoing and incoming pages move side by side.
 * prepareScroll sets up the slots before a drag starts. While the finger moves, drawActive or
 * drawStatic positions each page from downX and touchX. beginAnimation then runs the Scroller from
 * the finger's position to the end of the turn. In reversed mode, drawActive uses the stashed slot
 * in place of the current one, so the turn can be cancelled and the original page slides back.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

/**
 * Slides the outgoing and incoming pages side by side horizontally. A slot that isReady() is moved
 * as a view through callback.layoutPage; a slot that is not ready is painted from its bitmap
 * clipped by the four rects.
 */
public class SlidePageAnimation extends BasePageAnimation {
    /**
     * Source and destination rects for bitmap strips. drawActive moves only one edge of each rect,
     * so the other edges keep the full content size set in the constructor.
     */
    private Rect currentSrcRect;
    private Rect currentDestRect;
    private Rect nextSrcRect;
    private Rect nextDestRect;


    public SlidePageAnimation(int width, int height, View view, PageListener callback) {
        super(width, height, view, callback);
        currentSrcRect = new Rect(0, 0, contentWidth, contentHeight);
        currentDestRect = new Rect(0, 0, contentWidth, contentHeight);
        nextSrcRect = new Rect(0, 0, contentWidth, contentHeight);
        nextDestRect = new Rect(0, 0, contentWidth, contentHeight);
    }

    /**
     * Parks the current page's view one width to the right only when both slots are views. It then
     * calls setPageState(…, 0) for each ready slot, and finally always for state 1.
     */
    @Override
    public void prepareScroll(Direction direction) {
        PageSlot prevSlot = getPreviousPage();
        PageSlot curSlot = getCurrentPage();
        if (prevSlot.isReady()) {
            if (curSlot.isReady()) {
                callback.layoutPage(curSlot.getState(), width, 0);
                callback.setPageState(curSlot.getState(), 0);
                callback.setPageState(prevSlot.getState(), 0);
            } else {
                callback.setPageState(prevSlot.getState(), 0);
            }
        } else {
            if (curSlot.isReady()) {
                callback.setPageState(curSlot.getState(), 0);
            }
        }
        callback.setPageState(1, 0);
    }

    @Override
    public void beginAnimation(boolean autoPlay) {
        super.beginAnimation(autoPlay);
        int dx;
        // dx is the scroll distance from touchX to where drawActive's offset reaches the end of
        // the turn.
        switch (direction) {
            case NEXT:
                // Cancel: returns to the full-width offset. Example: width 1080, downX 1000,
                // touchX 600 gives 680, so dx = 1080 - 680 = 400 and the scroll ends at 1000,
                // which is downX.
                if (reversed) {
                    dx = (int) (width - downX + touchX);
                    dx = dx > width ? width : dx;
                    dx = width - dx;
                } else {
                    // Completes the turn. Example: with the same numbers, dx = -(600 + 80) = -680,
                    // ending at -80, where drawActive's offset width - downX + touchX becomes 0.
                    dx = (int) (-(touchX + (width - downX)));
                }
                break;
            case PRE:
            default:
                if (reversed) {
                    // Cancel: scrolls back to downX, so the offset returns to 0.
                    dx = (int) (-Math.abs(touchX - downX));
                } else {
                    // Example: width 1080, downX 100, touchX 400 gives dx = 780, ending at 1180,
                    // where touchX - downX equals width.
                    dx = (int) (width - (touchX - downX));
                }
                break;
        }
        // Duration scales with the distance left. Example: getDuration 400, |dx| 680, width 1080
        // gives 272000 / 1080 = 251 ms in integer math.
        int duration = callback.getDuration() * Math.abs(dx) / width;
        scroller.startScroll((int) touchX, 0, dx, 0, duration);
        callback.onScrollStart();
    }

    @Override
    public void drawActive(Canvas canvas) {
        PageSlot prevSlot = getPreviousPage();
        PageSlot curSlot = getCurrentPage();
        if (reversed) {
            curSlot = getStashedPage();
        }
        int dx;
        switch (direction) {
            case NEXT:
                // Offset measured from the right edge of the screen, capped at width. Example:
                // width 1080, downX 1000, touchX 600 gives 680.
                dx = (int) (width - downX + touchX);
                dx = dx > width ? width : dx;
                currentSrcRect.left = width - dx;
                currentDestRect.right = dx;
                nextSrcRect.right = width - dx;
                nextDestRect.left = dx;
                if (curSlot.isReady()) {
                    // The canvas is cleared before a page view is laid out, so bitmap pixels from
                    // the previous frame do not show around it.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    callback.layoutPage(curSlot.getState(), -dx, 0);
                    if (prevSlot.isReady()) {
                        callback.layoutPage(prevSlot.getState(), -dx + width, 0);
                    } else {
                        canvas.drawBitmap(prevSlot.bitmap, currentSrcRect, currentDestRect, null);
                    }
                } else {
                    if (prevSlot.isReady()) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        callback.layoutPage(prevSlot.getState(), -dx + width, 0);
                        canvas.drawBitmap(curSlot.bitmap, nextSrcRect, nextDestRect, null);
                    } else {
                        // Both bitmap strips are painted and meet at dx, so no clear is done in
                        // this branch.
                        canvas.drawBitmap(curSlot.bitmap, nextSrcRect, nextDestRect, null);
                        canvas.drawBitmap(prevSlot.bitmap, currentSrcRect, currentDestRect, null);
                    }
                }
                break;
            case PRE:
            default:
                // A drag back past the start point moves downX to the finger, so dx stays 0
                // instead of going negative. Example: downX 300, touchX 250 makes downX 250.
                dx = (int) (touchX - downX);
                if (dx < 0) {
                    downX = touchX;
                    dx = 0;
                }
                currentSrcRect.left = width - dx;
                currentDestRect.right = dx;
                nextSrcRect.right = width - dx;
                nextDestRect.left = dx;
                if (prevSlot.isReady()) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    callback.layoutPage(prevSlot.getState(), -dx, 0);
                    if (curSlot.isReady()) {
                        callback.layoutPage(curSlot.getState(), -dx + width, 0);
                    } else {
                        canvas.drawBitmap(curSlot.bitmap, currentSrcRect, currentDestRect, null);
                    }
                } else {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(prevSlot.bitmap, nextSrcRect, nextDestRect, null);
                    if (curSlot.isReady()) {
                        callback.layoutPage(curSlot.getState(), -dx + width, 0);
                    } else {
                        canvas.drawBitmap(curSlot.bitmap, currentSrcRect, currentDestRect, null);
                    }
                }
                break;
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // Reversed: only the previous slot is painted, and only when it is a bitmap. Not reversed:
        // the current bitmap is painted if needed, then the views are positioned.
        if (reversed) {
            PageSlot prevSlot = getPreviousPage();
            if (!prevSlot.isReady()) {
                canvas.drawBitmap(prevSlot.bitmap, 0, 0, null);
            }
        } else {
            PageSlot curSlot = getCurrentPage();
            if (!curSlot.isReady()) {
                canvas.drawBitmap(curSlot.bitmap, 0, 0, null);
            }
            drawNeighborPages();
        }
    }

    /**
     * Places the ready slot views from the raw finger delta downX - touchX. Bitmap slots are left
     * alone here.
     */
    @Override
    public void drawNeighborPages() {
        PageSlot prevSlot = getPreviousPage();
        PageSlot curSlot = getCurrentPage();

        if (direction == Direction.PRE) {
            if (prevSlot.isReady()) {
                callback.layoutPage(prevSlot.getState(), downX - touchX, 0);
            }
            if (curSlot.isReady()) {
                callback.layoutPage(curSlot.getState(), downX - touchX + width, 0);
            }
        } else if (direction == Direction.NEXT) {
            if (curSlot.isReady()) {
                // NEXT: the current view sits one width left of the delta. Example: width 1080,
                // downX 900, touchX 700 gives -880.
                callback.layoutPage(curSlot.getState(), -width + downX - touchX, 0);
            }
            if (prevSlot.isReady()) {
                float x = downX - touchX;
                // The previous view is never placed left of 0.
                x = x < 0 ? 0 : x;
                callback.layoutPage(prevSlot.getState(), x, 0);
            }
        }
    }

}
