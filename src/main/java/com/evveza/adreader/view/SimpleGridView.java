/*
 * A GridView that measures itself as tall as all of its rows need, ignoring the height limit its
 * parent passes.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SimpleGridView extends GridView {

    public SimpleGridView(Context context) {
        super(context);
    }

    public SimpleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits;
        // AT_MOST lets the grid take as much height as its rows need.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
