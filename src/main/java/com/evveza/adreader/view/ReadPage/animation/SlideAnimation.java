/*
 * Slides one page over the other horizontally, with a 25-pixel gradient shadow on the moving edge.
 * beginAnimation turns the current finger position into a scroller run to the settled position.
 * The base computeScroll replays that run through onTouchMove, so drawActive redraws from touchX
 * on each frame. A slot that is ready is positioned through the listener's layoutPage instead of
 * having its bitmap copied; slots that are not ready are drawn from their bitmaps.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class SlideAnimation extends BasePageAnimation {
    private Rect srcRect;
    private Rect dstRect;
    private GradientDrawable shadow;

    /**
     * Shadow strip runs from left to left + 25 over the full view height, with the gradient going
     * left to right.
     */
    public void drawShadow(int left, Canvas canvas) {
        this.shadow.setBounds(left, 0, left + 25, this.height);
        this.shadow.draw(canvas);
    }

    public SlideAnimation(int width, int height, View view, PageListener pageListener) {
        super(width, height, view, pageListener);
        // These rectangles are reused on every frame; drawing changes only their left and right
        // edges, and the right edge of srcRect stays at contentWidth.
        this.srcRect = new Rect(0, 0, this.contentWidth, this.contentHeight);
        this.dstRect = new Rect(0, 0, this.contentWidth, this.contentHeight);
        this.shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x20000000, 0});
        this.shadow.setGradientType(0);
    }

    /**
     * dx is the distance still to travel from touchX, and the duration scales with it as
     * getDuration() * |dx| / contentWidth, so travelling half the content width takes half the
     * duration.
     */
    @Override
    public void beginAnimation(boolean reverse) {
        float offset;
        int dx;
        super.beginAnimation(reverse);
        switch (this.direction) {
            case NEXT: {
                if (this.reversed) {
                    // A reversed NEXT settles the page back. rightLen is the visible width of the
                    // outgoing page, capped at contentWidth, and dx = contentWidth − rightLen;
                    // e.g. contentWidth 1000, downX 800 and touchX 500 give rightLen 700 and dx
                    // 300.
                    int rightLen = (int) (this.contentWidth - this.downX + this.touchX);
                    if (rightLen > this.contentWidth) {
                        rightLen = this.contentWidth;
                    }
                    dx = this.contentWidth - rightLen;
                    break;
                }
                // Completing NEXT scrolls left by touchX + (contentWidth − downX); with the same
                // numbers, dx = −700 and the run ends at x −200, where rightLen is 0.
                offset = -(this.touchX + (this.contentWidth - this.downX));
                dx = (int) offset;
                break;
            }
            // Other directions scroll back to x 0 when reversed and otherwise on to contentWidth;
            // e.g. touchX 300 with width 1000 gives dx 700.
            default: {
                if(this.reversed) {
                    offset = -this.touchX;
                }
                else {
                    offset = this.contentWidth - this.touchX;
                }

                dx = ((int) offset);
                break;
            }
        }

        this.scroller.startScroll(((int) this.touchX), 0, dx, 0, this.callback.getDuration() * Math.abs(dx) / this.contentWidth);
        this.callback.onScrollStart();
    }

    @Override
    public void drawActive(Canvas canvas) {

        // frontSlot is the previous slot. nextSlot is the current slot, or the stashed one once
        // the drag has reversed.
        PageSlot frontSlot = getPreviousPage();
        PageSlot nextSlot = getCurrentPage();
        if (this.reversed) {
            nextSlot = this.getStashedPage();
        }
        switch (this.direction) {
            case NEXT: {
                // rightLen is the right edge of the outgoing page and leftLen is the drag distance
                // clamped at 0; downX 800, touchX 500 and contentWidth 1000 give 700 and 300.
                int rightLen = ((int) (contentWidth - downX + touchX));
                if (rightLen > contentWidth) {
                    rightLen = contentWidth;
                }
                float leftLen = downX - touchX;
                if (leftLen < 0) {
                    leftLen = 0;
                }

                // A ready slot is placed through layoutPage, and a slot that is not ready is drawn
                // from its bitmap. For the outgoing page, the strip from contentWidth − rightLen
                // to contentWidth is copied into 0..rightLen.
                if (nextSlot.isReady()) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    if (frontSlot.isReady()) {
                        callback.layoutPage(frontSlot.getState(), leftLen, 0);

                        // With both slots ready, the next slot's bitmap is drawn only when the
                        // slot is locked, and only right of rightLen.
                        if (nextSlot.isLocked()) {
                            srcRect.left = rightLen;
                            dstRect.left = rightLen;
                            dstRect.right = contentWidth;
                            canvas.drawBitmap(nextSlot.getBitmap(), srcRect, dstRect, null);
                        }
                    } else {
                        srcRect.left = contentWidth - rightLen;
                        dstRect.left = 0;
                        dstRect.right = rightLen;
                        canvas.drawBitmap(frontSlot.getBitmap(), srcRect, dstRect, null);

                    }
                } else {
                    if (frontSlot.isReady()) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        srcRect.left = rightLen;
                        dstRect.left = rightLen;
                        dstRect.right = contentWidth;
                        canvas.drawBitmap(nextSlot.getBitmap(), srcRect, dstRect, null);
                        callback.layoutPage(frontSlot.getState(), leftLen, 0);
                    } else {
                        canvas.drawBitmap(nextSlot.getBitmap(), 0, 0, null);
                        srcRect.left = contentWidth - rightLen;
                        dstRect.left = 0;
                        dstRect.right = rightLen;
                        canvas.drawBitmap(frontSlot.getBitmap(), srcRect, dstRect, null);
                    }
                }
                drawShadow(rightLen, canvas);
                break;
            }
            default: {
                // nextSlot slides in from the left with its right edge at touchX, and frontSlot
                // fills the area right of touchX; touchX 300 shows the last 300 pixels of
                // nextSlot.
                int touchX = (int)this.touchX;
                if (frontSlot.isReady()) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    if (nextSlot.isReady()) {
                        callback.layoutPage(nextSlot.getState(), contentWidth - this.touchX, 0);
                        if (frontSlot.isLocked()) {
                            srcRect.left = touchX;
                            dstRect.left = touchX;
                            dstRect.right = contentWidth;
                            canvas.drawBitmap(frontSlot.getBitmap(), srcRect, dstRect, null);
                        }
                    } else {
                        srcRect.left = (int)(contentWidth - this.touchX);
                        dstRect.left = 0;
                        dstRect.right = touchX;
                        canvas.drawBitmap(nextSlot.getBitmap(), srcRect, dstRect, null);
                    }
                } else {
                    if (nextSlot.isReady()) {
                        callback.layoutPage(nextSlot.getState(), contentWidth - this.touchX, 0);
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                        srcRect.left = touchX;
                        dstRect.left = touchX;
                        dstRect.right = contentWidth;
                        canvas.drawBitmap(frontSlot.getBitmap(), srcRect, dstRect, null);
                    } else {
                        canvas.drawBitmap(frontSlot.getBitmap(), 0, 0, null);
                        srcRect.left = (int)(contentWidth - this.touchX);
                        dstRect.left = 0;
                        dstRect.right = touchX;
                        canvas.drawBitmap(nextSlot.getBitmap(), srcRect, dstRect, null);
                    }
                }

                // The shadow follows the moving edge, which is rightLen for NEXT and touchX
                // otherwise.
                drawShadow(touchX, canvas);
                break;
            }
        }
    }

    /**
     * Draws only slots that are not ready. Ready slots are positioned by drawNeighborPages, which
     * runs only in the non-reversed branch.
     */
    @Override
    public void drawStatic(Canvas canvas) {

        if (this.reversed) {
            PageSlot slot = this.getPreviousPage();
            if(!slot.isReady()) {
                canvas.drawBitmap(slot.getBitmap(), 0f, 0f, null);
            }
        } else {
            PageSlot slot = this.getCurrentPage();
            if(!slot.isReady()) {
                canvas.drawBitmap(slot.getBitmap(), 0f, 0f, null);
            }
            this.drawNeighborPages();
        }
    }

    /**
     * During drags, positions ready slots through the listener: for PRE the current slot at
     * contentWidth − touchX, and for NEXT the previous slot at downX − touchX, clamped at 0.
     */
    @Override
    public void drawNeighborPages() {
        PageSlot leftSlot = this.getCurrentPage();
        if (leftSlot.isReady() && this.direction == Direction.PRE) {
            callback.layoutPage(leftSlot.getState(), this.contentWidth - this.touchX, 0);
        }

        PageSlot rightSlot = getPreviousPage();
        if (rightSlot.isReady() && this.direction == Direction.NEXT) {
            callback.layoutPage(rightSlot.getState(), this.downX - this.touchX < 0 ? 0.0f : this.downX - this.touchX, 0);
        }
    }
}
