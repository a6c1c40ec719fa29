/*
 * Builds two ad-removal popups from one layout; they differ only in the scene number given to the
 * AdRemoveCoverView and in the animation style. showPopupWithAd configures the cover view,
 * positions the popup and fades the host activity window's alpha to 0.9. Dismissal fades it back
 * to 1.0, through dismissPopup or the popups' dismiss listeners. Every method that animates casts
 * the context to Activity, so callers must pass one.
 */
package com.evveza.adreader.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SizeUtils;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.service.ad.handler.view.AdRemoveCoverView;

public class PopupHelper {


    /**
     * Does nothing if the window is null or already closed.
     */
    public static void dismissPopup(PopupWindow window,Context context){
        if(window != null && window.isShowing()){
            animateWindowAlpha(false,context);
            window.dismiss();
        }
    }

    /**
     * Inflating with a root attaches the layout to the new LinearLayout and returns that
     * LinearLayout, so it becomes the popup content. Being focusable and outside-touchable, the
     * popup closes on an outside tap, and its dismiss listener restores the window alpha.
     */
    public static PopupWindow createBottomBannerPopup(Context context, AdRemoveCoverView.RemoveAdActionListener removeAdActionListener){

        LinearLayout layout = new LinearLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.read_bottom_banner_pop,layout);

        AdRemoveCoverView tmpCoverview = view.findViewById(R.id.native_ad_remove);
        tmpCoverview.setListenerAndScene(removeAdActionListener, 3);

        PopupWindow overallPupopWindow = new PopupWindow(view,WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        overallPupopWindow.setAnimationStyle(R.style.chapter_remove_popwindow_anim_style);

        overallPupopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        overallPupopWindow.setFocusable(true);
        overallPupopWindow.setOutsideTouchable(true);
        overallPupopWindow.setOnDismissListener(() -> animateWindowAlpha(false,context));

        return overallPupopWindow;
    }

    /**
     * Same as the banner popup, but with scene 5 and the time animation style; it pairs with
     * popSceneType 5 in showPopupWithAd.
     */
    public static PopupWindow createTimePopup(Context context,AdRemoveCoverView.RemoveAdActionListener removeAdActionListener){
        LinearLayout layout = new LinearLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.read_bottom_banner_pop,layout);
        AdRemoveCoverView tmpCoverview = view.findViewById(R.id.native_ad_remove);
        tmpCoverview.setListenerAndScene(removeAdActionListener, 5);

        PopupWindow overallPupopWindow = new PopupWindow(view,WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        overallPupopWindow.setAnimationStyle(R.style.timepopwindow_anim_style);

        overallPupopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        overallPupopWindow.setFocusable(true);
        overallPupopWindow.setOutsideTouchable(true);
        overallPupopWindow.setOnDismissListener(() -> animateWindowAlpha(false,context));

        return overallPupopWindow;
    }


    /**
     * Sets FLAG_DIM_BEHIND and animates the activity window's alpha over 200 ms: 1.0 to 0.9 when
     * dim is true, 0.9 to 1.0 otherwise. A non-Activity context throws ClassCastException.
     */
    private static void animateWindowAlpha(final boolean dim, final Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            }

            final Activity activity = (Activity) context;
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator alphaDim = null;
            if (dim) {
                alphaDim = ValueAnimator.ofFloat(1.0f, 0.9f);
            } else {
                alphaDim = ValueAnimator.ofFloat(0.9f, 1.0f);
            }
            alphaDim.setDuration(200);
            alphaDim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(11)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    lp.alpha = value;
                    window.setAttributes(lp);
                }
            });
            alphaDim.start();
    }

    /**
     * Does nothing when pop is null or already showing. Removal is offered only if both AdManager2
     * checks pass. The ad object is stored as a tag on the cover view under remove_ad_content.
     * Scene 5 anchors the popup 10 dp from the right edge and 79 dp from the bottom edge.
     */
    public static void showPopupWithAd(PopupWindow pop, int state, int removeScene, Object adShow, Context context, int popSceneType, View parentView){
        if(pop != null && !pop.isShowing()) {
            animateWindowAlpha(true,context);

            boolean canRemove = AdManager2.getInstance().canShowFreeAd() && AdManager2.getInstance().checkFreeAdState();
            AdRemoveCoverView adRemoveCoverView = pop.getContentView().findViewById(R.id.native_ad_remove);
            adRemoveCoverView.setTag(R.id.remove_ad_content,adShow);
            adRemoveCoverView.show(state,removeScene, canRemove);
            if (popSceneType == 5) {
                // time popup sits at the bottom-right corner of the screen
                pop.showAtLocation(pop.getContentView(), Gravity.BOTTOM | Gravity.RIGHT, SizeUtils.dp2px(10), SizeUtils.dp2px(86 - 7));
            }else {
                // NO_GRAVITY makes the offsets absolute window coordinates, so the popup sits 20
                // dp from the left, just below parentView. For example, a parent whose top is at
                // 300 px with height 120 gives y 420.
                int[] location = new int[2];
                parentView.getLocationOnScreen(location);
                pop.showAtLocation(parentView, Gravity.NO_GRAVITY, SizeUtils.dp2px(20), location[1] + parentView.getHeight());
            }
        }
    }

}
