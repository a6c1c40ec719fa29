/*
 * Draws a debug overlay: a frame with a yellow text label at its top end corner and a blue circle
 * at the most recent touch point. Each dispatched touch event records its coordinates and requests
 * a redraw, then passes the event to super so the children still receive it.
 */
package com.evveza.lifecycle.insert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.util.AppHelper;

public class AdDebugView extends FrameLayout {

    /**
     * In this view's coordinates; both start at 0, so part of the circle shows at the top-left
     * corner before any touch.
     */
    public float touchX;
    public float touchY;
    public Paint circlePaint;

    public AdDebugView(@NonNull Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setText("全屏");
        textView.setTextColor(Color.YELLOW);
        // The size is given in pixels from dpToPx(25), so it follows display density rather than a
        // text scale unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppHelper.dpToPx(25));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        layoutParams.setMargins(0, AppHelper.dpToPx(10), AppHelper.dpToPx(10), 0);
        addView(textView, layoutParams);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.BLUE);
    }

    // Marks the last touch point with a circle.
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the circle sits above the label; the radius 16 is in pixels,
        // not dp.
        canvas.drawCircle(touchX, touchY, 16, circlePaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // Queues the redraw that moves the circle; it is safe to call from this event path.
        postInvalidate();
        return super.dispatchTouchEvent(event);
    }
}
