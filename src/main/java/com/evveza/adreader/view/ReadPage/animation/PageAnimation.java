/*
 * Base for page-turn effects. It holds the view size, the content size derived from padding, the
 * touch coordinates and a decelerating Scroller, and it declares the drawing, touch and
 * slot-access methods each effect must supply. Touch handling goes through onTouchDown and
 * onTouchMove, which keep the down point and the current point that subclasses read to place
 * pages. Through PageListener an effect asks whether neighbouring pages exist, sets and lays out
 * page state, and reports turns and the end of an animation.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public abstract class PageAnimation {
    protected View view;

    protected int width;
    protected int height;
    protected int horizontalPadding;
    protected int verticalPadding;
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Start of the gesture; it stays fixed until the next onTouchDown, while touchX and touchY
     * follow every move.
     */
    protected float downX;
    protected float downY;
    protected float touchX;
    protected float touchY;
    /**
     * Holds the touchY value from before the latest onTouchMove.
     */
    protected float lastTouchY;

    protected boolean isAnimating;
    protected PageListener callback;
    protected Scroller scroller;
    protected Direction direction;

    /**
     * Content size is the full size minus padding on both sides, e.g. width 1080 with padding 20
     * gives 1040. The view must be non-null here because its context builds the Scroller.
     */
    public PageAnimation(int w, int h, int horizontalPadding, int verticalPadding, View view, PageListener listener) {
        super();
        direction = Direction.NONE;
        isAnimating = false;
        this.width = w;
        this.height = h;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.contentWidth = this.width - this.horizontalPadding * 2;
        this.contentHeight = this.height - this.verticalPadding * 2;
        this.view = view;
        this.callback = listener;
        this.scroller = new Scroller(this.view.getContext(), new DecelerateInterpolator());
    }

    /**
     * NONE, NEXT and PRE are flagged as horizontal, and UP and DOWN are not.
     */
    public static enum Direction {
        NONE(true),
        NEXT(true),
        PRE(true),
        UP(false),
        DOWN(false);
        public final boolean isHorizontal;  //声明一个属性

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    public interface PageListener {
        boolean hasNext();
        boolean hasPrevious();
        int getDuration();
        void onPageTurned();
        void onScrollStart();
        void onAnimationEnd();
        /**
         * Within this package, callers always pass 0 as reqVersion.
         */
        void setPageState(int state, int reqVersion);
        void layoutPage(int state, float offsetX, float offsetY);
    }

    /**
     * Only drops the view reference; BasePageAnimation also recycles bitmaps and empties its
     * slots.
     */
    public void detachView(boolean clearBitmaps) {
        this.view = null;
    }

    public boolean isAnimating() {
        return this.isAnimating;
    }

    public abstract void computeScroll();

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    public void prepareScroll(Direction direction) {

    }

    public abstract void clearVersion();
    public abstract void clearVersions();

    public void onTouchDown(float touchX, float touchY) {
        this.downX = touchX;
        this.downY = touchY;
        this.touchX = touchX;
        this.touchY = touchY;
        this.lastTouchY = touchY;
    }

    public void onTouchMove(float x, float y) {
        this.lastTouchY = this.touchY;
        this.touchX = x;
        this.touchY = y;
    }
    public abstract void resetScrollFlag();

    /**
     * Only raises the flag; SlideAnimation calls this first and then starts the actual scroll.
     */
    public void beginAnimation(boolean reverse) {
        if (!this.isAnimating) {
            this.isAnimating = true;
        }
    }

    public abstract void abortScroll();

    public abstract boolean onTouchEvent(MotionEvent me);

    public abstract void drawPage(Canvas canvas);

    public abstract PageSlot getPageAt(int offset);
    public abstract PageSlot getFrontPage();
    public abstract PageSlot getPrevPage();
    public abstract int getPageIndex();
    public abstract PageSlot getCurrentPage();
    public abstract PageSlot getNextPage();
}
