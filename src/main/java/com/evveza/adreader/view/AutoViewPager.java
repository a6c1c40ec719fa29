package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager of the channel tabs. setDefaultItem picks the page the adapter opens on without a page
 * change being reported; setScrollable(false) turns swiping off, leaving tab taps to switch pages.
 */
public class AutoViewPager extends ViewPager {
    private boolean scrollable = true;

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called before the adapter is notified: the pager's current index is set directly, so the next
     * layout builds that page first and no OnPageChangeListener fires for it.
     */
    public void setDefaultItem(int position) {
        try {
            Field field = ViewPager.class.getDeclaredField("mCurItem");
            field.setAccessible(true);
            field.setInt(this, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
