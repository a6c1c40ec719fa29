/*
 * Turns reader pages by touch using a ring of three bitmap-backed PageSlot objects. currentIndex,
 * previousIndex and stashedIndex are unbounded counters that select a slot through index %
 * pageSlots.size(). onTouchEvent picks the turn direction from a tap's side or a drag's first
 * move, then calls prepareScroll so the listener can set slot states. It tracks whether the drag
 * has reversed and, on release, starts the subclass's beginAnimation. computeScroll feeds scroller
 * positions back through onTouchMove until the end point, and drawPage uses drawActive while
 * animating and drawStatic otherwise.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAnimation extends PageAnimation {
    /**
     * Set during a drag when the finger moves back against the chosen turn direction; subclasses
     * read it to draw and settle the page back instead of turning it. Cleared on ACTION_DOWN and
     * by resetScrollFlag.
     */
    protected boolean reversed;
    /**
     * Last handled drag position. The pair 0,0 means no move past the touch slop has been handled
     * yet in this gesture, and that is when the direction gets chosen.
     */
    private int lastX;
    private int lastY;
    /**
     * Becomes true once the finger travels beyond the touch slop; a release while it is still
     * false is handled as a tap.
     */
    private boolean moved;
    /**
     * True when the gesture turns to the next page, either by a tap on the right half or by a
     * first drag move that is not to the right.
     */
    private boolean forward;
    /**
     * Set when a drag starts toward a page the listener reports as missing; for the rest of the
     * gesture it suppresses drawing, reversal tracking and the release animation.
     */
    private boolean canceled;

    /**
     * Each getter reduces its counter modulo this list's size, so the list must be non-empty when
     * a page is read; % by zero throws ArithmeticException.
     */
    private volatile List<PageSlot> pageSlots;
    /**
     * Counters rather than list positions: advanceIndex steps them by one per turn, and the slot
     * used is counter % 3.
     */
    private int currentIndex;
    private int previousIndex;
    /**
     * Receives the current counter when a reversed drag is released, so drawing can still reach
     * the page that was current before the swap back.
     */
    private int stashedIndex;

    public abstract void drawActive(Canvas canvas);
    public abstract void drawStatic(Canvas canvas);

    public BasePageAnimation(int w, int h, View view, PageListener listener) {
        this(w, h, 0, 0, view, listener);
    }

    @Override
    public PageSlot getNextPage() {
        return null;
    }

    @Override
    public PageSlot getPrevPage() {
        return null;
    }

    @Override
    public PageSlot getCurrentPage() {
        return this.pageSlots.get(this.currentIndex % pageSlots.size());
    }
    protected PageSlot getStashedPage() {
        return this.pageSlots.get(this.stashedIndex % pageSlots.size());
    }

    protected PageSlot getPreviousPage() {
        return this.pageSlots.get(this.previousIndex % pageSlots.size());
    }

    /**
     * Allocates three RGB_565 bitmaps of content size, which is the view size minus padding on
     * both sides, one per slot.
     */
    public BasePageAnimation(int width, int height, int horizontalPadding, int verticalPadding, View view, PageListener listener) {
        super(width, height, horizontalPadding, verticalPadding, view, listener);
        this.reversed = false;
        this.lastX = 0;
        this.lastY = 0;
        this.moved = false;
        this.forward = false;
        this.canceled = false;
        this.pageSlots = new ArrayList<>(3);

        this.pageSlots.add( new PageSlot(Bitmap.createBitmap(this.contentWidth, this.contentHeight, Bitmap.Config.RGB_565), this));
        this.pageSlots.add( new PageSlot(Bitmap.createBitmap(this.contentWidth, this.contentHeight, Bitmap.Config.RGB_565), this));
        this.pageSlots.add( new PageSlot(Bitmap.createBitmap(this.contentWidth, this.contentHeight, Bitmap.Config.RGB_565), this));
        // 1000000 % 3 = 1, so all three counters start on slot 1. The large start keeps the
        // counters positive across many backward turns, so % never yields a negative list
        // position.
        currentIndex = 1000000;
        previousIndex = 1000000;
        stashedIndex = 1000000;
    }

    /**
     * Stops an unfinished scroll and moves the touch point to the scroller's final position, so
     * the next draw shows the settled state. It does nothing if the scroller is already finished.
     */
    @Override
    public void abortScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            this.isAnimating = false;
            this.onTouchMove(scroller.getFinalX(), scroller.getFinalY());
        }
    }

    /**
     * With clearBitmaps set, recycles each slot bitmap and unlinks its owner. The slot list is
     * emptied in both cases, after which the index getters cannot be used.
     */
    @Override
    public void detachView(boolean clearBitmaps) {
        super.detachView(clearBitmaps);
        if (clearBitmaps) {
            for (int i = 0; i < this.pageSlots.size(); i++) {
                PageSlot slot = this.pageSlots.get(i);
                if (slot.bitmap != null && !slot.bitmap.isRecycled()) {
                    slot.bitmap.recycle();
                    slot.bitmap = null;
                }
                slot.owner = null;
            }
        }
        this.pageSlots.clear();
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (this.isAnimating) {
            this.drawActive(canvas);
        } else {
            this.drawStatic(canvas);
        }
    }

    /**
     * Hook run on each drag move; empty here, and SlideAnimation overrides it to position ready
     * slots.
     */
    public void drawNeighborPages() {
    }

    /**
     * Maps any counter value to a slot, e.g. 1000001 % 3 = 2.
     */
    @Override
    public PageSlot getPageAt(int index) {
        return this.pageSlots.get(index % pageSlots.size());
    }

    @Override
    public PageSlot getFrontPage() {
        return this.pageSlots.get(this.currentIndex % pageSlots.size());
    }
    @Override
    public int getPageIndex() {
        return this.currentIndex;
    }
    @Override
    public void clearVersions() {
        for (int i = 0; i < this.pageSlots.size(); i++) {
            this.pageSlots.get(i).setVersion(0);
        }
    }

    /**
     * Resets only the slot at previousIndex, which after advanceIndex holds the page that was
     * current before the turn.
     */
    @Override
    public void clearVersion() {
        pageSlots.get(this.previousIndex % pageSlots.size()).setVersion(0);
    }

    @Override
    public void resetScrollFlag() {
        this.reversed = false;
    }

    /**
     * Uses raw screen coordinates, and every event first updates the touch point. DOWN resets
     * per-gesture state, MOVE chooses the direction past the slop and tracks reversal, and UP
     * handles taps and starts the settle animation. Returns true for every event so the view keeps
     * receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        this.onTouchMove(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // A tap turns by screen half: x below width / 2 goes back. For example, with width
                // 1080, x 300 chooses PRE and x 700 chooses NEXT.
                if (!this.moved) {
                    if (x < this.width / 2) {
                        this.forward = false;
                    } else {
                        this.forward = true;
                    }

                    if (this.forward) {
                        this.setDirection(Direction.NEXT);
                        // With no next page, this returns before prepareScroll and the animation,
                        // so the tap has no effect.
                        if (!this.callback.hasNext()) {
                            return true;
                        }

                        this.prepareScroll(Direction.NEXT);
                    } else {
                        this.setDirection(Direction.PRE);
                        if (!this.callback.hasPrevious()) {
                            return true;
                        }

                        this.prepareScroll(Direction.PRE);
                    }
                }

                // A release after a reversal swaps back: the counter that was current moves to
                // stashedIndex, and previousIndex becomes current again before the listener is
                // told.
                if (this.reversed) {
                    this.stashedIndex = this.currentIndex;
                    this.currentIndex = this.previousIndex;
                    this.callback.onPageTurned();
                }

                if (!this.canceled) {
                    this.beginAnimation(false);
                    this.view.invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The platform touch slop decides when a press becomes a drag; once moved is true
                // it stays true until the next DOWN.
                int threshold = ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop();
                if (!this.moved) {
                    this.moved = Math.abs(this.downX - x) > threshold || Math.abs(this.downY - y) > threshold;
                }

                if (this.moved) {
                    // On the first move past the slop, the sign of x − downX picks the direction:
                    // a positive value means PRE, and zero or negative means NEXT.
                    if (this.lastX == 0 && this.lastY == 0) {
                        this.lastX = x;
                        this.lastY = y;
                        if (x - this.downX > 0f) {
                            this.setDirection(Direction.PRE);
                            this.forward = false;
                            if (!this.callback.hasPrevious()) {
                                this.canceled = true;
                                return true;
                            }

                            this.prepareScroll(Direction.PRE);
                        } else {
                            this.forward = true;
                            this.setDirection(Direction.NEXT);
                            if (!this.callback.hasNext()) {
                                this.canceled = true;
                                return true;
                            }

                            this.prepareScroll(Direction.NEXT);
                        }

                    } else {
                        // Later moves judge reversal only against the previous move. In a forward
                        // drag, going from lastX 500 to x 520 sets reversed, and moving left again
                        // clears it; an unchanged x also clears it.
                        if (!this.canceled) {
                            if (this.forward) {
                                if (x - this.lastX > 0) {
                                    this.reversed = true;
                                } else {
                                    this.reversed = false;
                                }
                            } else if (x - this.lastX < 0) {
                                this.reversed = true;
                            } else {
                                this.reversed = false;
                            }
                        }

                        this.lastX = x;
                        this.lastY = y;
                    }

                    // Setting isAnimating here makes drawPage use drawActive while the finger is
                    // still down.
                    if (!this.canceled) {
                        this.drawNeighborPages();
                        this.isAnimating = true;
                        this.view.invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Clears per-gesture state before recording the down point; abortScroll then cuts
                // short any running scroll by snapping it to its final position.
                this.lastX = 0;
                this.lastY = 0;
                this.direction = Direction.NONE;
                this.moved = false;
                this.canceled = false;
                this.forward = false;
                this.isAnimating = false;
                this.reversed = false;
                this.onTouchDown(x, y);
                this.abortScroll();
                break;
            }
        }

        return true;
    }

    /**
     * For each of the previous and current slots that is ready, asks the listener to set its
     * state. For PRE it first lays out the previous slot at offset 0 and the current slot at
     * offset width. Every request passes version 0, and the final state-1 request runs in all
     * branches.
     */
    @Override
    public void prepareScroll(Direction direction) {
        PageSlot prevSlot = getPreviousPage();
        PageSlot currentSlot = getCurrentPage();
        if (prevSlot.isReady()) {
            if (currentSlot.isReady()){
                if (direction == Direction.NEXT){
                    this.callback.setPageState(currentSlot.getState(), 0);
                    this.callback.setPageState(prevSlot.getState(), 0);
                } else if (direction == Direction.PRE)  {
                    callback.layoutPage(prevSlot.getState(), 0, 0);
                    this.callback.setPageState(prevSlot.getState(), 0);
                    callback.layoutPage(currentSlot.getState(), this.width, 0);
                    this.callback.setPageState(currentSlot.getState(), 0);
                }
            } else {
                callback.setPageState(prevSlot.getState(), 0);
            }
        } else {
            if (currentSlot.isReady()) {
                callback.setPageState(currentSlot.getState(), 0);
            }
        }

        this.callback.setPageState(1, 0);
    }

    /**
     * Runs per frame: replays the scroller position as a touch move and posts another invalidate
     * until the position equals the final point. It then clears isAnimating and calls
     * onAnimationEnd, and does nothing once the scroller has no offset left.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            this.onTouchMove(x, y);
            if (this.scroller.getFinalX() != x || this.scroller.getFinalY() != y) {
                this.view.postInvalidate();
            } else {
                this.isAnimating = false;
                this.callback.onAnimationEnd();
            }
        }
    }
    /**
     * Saves the old current counter as previous, then steps current by −1 for PRE or +1 otherwise,
     * and sets stashed equal to it. For example, 1000000 with NEXT gives previous 1000000 and
     * current 1000001, which are slots 1 and 2.
     */
    public void advanceIndex() {
        previousIndex = currentIndex;
        if (direction == Direction.PRE) {
            currentIndex = previousIndex - 1;
        } else {
            currentIndex = previousIndex + 1;
        }
        stashedIndex = currentIndex;
    }
}
