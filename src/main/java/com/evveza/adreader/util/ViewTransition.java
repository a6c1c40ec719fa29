/*
 * Paired hide and show animations for two views: the first view fades while the second slides
 * vertically by its own height, both over 300 ms. Hiding sets both views to GONE when the slide
 * ends. Showing makes both views visible first and then animates them in.
 */
package com.evveza.adreader.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;

public final class ViewTransition {

    /**
     * Fades decAnimateView out and slides animateView down. Both animations start together with
     * equal durations, so the slide's end listener stands for both.
     */
    public final void hideViewsWithAnimation(View decAnimateView, View animateView) {
        // 设置透明度动画
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300); // 动画持续时间，单位毫秒
        alphaAnimation.setFillAfter(true); // 动画结束后保持最终状态
        decAnimateView.clearAnimation();
        decAnimateView.setAnimation(alphaAnimation); // 设置动画
        alphaAnimation.start(); // 启动动画

        // 设置平移动画
        Animation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(300); // 动画持续时间，单位毫秒
        translateAnimation.setFillAfter(true); // 动画结束后保持最终状态
        animateView.clearAnimation();
        animateView.setAnimation(translateAnimation); // 设置动画
        translateAnimation.start(); // 启动动画

        // The listener is attached after start(), which still works because the animation runs on
        // later frames.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(@Nullable Animation animation) {

            }

            @Override
            public void onAnimationEnd(@Nullable Animation animation) {

                // Setting GONE before clearing the animations stops the invisible fillAfter end
                // state from snapping back on screen.
                decAnimateView.setVisibility(View.GONE);
                animateView.setVisibility(View.GONE);
                animateView.clearAnimation();
                decAnimateView.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(@Nullable Animation animation) {

            }
        });
    }

    public final void showViewsWithAnimation(View decAnimateView, View animateView) {
        // The views must be visible before the animations are attached; views that are GONE are
        // not drawn.
        decAnimateView.setVisibility(View.VISIBLE);
        animateView.setVisibility(View.VISIBLE);

        // 设置透明度动画
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300); // 动画持续时间，单位毫秒
        alphaAnimation.setFillAfter(true); // 动画结束后保持最终状态
        decAnimateView.clearAnimation();
        decAnimateView.setAnimation(alphaAnimation); // 设置动画
        alphaAnimation.start(); // 启动动画

        // 设置平移动画
        Animation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        translateAnimation.setDuration(300); // 动画持续时间，单位毫秒
        translateAnimation.setFillAfter(true); // 动画结束后保持最终状态
        animateView.clearAnimation();
        animateView.setAnimation(translateAnimation); // 设置动画
        translateAnimation.start(); // 启动动画

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(@Nullable Animation animation) {

            }

            @Override
            public void onAnimationEnd(@Nullable Animation animation) {
                // Clearing drops the fillAfter state without a visible jump, because the end state
                // (full opacity, no offset) equals the plain layout.
                animateView.clearAnimation();
                decAnimateView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(@Nullable Animation animation) {

            }
        });
    }
}
