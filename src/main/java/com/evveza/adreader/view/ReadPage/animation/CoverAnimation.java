/*
 * Switches pages with no motion: beginAnimation ends at once, and each draw paints one whole slot
 * bitmap at the origin. A reversed drag shows the previous slot; otherwise the current slot is
 * shown.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Canvas;
import android.view.View;

public class CoverAnimation extends BasePageAnimation {

    public CoverAnimation(int width, int height, View view, PageListener pageListener) {
        super(width, height, view, pageListener);
    }

    /**
     * Does not use the scroller: clears isAnimating and reports the end immediately, so
     * computeScroll has nothing to replay.
     */
    @Override
    public void beginAnimation(boolean reverse) {
        this.isAnimating = false;
        this.callback.onAnimationEnd();
    }

    @Override
    public void drawActive(Canvas canvas) {

        PageSlot leftSlot = this.getPreviousPage();
        PageSlot rightSlot = this.getCurrentPage();
        if (this.reversed) {
            rightSlot = this.getStashedPage();
        }
        if (this.reversed) {
            canvas.drawBitmap(leftSlot.getBitmap(), 0f, 0f, null);
        } else {
            canvas.drawBitmap(rightSlot.getBitmap(), 0f, 0f, null);
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        if (this.reversed) {
            canvas.drawBitmap(this.getPreviousPage().getBitmap(), 0f, 0f, null);
        } else {
            canvas.drawBitmap(this.getCurrentPage().getBitmap(), 0f,0f, null);
        }
    }
}
