/*
 * Centers a text view's text together with its left and right compound drawables as one block. In
 * onDraw it measures the text, the drawables' intrinsic widths and the compound padding, then
 * shifts the canvas or sets right padding before the default drawing.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 绘制带有drawableLeft和drawableRight的居中兼容版本
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按文字宽度、图片原始宽度和间距计算内容总宽度，平移画布使内容居中
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right, bottom, so indexes 0 and 2 are the side
        // drawables; top and bottom drawables are not counted.
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableRight = drawables[2];
        if (drawableLeft != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            if (drawableRight != null) bodyWidth += drawableRight.getIntrinsicWidth() + drawablePadding;
            // Example: a 300 px view with 100 px text, a 20 px left drawable and 10 px padding has
            // a 130 px body, so the canvas moves right by 85 px.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }

        if (drawableRight != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableRight.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            if (drawableLeft != null) bodyWidth += drawableLeft.getIntrinsicWidth() + drawablePadding;
            // The leftover width becomes right padding so a right drawable sits next to the text;
            // this also resets left, top and bottom padding to zero.
            int padding = (int)(getWidth() - bodyWidth);
            setPadding(0,0,padding,0);
            // When both drawables exist the shift above already centers the block, so only a lone
            // right drawable shifts here.
            if (drawableLeft == null) canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }
}
