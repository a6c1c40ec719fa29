/*
 * Holds the single splash ad chosen for click-eye and animates its view from full screen into a
 * small window anchored near the bottom-right of a container. attach stores the ad, its view and
 * the decor size, and recomputes the window size. moveSplashView then shrinks and moves the stored
 * view; when the animation ends, the view is re-parented into a fixed-size FrameLayout placed over
 * the target spot. reset clears the stored ad and view, after which moveSplashView returns null.
 */
package com.evveza.adreader.ad.loader;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.AppUtils;

/**
 * @Description 开屏点睛：把开屏视图缩放移动到小窗
 **/
public class SplashClickEyeManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SplashClickEyeManager instance;
    private int[] screenLocation = new int[2];//开屏视频的坐标
    private boolean clickEyeEnabled = false;
    private TTSplashAd splashAd;
    private View splashView;//开屏广告视图

    private int clickEyeWidth;//视频缩放的最终大小
    private int clickEyeHeight;
    private int viewWidth;//decorView的宽度，container宽度为0时使用
    private int viewHeight;//decorView的高度，container高度为0时使用

    private int marginLeft;//视频动画结束时与container边的距离
    private int marginBottom;
    private int anchorSide;//是靠左还是靠右
    private int animDuration;//视频缩放动画的时长
    public interface ClickEyeCallback{
        void onStart(int duration);
        void onEnd();
    }

    public static SplashClickEyeManager getInstance() {
        if (instance == null) {
            synchronized (SplashClickEyeManager.class) {
                if (instance == null) {
                    instance = new SplashClickEyeManager();
                }
            }
        }
        return instance;
    }

    private SplashClickEyeManager(){
        Context context = EvveZaApplication.getContext();
        // splashAd is still null at this point, so the default size derived from the screen's
        // short side is used until attach recomputes it.
        computeSize(context);
        marginLeft = AppUtils.dpToPx(context, 16.0F);
        marginBottom = AppUtils.dpToPx(context, 100.0F);
        anchorSide = 1;
        animDuration = 300;
    }

    private void computeSize(Context context) {
        int shortSide = Math.min(AppUtils.getScreenHeight(context), AppUtils.getScreenWidth(context));
        if (splashAd != null && splashAd.getSplashClickEyeSizeToDp() != null) {
            clickEyeWidth = AppUtils.dpToPx(context, splashAd.getSplashClickEyeSizeToDp()[0]);
            clickEyeHeight = AppUtils.dpToPx(context, splashAd.getSplashClickEyeSizeToDp()[1]);
        } else {
            // For example, a 1080x2340 screen gives a window 324 px wide and 324*16/9 = 576 px
            // tall, a 9:16 portrait shape.
            clickEyeWidth = Math.round(shortSide * 0.3f);
            clickEyeHeight = Math.round(clickEyeWidth * 16 / 9);
        }
    }

    public void reset() {
        splashAd = null;
        splashView = null;
    }

    public TTSplashAd getSplashAd() {
        return splashAd;
    }

    public boolean isClickEyeEnabled() {
        return clickEyeEnabled;
    }

    public void removeSplashView() {
        try {
            // Detaches the view only when it has a parent; errors during removal are printed and
            // ignored.
            if (splashView != null && splashView.getParent() != null) {
                ViewGroup parent = (ViewGroup) splashView.getParent();
                parent.removeView(splashView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attach(TTSplashAd splashAd, View splashView, View decorView) {
        removeSplashView();

        this.splashAd = splashAd;
        this.splashView = splashView;
        splashView.getLocationOnScreen(screenLocation);

        // The decor size is kept as a fallback for containers that report 0 width or height during
        // the move.
        viewWidth = decorView.getWidth();
        viewHeight = decorView.getHeight();
        Context context = EvveZaApplication.getContext();
        computeSize(context);
    }

    public void setClickEyeEnabled(boolean clickEyeEnabled) {
        this.clickEyeEnabled = clickEyeEnabled;
    }

    /**
     * Returns the new click-eye layout at once, while it is still empty; the view is only put
     * inside it when the animation ends. Returns null when the view or the target container is
     * null.
     */
    public ViewGroup moveIntoPlace(View view, ViewGroup viewContainer, ViewGroup container, ClickEyeCallback clickEyeCallback) {
        if (view == null || container == null) return null;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Context context = container.getContext();

        int width = view.getWidth();
        int height = view.getHeight();
        int containerWidth = viewContainer.getWidth(); //container
        int containerHeight = viewContainer.getHeight();

        // A container that has not been laid out yet falls back to the decor size stored by
        // attach.
        if (containerWidth == 0) containerWidth = viewWidth;
        if (containerHeight == 0) containerHeight = viewHeight;

        float scaleX = (float) clickEyeWidth / width;
        float scaleY = (float) clickEyeHeight / height;

        // With anchor 1 at density 3 (margins of 48 and 300 px), a 1080x2340 container and a
        // 324x576 window give moveToX 708 and moveToY 1464.
        float moveToX = anchorSide == 0 ? marginLeft : containerWidth - marginLeft - clickEyeWidth;
        float moveToY = containerHeight - marginBottom - clickEyeHeight;

        AppUtils.removeFromParent(view);
        viewContainer.addView(view, new FrameLayout.LayoutParams(width, height));

        FrameLayout clickEyeLayout = new FrameLayout(context);
        // A top-left pivot makes the animated x and y land on the window's top-left corner after
        // scaling.
        view.setPivotX(0.0F);
        view.setPivotY(0.0F);
        view.animate().scaleX(scaleX)
                .scaleY(scaleY)
                .x(moveToX)
                .y(moveToY)
                .setInterpolator(new OvershootInterpolator(0.0F))
                .setDuration(animDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (clickEyeCallback != null) clickEyeCallback.onStart(animDuration);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is taken out, its scale and position are restored, and it is
                        // placed so it fills the click-eye layout, which alone carries the small
                        // size.
                        AppUtils.removeFromParent(view);

                        view.setScaleX(1.0F);
                        view.setScaleY(1.0F);
                        view.setX(0.0F);
                        view.setY(0.0F);

                        int[] new_location = new int[2];
                        container.getLocationOnScreen(new_location);
                        // The layout's offset is the target spot shifted by the view's starting
                        // screen position minus the container's screen position; for example, 708
                        // - 0 + 0 = 708 when both sit at the screen origin.
                        float tx = moveToX - new_location[0];
                        float ty = moveToY - new_location[1];
                        tx += location[0];
                        ty += location[1];

                        clickEyeLayout.addView(view, -1, -1);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);
                        container.addView(clickEyeLayout, params);
                        clickEyeLayout.setTranslationX(tx);
                        clickEyeLayout.setTranslationY(ty);

                        if (clickEyeCallback != null) clickEyeCallback.onEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        return clickEyeLayout;
    }

    public ViewGroup moveSplashView(ViewGroup viewContainer, ViewGroup container, ClickEyeCallback clickEyeCallback) {
        if (viewContainer == null || container == null || splashAd == null)
            return null;
        // Works only on the view stored by attach; after reset, or with no ad attached, it returns
        // null.
        View view = splashView;
        if (view == null) return null;
        return moveIntoPlace(view, viewContainer, container, clickEyeCallback);
    }
}
