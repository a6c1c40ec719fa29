/*
 * Turns a zoomed-out splash ad view into a small draggable window in a corner of the screen.
 * attachSplashAd records the ad, its view, and the view's screen position and size at zoom-out.
 * moveFloatToContainer puts the view back at that position inside a container and calls
 * showFloatAd. showFloatAd animates the view down to the target size and spot, then reparents it
 * into a DraggableFloatView inside the target container. showFloatAd clears the recorded ad and
 * view at its start, so one attach supports one move.
 */
package com.evveza.adreader.ad.display;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.activity.EvveZaApplication;

public class SplashFloatManager {
    /**
     * Built eagerly, so the application context must be available when the class is first loaded.
     */
    private static SplashFloatManager instance = new SplashFloatManager();

    private SplashAD splashAD;
    private View floatView;
    private int floatViewWidth;
    private int floatViewHeight;
    /**
     * Screen position of the float view captured at attach time, in pixels.
     */
    private int[] floatLocation = new int[2];
    private int containerWidth;
    private int containerHeight;
    private int targetWidth; // 浮层宽
    private int targetHeight; // 浮层高
    private int margin; //四周间距
    private int bottomMargin;
    private int alignSide; //和左右哪边对齐 0 左 1 右
    private int animDuration;

    /**
     * Set by the splash loader on zoom-out; not read within this class.
     */
    public boolean zoomedOut = false;

    private SplashFloatManager() {
        Context context = EvveZaApplication.getContext();
        // The target is 30% of the shorter screen side with a 9:16 aspect, and the height uses
        // integer division; for example, 1080 gives width 324 and height 324*16/9 = 576.
        targetWidth = Math.round(Math.min(AppUtils.getScreenWidth(context), AppUtils.getScreenHeight(context)) * 0.3f);
        targetHeight = Math.round(targetWidth * 16 / 9);
        margin = AppUtils.dpToPx(context, 6);
        bottomMargin = AppUtils.dpToPx(context, 100);
        // 1 places the float on the right.
        alignSide = 1;
        animDuration = 300;

    }

    public static SplashFloatManager getInstance() {
        return instance;
    }

    public void reset() {
        splashAD = null;
        floatView = null;
    }

    public SplashAD getSplashAD() {
        return splashAD;
    }

    public void removeFloatView() {
        try {
            // Failures are printed and ignored.
            if (floatView != null && floatView.getParent() != null) {
                ((ViewGroup) floatView.getParent()).removeView(floatView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void attachSplashAd(SplashAD splashAD, View floatView, View container) {
        // Detaches the previously held view, if any, before it is replaced.
        removeFloatView();

        this.splashAD = splashAD;
        this.floatView = floatView;
        // Location and sizes are read now, while the view is still laid out in its original place.
        floatView.getLocationOnScreen(floatLocation);
        floatViewWidth = floatView.getWidth();
        floatViewHeight = floatView.getHeight();
        containerWidth = container.getWidth();
        containerHeight = container.getHeight();
    }

    public interface AnimationCallback {
        void onStart(int delayMills);

        void onEnd();
    }

    public ViewGroup showFloatAd(final View floatView, final ViewGroup container, final ViewGroup targetContainer, AnimationCallback callback) {
        // Clears the stored ad and view up front; the arguments carry everything this method
        // needs.
        reset();
        if (floatView != null && targetContainer != null) {
            Context context = targetContainer.getContext();
            int[] loc = new int[2];
            floatView.getLocationOnScreen(loc);
            int width = floatView.getWidth(); //浮层的宽高
            int height = floatView.getHeight();
            int cw = container.getWidth();
            int ch = container.getHeight();
            // A container that is not laid out yet reports 0, so the sizes recorded at attach are
            // used instead.
            cw = cw == 0 ? containerWidth : cw;
            ch = ch == 0 ? containerHeight : ch;
            int tw = targetWidth; //目标浮层位置
            int th = targetHeight; //目标浮层位置
            // Scale factors that shrink the view to the target size; for example, 324 / 1080 = 0.3
            // across.
            float rw = (float) tw / width; //缩小的比例
            float rh = (float) th / height; //缩小的比例
            // Right alignment puts the left edge at cw - margin - tw, and targetY leaves
            // bottomMargin below the float.
            float targetX = alignSide == 0 ? margin : cw - margin - tw;
            final float targetY = ch - bottomMargin - th;
            AppUtils.removeFromParent(floatView);
            container.addView(floatView, new FrameLayout.LayoutParams(width, height));
            final ViewGroup tc = new DraggableFloatView(context, margin);
            // A pivot at the top-left makes x and y the final top-left corner of the shrunken
            // view.
            floatView.setPivotX(0);
            floatView.setPivotY(0);
            // A tension of 0 gives an ease-out curve with no overshoot.
            floatView.animate().scaleX(rw).scaleY(rh).x(targetX).y(targetY).setInterpolator(new OvershootInterpolator(0)).setDuration(animDuration).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (callback != null) {
                        callback.onStart(animDuration);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Scale and position are reset before reparenting so the view fills the
                    // wrapper at full size.
                    AppUtils.removeFromParent(floatView);
                    floatView.setScaleX(1);
                    floatView.setScaleY(1);
                    floatView.setX(0);
                    floatView.setY(0);
                    int[] loc2 = new int[2];
                    targetContainer.getLocationOnScreen(loc2);
                    // Converts the target from container coordinates into targetContainer
                    // coordinates, shifted by the view's start position captured before the move.
                    float toX = targetX - loc2[0] + loc[0];
                    float toY = targetY - loc2[1] + loc[1];


                    // -1 is MATCH_PARENT, so the view fills tc, which is sized to the target and
                    // placed by translation.
                    tc.addView(floatView, -1, -1);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetWidth, targetHeight);
                    targetContainer.addView(tc, lp);
                    tc.setTranslationX(toX);
                    tc.setTranslationY(toY);
                    if (callback != null) {
                        callback.onEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Returned right away; it is attached to targetContainer only when the animation ends.
            return tc;
        }
        return null;
    }


    public ViewGroup moveFloatToContainer(ViewGroup container, ViewGroup targetContainer, AnimationCallback callback) {
        // Needs a prior attachSplashAd with no showFloatAd since, because showFloatAd clears both
        // fields.
        if (container != null && targetContainer != null && splashAD != null && floatView != null) {
            int[] containerLoc = new int[2];
            container.getLocationOnScreen(containerLoc);
            // Recorded screen position relative to the container; for example, a float at y 200
            // and a container at y 72 give fy 128.
            int fx = floatLocation[0] - containerLoc[0];
            int fy = floatLocation[1] - containerLoc[1];

            AppUtils.removeFromParent(floatView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(floatViewWidth, floatViewHeight);
            container.addView(floatView, lp);
            floatView.setX(fx);
            floatView.setY(fy);
            return showFloatAd(floatView, container, targetContainer, callback);
        }
        return null;
    }


}
