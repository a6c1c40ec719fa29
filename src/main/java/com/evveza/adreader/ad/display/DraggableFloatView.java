/*
 * A rounded frame that the user can drag around inside its parent, kept within a margin band and
 * snapped to the left or right edge on release. The bounds are measured once after attach. A press
 * records the offset from the finger to the corner, each move repositions the view and adds up the
 * distance travelled, and release uses that distance to decide whether to take over the gesture so
 * the child does not see a tap.
 */
package com.evveza.adreader.ad.display;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DraggableFloatView extends FrameLayout {
    /**
     * Largest allowed x and y. Both stay 0 until the task posted on attach has measured the
     * parent.
     */
    private int maxX;
    private int maxY;
    private int margin;
    private float offsetX;
    private float offsetY;
    private final int touchSlop;
    /**
     * Sum of the absolute per-event steps on each axis since the last press, compared with
     * touchSlop on release.
     */
    private float totalMoveX;
    private float totalMoveY;

    public DraggableFloatView(Context context, int margin) {
        super(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10f);
        setBackgroundDrawable(gradientDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clips children to the rounded background outline, which is available from API 21.
            setClipToOutline(true);
        }
        this.margin = margin;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the parent and view sizes are read after layout; right after attach they may
        // still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                final View parent = (View) DraggableFloatView.this.getParent();
                if (parent == null) {
                    return;
                }
                int w = parent.getWidth();
                int h = parent.getHeight();

                // Example: a parent 1080 wide, a view 324 wide and a margin of 18 give maxX 738.
                maxY = h - getHeight() - margin;
                maxX = w - getWidth() - margin;
            }
        });
    }

    /**
     * Dragging runs here rather than in onTouchEvent, so moves arrive only while a child keeps the
     * gesture; returning false on moves means the child receives them too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x, y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset from the finger to the view's left and top edges, so the view does not
                // jump to the finger on the first move.
                offsetX = getX() - ev.getRawX();
                offsetY = getY() - ev.getRawY();
                totalMoveX = 0;
                totalMoveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getRawX() + offsetX;
                y = ev.getRawY() + offsetY;
                totalMoveX += Math.abs(x - getX());
                totalMoveY += Math.abs(y - getY());
                if (x < margin) {
                    x = margin;
                } else if (x > maxX) {
                    x = maxX;
                }
                if (y < margin) {
                    y = margin;
                } else if (y > maxY) {
                    y = maxY;
                }
                // A zero duration moves the view at once through the animator.
                animate().x(x).y(y).setDuration(0).start();
                break;

            case MotionEvent.ACTION_UP:
                // snap to the left or right edge
                x = (ev.getRawX() + offsetX) * 2;
                x = x > maxX ? maxX : margin;
                animate().x(x).setDuration(0).start();
                // Returning true takes the gesture, so the child gets a cancel instead of a click;
                // movement within the slop still counts as a tap.
                if (totalMoveX > touchSlop || totalMoveY > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
