/*
 * A row of ImageView dots for a banner, horizontal and vertically centred, with dot spacing and
 * drawable read from XML attributes. setIndicatorCount rebuilds the dots and selects the first.
 * setCurrentIndicator moves the selected state between dots, and currentIndex records which dot is
 * selected, with -1 meaning none.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evveza.adreader.R;

/**
 * 轮播Indicate
 */
public class BannerIndicator extends LinearLayout {

    private int currentIndex = -1;
    private int indicatorResId = 0;
    /**
     * Default gap of 15 px, kept when no attribute overrides it, including for instances created
     * in code.
     */
    private int indicatorSpacing = 15;

    public BannerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * With null attrs the defaults stay: 15 px spacing and drawable id 0.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
            indicatorSpacing = ta.getDimensionPixelOffset(R.styleable.BannerIndicator_bannerIndicatorSpacing, indicatorSpacing);
            indicatorResId = ta.getResourceId(R.styleable.BannerIndicator_bannerIndicatorDrawable, indicatorResId);
            ta.recycle();
        }
    }

    /**
     * Only dots after the first get a margin, on the left when horizontal and on top otherwise, so
     * n dots have n−1 gaps. For example, 4 dots at 15 px spacing give 45 px of gaps.
     */
    protected LinearLayout.LayoutParams createIndicatorParams(int position) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (position > 0) {
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                params.leftMargin = indicatorSpacing;
            } else {
                params.topMargin = indicatorSpacing;
            }
        }
        return params;
    }

    /**
     * Ignores the current index and any index outside 0 to childCount−1. Otherwise it deselects
     * the old dot before selecting the new one.
     */
    public void setCurrentIndicator(int index) {
        if (index == currentIndex) return;
        if (index >= 0 && index < getChildCount()) {
            getChildAt(currentIndex).setSelected(false);
            getChildAt(index).setSelected(true);
            currentIndex = index;
        }
    }

    /**
     * Old dots are cleared and currentIndex reset before anything else, so a count of 0 leaves an
     * empty row with visibility unchanged. Any exception is printed, and the row keeps whatever
     * dots were added so far.
     */
    public void setIndicatorCount(int indicatorCount) {
        try {
            removeAllViews();
            currentIndex = -1;
            if (indicatorCount <= 0) return;
            for (int i = 0; i < indicatorCount; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(indicatorResId);
                if (i == 0) {
                    imageView.setSelected(true);
                    currentIndex = i;
                }
                this.addView(imageView, createIndicatorParams(i));
            }
            // The row is shown for two or more dots and hidden for exactly one. For example, a
            // count of 3 stays visible with dot 0 selected.
            setVisibility(VISIBLE);
            if (indicatorCount <= 1) {
                setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
