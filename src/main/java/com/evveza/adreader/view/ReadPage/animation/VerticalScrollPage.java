/*
 * Renders reader pages as one continuous vertical scroll. Up to two content-sized slots sit in
 * visiblePages, and each drawPage call first shifts them by the latest touch delta through
 * layoutPages, which calls layoutNext or layoutPrev. Slots pushed fully off the top or bottom go
 * back to recyclePool and are reused on the opposite side. Touch events feed a VelocityTracker; on
 * release beginAnimation flings the Scroller, and computeScroll replays its positions through
 * onTouchMove so layout continues as if the finger were still moving. When the callback reports no
 * further page, the slots snap back to the content area and scrolling stops.
 */
package com.evveza.adreader.view.ReadPage.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.util.ViewStateConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public class VerticalScrollPage extends PageAnimation {
    /**
     * Slots on screen in top-to-bottom order; layout adds slots only while fewer than two are
     * present and moves them to and from recyclePool.
     */
    private ArrayList<PageSlot> visiblePages = new ArrayList<>(2);
    /**
     * True while initPages or rebuildPages fills the first slot, so the hasNext/hasPrevious end
     * check is skipped for that fill.
     */
    private boolean initializing = true;

    private PageSlot currentPage;
    private PageSlot prevPage;
    private PageSlot nextPage;

    /**
     * Slot most recently accepted as a layout candidate and returned by getCurrentPage; it is
     * restored to its previous value when the end check refuses the candidate.
     */
    private PageSlot tempPage;
    private ArrayDeque<PageSlot> recyclePool;
    private VelocityTracker velocityTracker;
    /**
     * Set when the callback has no further page; cleared on ACTION_DOWN and by animated turns.
     * While set, every fill attempt ends at once and moves stop invalidating the view.
     */
    private boolean reachedEnd = false;
    private boolean moved = false;

    public VerticalScrollPage(int w, int h, int contentW, int contentH, View view, PageListener callback) {
        super(w, h, contentW, contentH, view, callback);
        // The scroll area excludes the visibilityState band, which drawPage adds back as extra
        // translation.
        contentHeight -= ViewStateConstants.visibilityState;
        initPages();
    }


    /**
     * Shifts the visible slots by velocityDy (negative moves content up), recycles slots that have
     * left the top, then appends pool slots below nextTop, the bottom edge of the last slot, until
     * the area is covered or two slots are shown.
     */
    private void layoutNext(int nextTop, int velocityDy) {
        int containerHeight;
        Rect temp;
        //Reposition the visible pages
        upIterator = visiblePages.iterator();
        int offset = velocityDy;
        containerHeight = contentHeight;

        // Limits one step to less than a full screen. With contentHeight 1000 and velocityDy
        // -1200, the offset becomes -990.
        if (containerHeight + offset <= 0) {
            offset = -containerHeight + 10;
        }

        while (upIterator.hasNext()) {
            PageSlot t = upIterator.next();
            t.offsetX += offset;
            t.bottom = t.bottom + offset;
            temp = t.dstRect;
            temp.top = t.offsetX;
            temp.bottom = t.bottom;

            //Do we need to recycle the page?
            if (t.bottom <= 0) {
                recyclePool.add(t);
                upIterator.remove();

                // Leaving the top counts as a turn only if the last slot was added by layoutPrev;
                // direction is then cleared so the turn is reported once.
                if (direction == Direction.UP) {
                    callback.onPageTurned();
                    direction = Direction.NONE;
                }
            }
        }

        nextTop += offset;
        //Check to see if we need to add a new page
        while (nextTop < contentHeight && visiblePages.size() < 2) {
            PageSlot newPage = recyclePool.getFirst();

            if (newPage == null) {
                return;
            }

            PageSlot oldTemp = tempPage;
            tempPage = newPage;

            // Once reachedEnd is set, the callback is not asked again. Refusing restores tempPage,
            // because the candidate was never laid out.
            if (!initializing && (reachedEnd ? true : !callback.hasNext())) {
                reachedEnd = true;
                tempPage = oldTemp;

                // Snaps every visible slot to fill the content area exactly, so any partial shift
                // from this step is discarded.
                for (PageSlot current : visiblePages) {
                    current.offsetX = 0;
                    current.bottom = contentHeight;
                    temp = current.dstRect;
                    temp.top = 0;
                    temp.bottom = contentHeight;
                }

                abortScroll();
                return;
            }

            //Recycle & layout
            recyclePool.removeFirst();
            visiblePages.add(newPage);

            direction = Direction.DOWN;

            // With nextTop 900, scrollY 0 and a bitmap height of 1000, the slot spans 900..1900
            // and nextTop becomes 1900, which ends the loop.
            newPage.offsetX = nextTop + newPage.scrollY;
            newPage.bottom = nextTop + newPage.scrollY + newPage.bitmap.getHeight();

            temp = newPage.dstRect;
            temp.top = newPage.offsetX;
            temp.bottom = newPage.bottom;

            nextTop += newPage.scrollY + newPage.bitmap.getHeight();

            // Casts the view's context, so it must be an Activity; called once per slot added.
            RaffleDialogManager.getInstance().fetchRaffleConfig((Activity) view.getContext());
        }
    }

    private Iterator<PageSlot> downIterator;
    private Iterator<PageSlot> upIterator;

    /**
     * Mirror of layoutNext for content moving down. Slots whose top reaches contentHeight are
     * recycled, and new slots are inserted above topY, the top edge of the first slot.
     */
    private void layoutPrev(int topY, int velocityDy) {
        Rect temp;
        //Reposition the visible pages
        downIterator = visiblePages.iterator();

        while (downIterator.hasNext()) {
            PageSlot t = downIterator.next();
            t.offsetX += velocityDy;
            t.bottom = t.bottom + velocityDy;
            temp = t.dstRect;
            temp.top = t.offsetX;
            temp.bottom = t.bottom;

            //Do we need to recycle the page?
            if (t.offsetX >= contentHeight) {
                recyclePool.add(t);
                downIterator.remove();

                // Leaving the bottom counts as a turn only if the last slot was added by
                // layoutNext.
                if (direction == Direction.DOWN) {
                    callback.onPageTurned();
                    direction = Direction.NONE;
                }
            }
        }

        topY += velocityDy;
        //Check to see if we need to add a new page
        while (topY > 0 && visiblePages.size() < 2) {
            PageSlot newPage = recyclePool.getFirst();

            if (newPage == null) {
                return;
            }

            PageSlot oldTemp = tempPage;
            tempPage = newPage;

            if (!initializing && (reachedEnd ? true : !callback.hasPrevious())) {
                reachedEnd = true;
                tempPage = oldTemp;

                for (PageSlot current : visiblePages) {
                    current.offsetX = 0;
                    current.bottom = contentHeight;
                    temp = current.dstRect;
                    temp.top = 0;
                    temp.bottom = contentHeight;
                }

                abortScroll();
                return;
            }

            //Recycle & layout
            recyclePool.removeFirst();
            // Inserting at index 0 keeps the top-to-bottom order. The gap above the old top then
            // comes from the scrollY of the last slot in the list.
            visiblePages.add(0, newPage);

            direction = Direction.UP;

            PageSlot first = visiblePages.get(visiblePages.size() - 1);
            // With topY 200, a scrollY of 0 and a height of 1000, the new slot spans -800..200 and
            // topY becomes -800.
            newPage.offsetX = topY - first.scrollY - newPage.bitmap.getHeight();
            newPage.bottom = topY - first.scrollY;

            temp = newPage.dstRect;
            temp.top = newPage.offsetX;
            temp.bottom = newPage.bottom;

            topY -= (first.scrollY + newPage.bitmap.getHeight());
        }
    }

    /**
     * Builds the three fixed slots and two pooled content-sized slots, then lays out the first
     * visible page with initializing still true.
     */
    private void initPages() {
        //Create front page
        currentPage = new PageSlot(
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), this);

        // Height matches the canvas translation in drawPage, verticalPadding plus visibilityState.
        nextPage = new PageSlot(
                Bitmap.createBitmap(width, verticalPadding + ViewStateConstants.visibilityState, Bitmap.Config.ARGB_8888), this);

        prevPage = new PageSlot(
                Bitmap.createBitmap(width, verticalPadding, Bitmap.Config.ARGB_8888), this);

        //Setup the recycle pool
        recyclePool = new ArrayDeque<PageSlot>(2);

        for (int i = 0; i < 2; i++) {
            PageSlot slot = new PageSlot(
                    Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888), this);

            slot.srcRect = new Rect(0, 0, contentWidth, contentHeight);
            slot.dstRect = new Rect(0, 0, contentWidth, contentHeight);

            slot.offsetX = 0;
            slot.bottom = slot.bitmap.getHeight();

            // push inserts at the head, so getFirst in layout returns the slot created last.
            recyclePool.push(slot);
        }

        layoutPages();

        initializing = false;
    }

    /**
     * The first call with no visible slots fills from the top; direction is reset because
     * layoutNext sets it to DOWN.
     */
    private void layoutPages() {
        if (visiblePages.size() == 0) {
            //This will be the initial call
            layoutNext(0, 0);
            direction = Direction.NONE;
        } else {
            // The sign picks the side to fill: touchY 520 after lastTouchY 500 gives +20, moving
            // content down through layoutPrev; -20 goes to layoutNext from the last slot's bottom.
            int velocityDy = (int) (touchY - lastTouchY);

            if (velocityDy > 0) {
                layoutPrev(visiblePages.get(0).offsetX, velocityDy);
            } else {
                ArrayList<PageSlot> pages = visiblePages;
                layoutNext(pages.get(pages.size() - 1).bottom, velocityDy);
            }
        }
    }

    //Completely stops all control scrolling
    @Override
    public void abortScroll() {
        // isAnimating is reset only when an animation was actually running.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            isAnimating = false;
        }
    }

    @Override
    public void detachView(boolean canRecycle) {
        // Both lists are emptied in every case, but bitmaps and rects are released only when
        // canRecycle is true.
        super.detachView(canRecycle);
        //Clear the drawing queue; bitmaps are only released when canRecycle is set

        if (canRecycle) {
            for (int i = 0; i < visiblePages.size(); i++) {
                PageSlot slot = visiblePages.get(i);
                if (slot.bitmap != null && slot.bitmap.isRecycled() == false) {
                    slot.bitmap.recycle();
                    slot.bitmap = null;
                }

                slot.owner = null;
                slot.srcRect = null;
                slot.dstRect = null;
            }
        }

        visiblePages.clear();

        if (canRecycle) {
            //Recycle the recycle pool
            for (PageSlot slot : recyclePool) {
                if (slot.bitmap != null && slot.bitmap.isRecycled() == false) {
                    slot.bitmap.recycle();
                    slot.bitmap = null;
                }

                slot.owner = null;
                slot.srcRect = null;
                slot.dstRect = null;
            }
        }

        recyclePool.clear();
    }

    PageSlot currentTile;

    @Override
    public void drawPage(Canvas canvas) {
        // Layout runs on every frame, so each redraw applies the current touch delta before
        // painting.
        layoutPages();
        canvas.save();
        // Shifts the origin below the top padding and band, and clips to the content area so slots
        // partly off screen are cut off.
        canvas.translate(0, verticalPadding + ViewStateConstants.visibilityState);
        canvas.clipRect(0, 0, contentWidth, contentHeight);
        boolean abortLeft = true;
        boolean abortRight = true;
        boolean abortItLeftt = true;
        boolean abortItRight = true;
        boolean abortHighlightLeft = true;
        boolean abortHighlightRight = true;

        for (int i = 0; i < visiblePages.size(); i++) {
            currentTile = visiblePages.get(i);

            if (currentTile.isReady()) {
                // The callback gets the slot's y position in the view's own coordinates, negated.
                // With dstRect.top 200, verticalPadding 40 and visibilityState 10, it receives
                // -250.
                callback.layoutPage(currentTile.getState(), 0,
                        -currentTile.dstRect.top - verticalPadding - ViewStateConstants.visibilityState);

                // Each state seen in this frame is recorded. Every listed state not seen gets
                // setPageState(state, 8) once the canvas is restored.
                if (currentTile.state == 0x05) {
                    abortLeft = false;
                } else if (currentTile.state == 4) {
                    abortRight = false;
                } else if (currentTile.state == 2) {
                    abortItLeftt = false;
                } else if (currentTile.state == 7) {
                    abortHighlightLeft = false;
                } else if (currentTile.state == 3) {
                    abortItRight = false;
                } else if (currentTile.state == 8) {
                    abortHighlightRight = false;
                }
            } else {
                // Slots that are not ready show their bitmap, scaled from srcRect into dstRect.
                canvas.drawBitmap(currentTile.bitmap, currentTile.srcRect, currentTile.dstRect, null);
            }

        }

        canvas.restore();

        if (abortLeft) {
            callback.setPageState(5, 8);
        }

        if (abortRight) {
            callback.setPageState(4, 8);
        }

        if (abortItLeftt) {
            callback.setPageState(2, 8);
        }

        if (abortHighlightLeft) {
            callback.setPageState(7, 8);
        }

        if (abortItRight) {
            callback.setPageState(3, 8);
        }

        if (abortHighlightRight) {
            callback.setPageState(8, 8);
        }

    }




    @Override
    public PageSlot getFrontPage() {
        // Returns the full-size slot built in initPages.
        return currentPage;
    }


    @Override
    public PageSlot getPrevPage() {
        // Returns the slot held in nextPage, the one of height verticalPadding plus
        // visibilityState.
        return nextPage;
    }

    @Override
    public PageSlot getCurrentPage() {
        // Returns the slot last accepted by layout, which changes as pages scroll.
        return tempPage;
    }

    @Override
    public PageSlot getNextPage() {
        // Returns the slot held in prevPage, the one of height verticalPadding.
        return prevPage;
    }


    @Override
    public PageSlot getPageAt(int index) {
        // There are no indexed pages here: null for any index.
        return null;
    }

    @Override
    public int getPageIndex() {
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used, so positions do not depend on where the view sits.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        // onTouchMove runs for every action, including DOWN, before the per-action handling.
        onTouchMove(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isAnimating = false;
                reachedEnd = false;
                moved = false;
                onTouchDown(x, y);
                abortScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

                // Once the movement passes the touch slop, moved stays true until the next
                // ACTION_DOWN, so small jitters never start scrolling.
                if (!moved) {
                    moved = Math.abs(downX - x) > slop
                            || Math.abs(downY - y) > slop;
                }

                if (moved) {
                    // Units of 1000 give the velocity in pixels per second for the fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    isAnimating = true;
                    if (!reachedEnd) {
                        view.postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isAnimating = false;
                if (!reachedEnd) {
                    // The fling reads velocityTracker, so it must run before the tracker is
                    // recycled below.
                    beginAnimation(false);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                try {
                    velocityTracker.recycle();
                    velocityTracker = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

        return true;
    }

    @Override
    public void resetScrollFlag() {

    }

    @Override
    public void computeScroll() {
        // Each scroller step is fed to onTouchMove as a touch position, so drawPage lays out the
        // fling the same way as a drag.
        if (scroller.computeScrollOffset()) {

            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            onTouchMove(x, y);

            // Ends the animation when the scroller reaches its final position.
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                isAnimating = false;
                callback.onAnimationEnd();
            }

            view.postInvalidate();
        }
    }


    @Override
    public synchronized void beginAnimation(boolean animate) {
        isAnimating = true;
        if (animate) {
            reachedEnd = false;
            int duration = callback.getDuration();

            // An animated turn scrolls one full contentHeight, upward when direction is NEXT and
            // downward otherwise.
            int offset = direction == Direction.NEXT
                    ? -contentHeight
                    : contentHeight;

            scroller.startScroll(0, (int) touchY, 0, offset, duration);
        } else {
            //Finish the gesture

            int velocity = (int) velocityTracker.getYVelocity();
            // The fling has no vertical bounds, so it runs until the velocity decays or an end
            // check calls abortScroll.
            int maxDistance = Integer.MAX_VALUE;
            int minDistance = -Integer.MAX_VALUE;
            // Requires a live velocityTracker, which onTouchEvent provides until ACTION_UP.
            scroller.fling(0, (int) touchY, 0, velocity, 0, 0, minDistance, maxDistance);
        }
    }

    @Override
    public void clearVersion(){}
    @Override
    public void clearVersions(){}

    /**
     * Resets the touch state and returns every slot to the pool with zero scroll, then lays out
     * from the top again as on first setup.
     */
    public void rebuildPages() {
        initializing = true;
        touchX = 0.0f;
        touchY = 0.0f;
        lastTouchY = 0.0f;
        downX = 0.0f;
        downY = 0.0f;


        // Visible slots go to the tail of the pool, so the first fill takes a slot that was
        // already in the pool.
        recyclePool.addAll(visiblePages);

        for (PageSlot slot : recyclePool) {
            slot.scrollY = 0;
            slot.offsetX = 0;
            slot.bottom = slot.bitmap.getHeight();
        }

        visiblePages.clear();
        layoutPages();
        initializing = false;
    }
}
