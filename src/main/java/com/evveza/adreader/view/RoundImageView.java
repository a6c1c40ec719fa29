/*
 * Clips an image view to a rounded rectangle with separate corner radii. The default is 4 dp on
 * every corner, and XML attributes can override it, with a positive rivRadius overriding all four
 * corners.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evveza.adreader.R;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends com.evveza.adreader.view.YYImageView {

  int cornerRadiusDp = 4;
  float cornerRadius;
  /**
   * Holds x,y radius pairs per corner in the order Path.addRoundRect expects.
   */
  private float[] cornerRadii; //左上，右上，右下，左下

  public RoundImageView(Context context) {
    this(context, null);
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Uses system display density, so 4 dp at density 2.0 gives 8 px.
    cornerRadius = Resources.getSystem().getDisplayMetrics().density * cornerRadiusDp;
    cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    //使用硬件层绘制
    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    //处理自定义圆角属性，radius大于0时四个角统一使用radius
    if (attrs != null) {
      // With attrs present the radii are rebuilt from attributes, so a view with no radius
      // attributes gets square corners instead of the 4 dp default.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
      // Missing values are 0.
      float topLeft = a.getDimension(R.styleable.RoundImageView_rivTopLeftRadius, 0);
      float topRight = a.getDimension(R.styleable.RoundImageView_rivTopRightRadius, 0);
      float bottomLeft = a.getDimension(R.styleable.RoundImageView_rivBottomLeftRadius, 0);
      float bottomRight = a.getDimension(R.styleable.RoundImageView_rivBottomRightRadius, 0);
      float radius = a.getDimension(R.styleable.RoundImageView_rivRadius, 0);
      // Example: rivRadius 6dp with rivTopLeftRadius 2dp gives 6dp on all corners.
      if (radius > 0) {
        topLeft = topRight = radius;
        bottomLeft = bottomRight = radius;
      }
      cornerRadii = new float[]{
          topLeft, topLeft,
          topRight, topRight,
          bottomRight, bottomRight,
          bottomLeft, bottomLeft
      };
      a.recycle();
    }
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    // Below Lollipop the clip is set after the image is drawn; from Lollipop on it is set first,
    // so it bounds the image drawing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      super.onDraw(canvas);

      Path path = new Path();
      int width = getWidth();
      int height = getHeight();
      path.addRoundRect(new RectF(0, 0, width, height), cornerRadii, Path.Direction.CW);
      canvas.clipPath(path);
    } else {
      Path path = new Path();
      int width = getWidth();
      int height = getHeight();
      path.addRoundRect(new RectF(0, 0, width, height), cornerRadii, Path.Direction.CW);
      canvas.clipPath(path);

      super.onDraw(canvas);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
