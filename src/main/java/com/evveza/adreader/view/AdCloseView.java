/*
 * Draws the ad close button as an image whose height follows its width when the width is exact.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AdCloseView extends ImageView {

    public AdCloseView(Context context) {
        super(context);
    }

    public AdCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // With an exact width, the height is fixed at a 102:32 aspect ratio
        if (widthMode == View.MeasureSpec.EXACTLY) {
            // The height comes from the width, so a width of 306 gives a height of 306 * 32 / 102
            // = 96. Integer division truncates, so 100 gives 31.
            widthSize = widthSize * 32 / 102;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        // The width spec is passed on unchanged. The height becomes an exact spec only when the
        // width is exact. Otherwise the parent's height spec is used as given.
        super.onMeasure(widthMeasureSpec, widthMode == View.MeasureSpec.EXACTLY ? widthSpec : heightMeasureSpec);
    }

}
