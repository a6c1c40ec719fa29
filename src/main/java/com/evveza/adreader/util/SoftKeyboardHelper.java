/*
 * Detects the soft keyboard by watching the visible height of the activity window. The constructor
 * hooks a global layout listener on the decor view. On each layout the listener compares the
 * visible frame height with the last recorded height, reporting a shrink of more than 200 pixels
 * as shown and a growth of more than 200 as hidden.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardHelper {

    private View decorView;
    /**
     * Visible height at the last reported change; 0 means it has not been measured yet.
     */
    int lastWindowHeight;

    private KeyboardListener listener;

    public static void attach(Activity activity, KeyboardListener listener) {
        new SoftKeyboardHelper(activity).setListener(listener);
    }

    public interface KeyboardListener {

        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public SoftKeyboardHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        // The listener field's initializer runs before this constructor body, so the field is not
        // null here.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int windowHeight = rect.height();
            // The first layout only records the baseline. Changes of 200 or less are ignored and
            // keep the old baseline; a drop from 1800 to 1100 reports shown with 700 and makes
            // 1100 the new baseline.
            if (lastWindowHeight == 0) {
                lastWindowHeight = windowHeight;
                return;
            }

            if (lastWindowHeight == windowHeight) {
                return;
            }

            if (lastWindowHeight - windowHeight > 200) {
                if (listener != null) {
                    listener.onKeyboardShown(lastWindowHeight - windowHeight);
                }
                lastWindowHeight = windowHeight;
            } else if (windowHeight - lastWindowHeight > 200) {
                if (listener != null) {
                    listener.onKeyboardHidden(windowHeight - lastWindowHeight);
                }
                lastWindowHeight = windowHeight;
            }
        }
    };

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
