/*
 * A FrameLayout that clips its children to a rounded rectangle. The constructor takes the corner
 * radii from a 4 dp default or from XML attributes and switches the view to a software layer.
 * dispatchDraw then rebuilds the clip path from the measured size on every pass, before the
 * children draw.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;

public class RoundFrameLayout extends FrameLayout {
    //默认圆角半径
    public float radius ;
    //设置控件的圆角
    public float[] radii;
    public Path clipPath;
    public int cornerRadius = 4;

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Rebuilt on every pass so that a size change since the last draw is picked up.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radii, Path.Direction.CW);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //使用裁剪后的画布,超出范围的内容不绘制
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.dispatchDraw(canvas);
    }

    public RoundFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 4 dp to pixels with the system density: at density 3 this gives 12 px.
        radius = cornerRadius * Resources.getSystem().getDisplayMetrics().density;
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            float leftTopR = typedArray.getDimension(R.styleable.RoundFrameLayout_rflLeftTopRadius, 0);
            float rightTopR = typedArray.getDimension(R.styleable.RoundFrameLayout_rflRightTopRadius, 0);
            float leftBottomR = typedArray.getDimension(R.styleable.RoundFrameLayout_rflLeftBottomRadius, 0);
            float rightBottomR = typedArray.getDimension(R.styleable.RoundFrameLayout_rflRightBottomRadius, 0);
            // This local shadows the field; a positive value overrides all four corner attributes.
            float radius = typedArray.getDimension(R.styleable.RoundFrameLayout_rflRadius, 0);
            if (radius > 0) {
                //若设置的是同一个值则统一赋值
                leftTopR = radius;
                rightTopR = radius;
                leftBottomR = radius;
                rightBottomR = radius;
            }
            // Whenever attrs is present the default radii are replaced, so a view with no radius
            // attributes set gets square corners.
            radii = new float[]{leftTopR, leftTopR, rightTopR, rightTopR, rightBottomR, rightBottomR, leftBottomR, leftBottomR};
            typedArray.recycle();
        }
        clipPath = new Path();
    }

}
