/*
 * Throttles clicks with one shared static timestamp: a click is too fast when it lands inside a
 * fixed window after the last accepted one. ThrottledClickListener passes a click to its callback
 * only when isRepeatClick lets it through. Every check method reads and updates the same
 * lastClickTime, so an accepted call to any one of them restarts the window for all the others.
 */
package com.evveza.adreader.util;

import android.view.View;

public class ClickThrottle {

    public static interface ClickCallback {
        void onViewClicked(View view);
    }

    /**
     * Wraps a callback so that a second tap on the same view id within 500 ms is dropped.
     */
    public static class ThrottledClickListener implements View.OnClickListener {
        private ClickCallback callback;

        public ThrottledClickListener(ClickCallback callback) {
            this.callback = callback;
        }

        /**
         * 点击事件处理
         *
         * @param v 点击事件触发的视图
         */
        @Override
        public void onClick(View v) {
            // 防止重复快速点击
            if (!isRepeatClick(v.getId())) {
                callback.onViewClicked(v);
            }
        }
    }


    /**
     * Last accepted view id, kept in a one-element array; it starts at 0.
     */
    private static int[] lastClickedId = new int[]{0};
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * A blocked call leaves the timestamp alone, so the window runs from the last accepted click.
     * Example: id A at 0 ms passes, A at 300 ms is blocked, and A at 600 ms passes. A different id
     * always passes and becomes the stored id.
     */
    public static boolean isRepeatClick(int id) {
        long currentTime = System.currentTimeMillis();
        if (id == lastClickedId[0]) {
            if (currentTime - lastClickTime < 500) {
                return true;
            }
        } else {
            lastClickedId[0] = id;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean isFastClick1s() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean isFastClick5s() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 5000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
