/*
 * Sets how long a smooth scroll takes per page length instead of using the library's fixed speed.
 * The speed is worked out again from the pager's size each time a scroll starts.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout of a BannerPager: one page a screen, laid out in the given orientation, and a smooth
 * scroll that takes scrollMillis to move one page.
 */
public class BannerLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds a smooth scroll spends on one page's length. The one-argument constructor uses
     * 600.
     */
    private final float scrollMillis;

    public BannerLayoutManager(Context context) {
        this(context, HORIZONTAL, 600f);
    }

    public BannerLayoutManager(Context context, int orientation, float scrollMillis) {
        super(context, orientation, false);
        this.scrollMillis = scrollMillis;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Page size is read once per call, so a resize in mid-scroll keeps the old speed.
        final int pageSize = getOrientation() == HORIZONTAL ? recyclerView.getWidth() : recyclerView.getHeight();
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Before layout the size is zero; falling back to the default speed keeps it out
                // of the division.
                if (pageSize <= 0) {
                    return super.calculateSpeedPerPixel(displayMetrics);
                }
                // This is milliseconds per pixel. With 600 and a 1080 px wide pager, 600 / 1080 ≈
                // 0.56, so one page takes about 600 ms.
                return scrollMillis / pageSize;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
