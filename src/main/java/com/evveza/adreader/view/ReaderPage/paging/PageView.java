package com.evveza.adreader.view.ReaderPage.paging;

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
import com.evveza.adreader.view.ReaderPage.animation.PageAnimation;

import reader.core.app.util.Logger;
import reader.core.app.view.page.anim.CoverAnimation;
import reader.core.app.view.page.anim.NoneAnimation;
import reader.core.app.view.page.anim.PageBitmap;
import reader.core.app.view.page.anim.PageRefreshAnimation;
import reader.core.app.view.page.anim.ScrollAnimation;
import reader.core.app.view.page.anim.SimulationAnimation;
import reader.core.app.view.page.anim.SlideAnimation;
import reader.core.app.view.page.loader.PageLoader;
import reader.core.app.view.page.loader.PageLoaderImpl;

public class PageView extends View implements View.OnTouchListener,
        ScreenAdView.TouchEventListener {

    public int mViewWidth = 0; // 当前View的宽
    public int mViewHeight = 0; // 当前View的高
    public int mStartX = 0;
    public int mStartY = 0;
    public boolean isMove = false;
    // 初始化参数
    public int mBgColor = 0xFFCEC29C;
    public int mFlipMode = 1;
    public PageLoader mPageLoader;
    // 动画类
    public PageAnimation mPageAnim;
    // 点击监听
    public TouchListener mTouchListener;
    public boolean canTouch = true; // 是否允许点击
    public boolean isPrepare;
    public RectF noClickRect = null;

    /*****************************init params*******************************/
    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While touch is blocked, only ACTION_DOWN gets through. That lets the listener decide
        // canTouch again at the start of each new gesture.
        if (!canTouch && event.getAction() != MotionEvent.ACTION_DOWN){
            return true;
        }

        if (mPageAnim == null) return true;

        //举例一个获取点击事件的方法
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // There is no null check here, so setTouchListener must run before the first touch
                // reaches this view.
                canTouch = mTouchListener.onTouch();
                //设置触摸点
                mPageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否大于最小滑动值。
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!isMove) {
                    // isMove latches for the rest of the gesture. Once the finger passes the
                    // system touch slop on either axis, later moves count as a drag even if it
                    // comes back.
                    isMove = Math.abs(mStartX - event.getX()) > slop || Math.abs(mStartY - event.getY()) > slop;
                }
                // 如果滑动了，则进行翻页。
                if (isMove) {
                    mPageAnim.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    // 中心区域
                    if (noClickRect == null) {
                        // The tap-to-menu area is the middle quarter of the width and middle third
                        // of the height. For 800x1200 that is x 300..500 and y 400..800. It is
                        // built once and onSizeChanged does not reset it.
                        noClickRect = new RectF(mViewWidth * 3 / 8.0F, mViewHeight / 3.0F
                                , mViewWidth * 5 / 8.0F, mViewHeight * 2 / 3.0F);
                    }

                    if (noClickRect.contains(x, y)) {
                        Logger.log("PageView", "processTouchEvent: click in center");
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                        // A center tap returns before the animation sees ACTION_UP, so it never
                        // starts a page turn.
                        return true;
                    }
                }
                mPageAnim.onTouchEvent(event);
                break;
            default:
        }
        return true;
    }

    /**
     * 对外暂停
     */
    public void abortAnimation() {
        if (null != mPageAnim) {
            mPageAnim.abortAnimation();
        }
    }

    @Override
    public void computeScroll() {
        //进行滑动
        if (mPageAnim != null) {
            mPageAnim.scrollAnim();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return onTouch(null, event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mBgColor);
        if (mPageAnim != null) {
            //绘制动画
            mPageAnim.draw(canvas);
            if (!mPageAnim.isRunning()) {
                // Every draw made while no animation is running tells the loader drawing has
                // finished.
                mPageLoader.onDrawFinished();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the loader intercepts, only its result counts. Neither the base View nor the page
        // animation sees the event.
        if (mPageLoader.isInterceptingTouch()) {
            return mPageLoader.handleTouchEvent(event);
        }
        super.onTouchEvent(event);
        return onTouch(null, event);
    }

    /**
     * 释放PageAnim
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPageAnim != null) {
            //View 被删除的时候，终止动画
            mPageAnim.abortAnimation();
            //翻页动画停顿
            mPageAnim.detach(true);
            // With mPageAnim null, the null-checked methods do nothing until setFlipMode builds a
            // new animation.
            mPageAnim = null;
        }
        Logger.log("PageView", "onDetachedFromWindow: end");
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // isPrepare is set only here, so it is true only after a real layout pass.
        isPrepare = true;
        Logger.log("PageView", "onSizeChanged: mPageLoader=" + mPageLoader +
                " w=" + w + " h=" + h);
        if (null != mPageLoader) {
            mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
        }
    }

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
        if (isPrepare && mPageAnim != null) {
            if (!isUpdate) {
                // A full redraw resets the scroll animation's pages. An update keeps them.
                if (mPageAnim instanceof ScrollAnimation) {
                    ((ScrollAnimation) mPageAnim).resetPages();
                }
            }
            mPageLoader.drawPage(getNextBitmap(), isUpdate);
        }
    }

    public boolean isPrepare() {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            Logger.log("PageView", "isPrepare: mViewWidth=" + mViewWidth + " mViewHeight=" + mViewHeight);
            // If onSizeChanged has not run yet, the current size is read directly. It is passed to
            // the loader only when both sides are positive.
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
            mPageAnim.setDirection(PageAnimation.Direction.NONE);
        }
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setFlipMode(int mode) {
        mFlipMode = mode;
        // Without a size, only the mode is stored and no animation is built. The call must be
        // repeated after layout.
        if (mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        Logger.log("PageView", "setFlipMode: " + mFlipMode);
        if (mPageAnim != null) {
            mPageAnim.detach(false);
            mPageAnim = null;
        }
        // 0 gives no animation, 2 slide, 3 cover and 4 scroll. Any other value, including the
        // default 1, gives the simulation animation.
        switch (mFlipMode) {
            case 0:
                mPageAnim = new NoneAnimation(mViewWidth, mViewHeight, this,
                        pageAnimListener);
                break;
            case 2:
                mPageAnim = new SlideAnimation(mViewWidth, mViewHeight, this,
                        pageAnimListener);
                break;
            case 3:
                mPageAnim = new CoverAnimation(mViewWidth, mViewHeight, this,
                        pageAnimListener);
                break;
            case 4:
                // Scroll mode reads the loader's scroll offset, so getPageLoader must have run
                // before mode 4 is chosen.
                mPageAnim = new ScrollAnimation(mViewWidth, mViewHeight, 0,
                        mPageLoader.getScrollOffset(), this,
                        pageAnimListener);
                break;
            default:
                mPageAnim = new SimulationAnimation(mViewWidth, mViewHeight, this,
                        pageAnimListener);
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    /**
     * 加载页面开始
     */
    public void stopAnimation() {
        if (mPageAnim != null) {
            mPageAnim.onScrollStart();
        }
    }

    /**
     * 加载页面完毕
     */
    public void releaseAnimation() {
        if (mPageAnim != null) {
            mPageAnim.onScrollEnd();
        }
    }

    public boolean prePageAnimated() {
        mPageAnim.onAnimationAbort();
        startFlip(PageAnimation.Direction.PRE);
        return true;
    }

    public boolean nextPageAnimated() {
        mPageAnim.onAnimationAbort();
        startFlip(PageAnimation.Direction.NEXT);
        return true;
    }

    public void refreshCurPage() {
        if (!isPrepare) {
            return;
        }
        if (mPageAnim instanceof PageRefreshAnimation) {
            ((PageRefreshAnimation) mPageAnim).refreshPage();
        }
        mPageLoader.drawPage(getNextBitmap(), false);
    }

    public PageLoader getPageLoader(BookShelfItem bookItem, ViewGroup firstGroup, ViewGroup secondGroup,
            ViewGroup thirdGroup, ViewGroup fourthGroup, ViewGroup fifthGroup, View firstView, View secondView,
            ImageView firstImage, ImageView secondImage, FullScreenAdView fullScreenAdView) {
        Logger.log("PageView", "getPageLoader: start");
        // The loader is created once. Later calls return it and ignore their arguments.
        if (mPageLoader != null) {
            return mPageLoader;
        }
        mPageLoader = new PageLoaderImpl(this, firstGroup, secondGroup, thirdGroup, fourthGroup, fifthGroup,
                firstView, secondView, firstImage, secondImage, fullScreenAdView, bookItem);
        Logger.log("PageView", "getPageLoader: mViewWidth=" + mViewWidth + " mViewHeight=" + mViewHeight);
        // Either side being non-zero pushes the size now. Otherwise onSizeChanged pushes it later.
        if (mViewWidth != 0 || mViewHeight != 0) {
            mPageLoader.setDisplaySize(mViewWidth, mViewHeight);
        }
        return mPageLoader;
    }

    public PageAnimation.PageCallback pageAnimListener = new PageAnimation.PageCallback() {

        @Override
        public void onCancel() {
            cancelPage();
        }

        @Override
        public boolean hasPrev() {
            return prePage2();
        }

        @Override
        public void onReleased() {
        }

        @Override
        public void onPageChanged() {
            mPageLoader.onPageChanged();
        }

        @Override
        public void onFlipProgress(int direction, float progress, float acceleration){
            mPageLoader.onFlipProgress(direction, progress, acceleration);
        }

        @Override
        public void onLayerChanged(int layerLevel, int attr){
            mPageLoader.onLayerChanged(layerLevel, attr);
        }

        @Override
        public boolean hasNext(){
            return nextPage2();
        }
    };

    /**
     * 获取前一页的图片
     */
    public PageBitmap getBgBitmap() {
        if (mPageAnim == null) {
            return null;
        }
        return mPageAnim.getBgBitmap();
    }

    public int getBitmapRingCursor(){
        return mPageAnim.getBitmapRingCursor();
    }

    public PageBitmap getPageBitmap(int offset){
        return mPageAnim.getPageBitmap(offset);
    }

    /**
     * 获取当前页的bitmap
     */
    public PageBitmap getHeaderBitmap() {
        if (mPageAnim == null) {
            return null;
        }
        return mPageAnim.getHeaderBitmap();
    }

    /**
     * 获取下一页的bitmap
     */
    public PageBitmap getNextBitmap() {
        if (mPageAnim == null) {
            return null;
        }
        return mPageAnim.getNextBitmap();
    }

    public PageBitmap getTailBitmap() {
        if (mPageAnim == null) {
            return null;
        }
        return mPageAnim.getTailBitmap();
    }

    /**
     * 开启翻页效果
     */
    public final void startFlip(final PageAnimation.Direction direction) {
        if (mTouchListener == null || null == mPageAnim) {
            return;
        }
        // Any running flip is stopped first, so the new one starts from the fixed touch point set
        // below.
        abortAnimation();
        // 如果是已经下雨最后一章了, 则不需要显示动画效果
        if (direction != PageAnimation.Direction.NEXT) {
            // 设置动画方向
            int x;
            int y;
            if (mFlipMode == 4) {
                x = 0;
            } else {
                x = 0;
            }
            if (mFlipMode == 4) {
                y = 0;
            } else {
                // Non-scroll modes flip back from the bottom-left corner (0, height) and forward
                // from the bottom-right corner (width, height).
                y = mViewHeight;
            }
            // 初始化动画
            mPageAnim.setTouchDown(x, y);
            mPageAnim.setTouchPoint(x, y);
            mPageAnim.setDirection(direction);

            // Outside scroll mode the loader must confirm the previous page exists. If it does
            // not, no animation starts.
            if (mFlipMode != 4) {
                if (!prePage2()) {
                    return;
                }
            }
        } else {
            int x;
            int y;
            if (mFlipMode == 4) {
                x = 0; // 修改这个方向上，在SCROLL模式下有用
            } else {
                x = mViewWidth;
            }
            y = mViewHeight;
            // 初始化动画
            mPageAnim.setTouchDown(x, y);
            mPageAnim.setTouchPoint(x, y);
            mPageAnim.setDirection(direction);
            // In scroll mode the animation starts without asking the loader for a next page first.
            if (mFlipMode != 4) {
                if (!nextPage2()) {
                    return;
                }
                mPageAnim.onDirectionChanged(PageAnimation.Direction.NEXT);
            }
        }
        mPageAnim.startAnim(true);
        postInvalidate();
    }

    /**
     * 取消翻页
     */
    public final void cancelPage() {
        mTouchListener.cancel();
        mPageLoader.cancelPage();
    }

    public final boolean nextPage2() {
        // The listener is told before the loader moves, even when the loader then reports no next
        // page.
        mTouchListener.nextPage();
        return mPageLoader.nextPage();
    }

    public final boolean prePage2() {
        mTouchListener.prePage();
        return mPageLoader.prevPage();
    }
}
