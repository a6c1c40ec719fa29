/*
 * Static helpers that convert dp and sp values to pixels and report display size. Size comes
 * either from the app's display metrics or, when a window manager is available, from the full
 * physical display. The long-screen check builds on the real width and height, so it measures the
 * whole panel rather than the app window.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtils {

    public static float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * As dpToPx, rounded to whole pixels.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 5 dp at
        // density 1.5 gives 7.5 + 0.5 = 8.0, cast to 8.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    /**
     * The app window's height, without the system bars.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager it falls back to the metrics height, which can be smaller than
        // the real display.
        if (windowManager == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point outPoint = new Point();
            // getRealSize fills the point with the full display size, system decor areas included.
            windowManager.getDefaultDisplay().getRealSize(outPoint);
            return outPoint.y;
        }
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point outPoint = new Point();
            windowManager.getDefaultDisplay().getRealSize(outPoint);
            return outPoint.x;
        }
    }

    /**
     * 分辨率屏幕类型
     */
    public enum EScreenDensity {
        XXHDPI,
        XHDPI,
        HDPI,
        MDPI,
    }

    public static boolean isLongScreen(Context context) {
        int realScreenWidth = getRealScreenWidth(context);
        int realScreenHeight = getRealScreenHeight(context);

        // A zero or negative size would make the ratio meaningless, so an unknown size counts as
        // long.
        if (realScreenWidth > 0 && realScreenHeight > 0) {
            float rate = (float) realScreenHeight / (float) realScreenWidth;
            // E.g. 1080x2340 gives about 2.17, above 16/9 (about 1.78), so it is long; exactly
            // 1080x1920 equals 16/9 and is not.
            return rate > 16f / 9f;
        }
        return true;
    }

    public static int spToPx(Context context, int sp) {
        // applyDimension scales by density and the user's font scale; the cast truncates rather
        // than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
