/*
 * Abstract base for page-turn animations in a reader view. It stores the screen and margin sizes,
 * tracks the touch position, owns a decelerating Scroller and reports page events to the host
 * through PageCallback. Subclasses supply the drawing, the page bitmaps, the touch handling and
 * the animation itself. running is set here by start and read by isRunning.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import app.core.base.ui.reader.page.PageBitmap;

public abstract class PageAnimation {
    public int screenWidth;
    public int screenHeight;

    public int marginX;
    public int marginY;


    public Direction direction = Direction.NONE;
    public boolean running = false;

    public float touchX;
    public float touchY;
    public float touchDownX;
    public float touchDownY;


    public int viewWidth;
    public int viewHeight;

    public Scroller scroller;
    public PageCallback callback;
    public View view;

    public float lastTouchY;


    public abstract int getDirectionIndex();

    public PageAnimation(int w, int h, int marginWidth, int marginHeight,
                         View view, PageCallback callback) {
        screenWidth = w;
        screenHeight = h;
        marginX = marginWidth;
        marginY = marginHeight;
        // The content area sits inside equal margins on both sides; for example, width 1080 with
        // marginWidth 40 gives 1000.
        viewWidth = screenWidth - marginX * 2;
        viewHeight = screenHeight - marginY * 2;
        this.view = view;
        this.callback = callback;


        // The view must be non-null here, since its context builds the Scroller.
        scroller = new Scroller(view.getContext(), new DecelerateInterpolator());


    }

    public abstract void drawFrame(Canvas canvas);

    public abstract PageBitmap getPrePage();

    public abstract PageBitmap getCurrentPage();

    public abstract PageBitmap getCancelPage();

    public abstract PageBitmap getNextPage();

    public abstract PageBitmap getPage(int line);

    public abstract void onScrollStart();

    public abstract void onScrollEnd();

    public abstract boolean onTouchEvent(MotionEvent event);

    public void onDirectionChanged(Direction direction) {

    }

    public abstract void onAnimationAbort();

    public abstract void startAnimation();

    /**
     * Only drops the view reference; the change argument is not used here.
     */
    public void detach(boolean change) {
        view = null;
    }

    public abstract void abortAnimation();

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A new gesture sets the current and last positions equal to the down point, so the first move
     * carries no stale delta.
     */
    public void setTouchDown(float x, float y) {
        touchDownX = x;
        touchDownY = y;
        touchX = x;
        touchY = y;
        lastTouchY = y;
    }

    public void setTouchPoint(float x, float y) {
        // lastTouchY keeps the previous y, so touchY - lastTouchY is the vertical step of the
        // latest move.
        lastTouchY = touchY;
        touchX = x;
        touchY = y;
    }

    /**
     * Only marks the animation as running, and only once. cancel is not used here, and nothing in
     * this class sets running back to false.
     */
    public void start(boolean cancel) {
        if (running) {
            return;
        }
        running = true;
    }

    public enum Direction {
        NONE(true),
        NEXT(true),
        PRE(true),
        UP(false),
        DOWN(false);

        /**
         * True for NONE, NEXT and PRE, false for UP and DOWN.
         */
        public final boolean isHorizontal;

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    public interface PageCallback {

        boolean hasNext();

        void onPageChanged(int pos, int count);

        boolean hasPre();

        void onPrepare();

        void onCancel();

        void onFinish();

        void onMove(int direction, float x, float y);
    }


}
