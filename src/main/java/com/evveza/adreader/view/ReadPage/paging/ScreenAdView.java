/*
 * Hosts page content and decides, while intercepting touches, whether a gesture over its children
 * becomes a page flip. The ConfigListener turns interception on or off and picks the axis to
 * measure. A move of more than 30 pixels from the down point on that axis claims the gesture. Once
 * the gesture is claimed, onTouchEvent hands every event to the ScreenAdTouchListener when one is
 * set.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScreenAdView extends RelativeLayout {
    public ConfigListener configListener;
    /**
     * Down-point coordinates, relative to this view, that later move events are measured against.
     */
    public float touchDownX, touchDownY;
    public ScreenAdTouchListener touchEventListener;

    public ScreenAdView(Context context) {
        this(context, null);
    }

    public ScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConfigListener(ConfigListener flipConfig) {
        configListener = flipConfig;
    }

    public void setTouchEventListener(ScreenAdTouchListener listener) {
        touchEventListener = listener;
    }

    /**
     * Returns false, leaving children to handle the touch, unless a config is set and it allows
     * flipping.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (configListener == null) {
            return false;
        }

        if (!configListener.isAdCanFlip()) {
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                // Down events are passed straight to the touch listener. It must be set before
                // flipping is enabled because it is called without a null check here.
                touchEventListener.onTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:

                final float xDiff = Math.abs(x - touchDownX);
                final float yDiff = Math.abs(y - touchDownY);

                // Scroll mode measures vertical travel and page mode measures horizontal travel.
                // For example, a down at x=100 followed by a move to x=135 gives 35 > 30, so the
                // gesture is intercepted.
                if ((configListener.isScrollFlipMode() ? yDiff : xDiff) > 30) {
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, the view falls back to RelativeLayout's default handling.
        if (touchEventListener != null) {
            return touchEventListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public interface ConfigListener {
        boolean isAdConfigEmpty();
        boolean isAdCanFlip();
        boolean isScrollFlipMode();
    }

    public interface ScreenAdTouchListener {
        boolean onTouch(MotionEvent event);
    }
}
