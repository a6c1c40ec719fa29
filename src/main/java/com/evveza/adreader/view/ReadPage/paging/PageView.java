/*
 * A custom view that draws reading pages through a swappable page-turn animation and turns touch
 * input into page flips or taps on the center. A size change stores the dimensions, clears the tap
 * area and rebuilds the animation through setFlipMode, and the loader made by getPageLoader is
 * given the display size and supplies page content. Touches from the view itself and from the
 * screen ad view both go through onTouch, which either reports a center tap or forwards the event
 * to the animation. startFlip turns pages from code by faking a drag from the bottom edge, while
 * onDraw fills the background and lets the animation paint.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.view.ReadPage.animation.CoverAnimation;
import com.evveza.adreader.view.ReadPage.animation.PageAnimation;
import com.evveza.adreader.view.ReadPage.animation.SlideAnimation;
import com.evveza.adreader.view.ReadPage.animation.SlidePageAnimation;
import com.evveza.adreader.view.ReadPage.animation.VerticalScrollPage;
import com.evveza.adreader.util.Logger;

public class PageView extends View implements View.OnTouchListener,
        ScreenAdView.ScreenAdTouchListener {

    /**
     * Set in onSizeChanged or read lazily in isPrepare(); zero means no size is known yet, and
     * setFlipMode and getPageLoader check for that before building an animation.
     */
    public int mViewWidth = 0; // 当前View的宽
    public int mViewHeight = 0; // 当前View的高
    /**
     * Where the current gesture went down, used to measure the drag against the touch slop.
     */
    public int mStartX = 0;
    public int mStartY = 0;
    /**
     * Latches true once a gesture passes the slop; a gesture that never does counts as a tap on
     * release.
     */
    public boolean isMove = false;
    // 初始化参数
    public int mBgColor = 0xFFCEC29C;
    /**
     * Selects the animation class in setFlipMode and starts as the cover mode.
     */
    public int mFlipMode = 1;
    public ReadPageController mPageLoader;
    // 动画类
    public PageAnimation mPageAnim;
    // 点击监听
    public TouchListener mTouchListener;
    /**
     * When false, every event except ACTION_DOWN is swallowed; each down reads it again from the
     * listener, so touches can be blocked one gesture at a time.
     */
    public boolean canTouch = true; // 是否允许点击
    /**
     * Set true only in onSizeChanged; drawCurPage and refreshCurPage do nothing before that.
     */
    public boolean isPrepare;
    /**
     * Null means the center tap area must be rebuilt from the current size on the next tap.
     */
    public RectF noClickRect = null;

    /*****************************init params*******************************/
    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN always gets through so the listener can allow touches again when a new
        // gesture starts.
        if (!canTouch && event.getAction() != MotionEvent.ACTION_DOWN){
            return true;
        }

        // Before an animation exists, or after detach, touches are consumed and ignored.
        if (mPageAnim == null) return true;

        //举例一个获取点击事件的方法
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // The listener's answer decides whether the rest of this gesture is handled.
                canTouch = mTouchListener.onTouch();
                //设置触摸点
                mPageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否大于最小滑动值。
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The slop is the system's scaled distance; with a slop of 24 px, a drag of 10 px
                // on both axes is still a tap, and its moves are not forwarded.
                if (!isMove) {
                    isMove = Math.abs(mStartX - event.getX()) > slop || Math.abs(mStartY - event.getY()) > slop;
                }
                // 如果滑动了，则进行翻页。
                if (isMove) {
                    mPageAnim.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop can be a center tap.
                if (!isMove) {
                    // 中心区域
                    if (noClickRect == null) {
                        // The tap-to-menu area is the middle quarter of the width and middle third
                        // of the height. For 800x1200 that is x 300..500 and y 400..800. It is
                        // built once per view size; onSizeChanged resets it.
                        noClickRect = new RectF(mViewWidth * 3 / 8.0F, mViewHeight / 3.0F
                                , mViewWidth * 5 / 8.0F, mViewHeight * 2 / 3.0F);
                    }

                    // A center tap returns before the animation sees the up event, so no turn
                    // starts.
                    if (noClickRect.contains(x, y)) {
                        Logger.log("PageView", "processTouchEvent: click in center");
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                        return true;
                    }
                }
                // Drags and taps outside the center both reach the animation, which decides
                // whether to turn.
                mPageAnim.onTouchEvent(event);
                break;
            // Cancel and other actions go to the animation as well, so it can end the gesture.
            default:
                mPageAnim.onTouchEvent(event);
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 对外暂停
     */
    public void abortAnimation() {
        if (null != mPageAnim) {
            // Stops any scroll the animation is running; without an animation nothing happens.
            mPageAnim.abortScroll();
        }
    }

    @Override
    public void computeScroll() {
        //进行滑动
        if (mPageAnim != null) {
            // The framework calls computeScroll while drawing, and the animation advances its own
            // scrolling here.
            mPageAnim.computeScroll();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches handed over by the screen ad view take the same path, with no source view.
        return onTouch(null, event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mBgColor);
        if (mPageAnim != null) {
            //绘制动画
            mPageAnim.drawPage(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs so standard view handling sees the event, but its result is ignored in
        // favour of onTouch's.
        super.onTouchEvent(event);
        return onTouch(null, event);
    }

    /**
     * 释放PageAnim
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, the animation is stopped, released with detachView(true) and cleared, so
        // later touches, draws and flips do nothing until setFlipMode builds a new one.
        if (mPageAnim != null) {
            //View 被删除的时候，终止动画
            mPageAnim.abortScroll();
            //翻页动画停顿
            mPageAnim.detachView(true);
            mPageAnim = null;
        }
        Logger.log("PageView", "onDetachedFromWindow: end");
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        noClickRect = null;
        // The view is ready to draw only after it has had a real size.
        isPrepare = true;
        Logger.log("PageView", "onSizeChanged: mPageLoader=" + mPageLoader +
                " w=" + w + " h=" + h);
        // The animation's page bitmaps have the view's size, so a new size needs a new animation.
        setFlipMode(mFlipMode);
        if (null != mPageLoader) {
            // The loader gets the new size only after the new animation exists.
            mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
        }
    }

    /**
     * Callbacks the reading screen receives from this view; only center() and onTouch() are called
     * in this class.
     */
    public interface TouchListener {
        /**
         * 点击中心区域
         */
        void center();

        /**
         * 返回是否允许后续触摸
         */
        boolean onTouch();

        /**
         * 准备取消
         */
        void cancel();

        void nextPage();

        void prePage();
    }

    /**
     * 直接绘制当前页
     */
    public void drawCurPage(boolean isUpdate) {
        Logger.log("PageView", "drawCurPage: isUpdate=" + isUpdate + " isPrepare=" + isPrepare);
        // Nothing is drawn before the first size change or without an animation.
        if (isPrepare && mPageAnim != null) {
            // A full redraw (isUpdate false) in scroll mode rebuilds the scrolling page list
            // before the loader draws the current page.
            if (!isUpdate) {
                if (mPageAnim instanceof VerticalScrollPage) {
                    ((VerticalScrollPage) mPageAnim).rebuildPages();
                }
            }
            mPageLoader.drawCurrentPage();
        }
    }

    public boolean isPrepare() {
        // If onSizeChanged has not run, the size is read from the laid-out view and passed to the
        // loader, but the result stays false until onSizeChanged sets isPrepare.
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            Logger.log("PageView", "isPrepare: mViewWidth=" + mViewWidth + " mViewHeight=" + mViewHeight);
            mViewWidth = getWidth();
            mViewHeight = getHeight();
            if (null != mPageLoader && mViewWidth > 0 && mViewHeight > 0) {
                mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
            }
        }
        return isPrepare && mViewWidth > 0 && mViewHeight > 0;
    }

    /**
     * 重置方向，保持和动画一致
     */
    public void resetDirection() {
        if (null!= mPageAnim) {
            // Direction NONE tells the animation that no turn is pending.
            mPageAnim.setDirection(PageAnimation.Direction.NONE);
        }
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setFlipMode(int mode) {
        // The mode is stored even when no animation can be built yet, so the later build uses it.
        mFlipMode = mode;
        // Without a size or a loader, only the mode is stored; onSizeChanged and getPageLoader
        // build the animation.
        if (mViewWidth == 0 || mViewHeight == 0 || mPageLoader == null) {
            return;
        }
        Logger.log("PageView", "setFlipMode: " + mFlipMode);
        if (mPageAnim != null) {
            // The old animation is released with detachView(false), unlike the true used when the
            // view leaves the window.
            mPageAnim.detachView(false);
            mPageAnim = null;
        }
        // The menu's modes: 1 cover (the page changes in place), 2 the old page slides off over
        // the new one, 3 both pages slide side by side, 4 vertical scroll. Any other value gives
        // the cover mode.
        switch (mFlipMode) {
            case 2:
                mPageAnim = new SlideAnimation(mViewWidth, mViewHeight, this,
                        mPageLoader);
                break;
            case 3:
                mPageAnim = new SlidePageAnimation(mViewWidth, mViewHeight, this,
                        mPageLoader);
                break;
            case 4:
                mPageAnim = new VerticalScrollPage(mViewWidth, mViewHeight, 0,
                        mPageLoader.getScrollOffset(), this,
                        mPageLoader);
                break;
            default:
                mPageAnim = new CoverAnimation(mViewWidth, mViewHeight, this,
                        mPageLoader);
        }
        // The loader is told only after the new animation is in place.
        mPageLoader.onAnimationChanged();
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public boolean prePageAnimated() {
        // Always returns true, whether or not startFlip actually starts a turn.
        startFlip(PageAnimation.Direction.PRE);
        return true;
    }

    public boolean nextPageAnimated() {
        startFlip(PageAnimation.Direction.NEXT);
        return true;
    }

    public void refreshCurPage() {
        if (!isPrepare) {
            return;
        }
        // Redraws through the loader; unlike drawCurPage it neither checks the animation nor
        // rebuilds scroll pages.
        mPageLoader.drawCurrentPage();
    }

    public ReadPageController getPageLoader(BookShelfItem bookItem, ViewGroup activityRoot, ViewGroup adView,
            ViewGroup payingView, ViewGroup menuTop, ViewGroup menuBottom, ViewGroup menuCate, ViewGroup menuSpeech,
            View menuTopBg, View menuBottomBg, ImageView autoPageBegin, ImageView autoPageClose,
            FullScreenAdView fullScreenAdView) {
        Logger.log("PageView", "getPageLoader: start");
        // Only the first call creates the loader; later calls return it and ignore their
        // arguments.
        if (mPageLoader != null) {
            return mPageLoader;
        }
        mPageLoader = new ChapterDownloadPageView(this, activityRoot, adView, payingView, menuTop, menuBottom,
                menuCate, menuSpeech, menuTopBg, menuBottomBg, autoPageBegin, autoPageClose, fullScreenAdView, bookItem);
        Logger.log("PageView", "getPageLoader: mViewWidth=" + mViewWidth + " mViewHeight=" + mViewHeight);
        // When either dimension is known, the animation and the loader size are set now; otherwise
        // onSizeChanged does it.
        if (mViewWidth != 0 || mViewHeight != 0) {
            setFlipMode(mFlipMode);
            mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
        }
        return mPageLoader;
    }

    /**
     * 开启翻页效果
     */
    public final void startFlip(final PageAnimation.Direction direction) {
        if (mTouchListener == null || null == mPageAnim) {
            return;
        }
        // Any running turn is stopped first so two turns never overlap.
        abortAnimation();
        if (mFlipMode == 4) {
            // Scroll mode moves one content height; the animation asks for pages as they come in.
            mPageAnim.setDirection(direction);
            mPageAnim.onTouchDown(0, 0);
            mPageAnim.beginAnimation(true);
            postInvalidate();
            return;
        }
        int x;
        // The fake drag starts at the bottom edge: in an 800x1200 view, NEXT touches (800, 1200)
        // and PRE touches (0, 1200).
        int y = mViewHeight;
        if (direction != PageAnimation.Direction.NEXT) {
            x = 0;
        } else {
            x = mViewWidth;
        }
        // 初始化动画
        mPageAnim.onTouchDown(x, y);
        mPageAnim.onTouchMove(x, y);
        mPageAnim.setDirection(direction);
        // The loader must confirm the page exists. If it does not, no animation starts.
        if (direction == PageAnimation.Direction.NEXT) {
            if (!mPageLoader.hasNext()) {
                return;
            }
        } else {
            if (!mPageLoader.hasPrevious()) {
                return;
            }
        }
        // prepareScroll sets up the scroll for the direction, beginAnimation(false) starts it, and
        // postInvalidate asks for a redraw from any thread.
        mPageAnim.prepareScroll(direction);
        mPageAnim.beginAnimation(false);
        postInvalidate();
    }
}
