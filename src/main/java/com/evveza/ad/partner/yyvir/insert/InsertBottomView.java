/*
 * Semi-transparent overlay with a centred slide-hint image that reports a horizontal swipe to its
 * SlideListener when the finger lifts. A swipe counts only after horizontal travel exceeds the
 * system touch slop. Its direction comes from comparing the lift x with the down x.
 */
package com.evveza.ad.partner.yyvir.insert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.ad.R;

public class InsertBottomView extends FrameLayout {

    public interface SlideListener{
        void onSlide(int type);
    }


    public float downX;
    public float downY;
    public boolean moved;
    public int touchSlop;
    public SlideListener listener;

    public InsertBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This is the scaled slop in pixels, so the swipe threshold follows screen density.
        touchSlop =  ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
        // The empty listener makes the view clickable, so super.onTouchEvent consumes ACTION_DOWN.
        // The view then keeps receiving MOVE and UP events, and touches do not reach views beneath
        // it.
        setOnClickListener(v -> {});
    }

    private void initView(){
        // The colour is ARGB: alpha 0x4d is about 30% opaque black.
        setBackgroundColor(0x4d000000);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.screen_pop_slide_tip);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(imageView,layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            moved = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!moved) {
                // Only horizontal distance counts, and once moved is true it stays true until the
                // next ACTION_DOWN. For example, with slop 24 and a down at 100, a move to 120
                // does not count but a move to 125 does.
                moved = Math.abs(downX - x) > touchSlop;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // A tap with no counted move fires nothing. A lift at or right of the start gives 1;
            // left gives 2, e.g. a down at 300 and an up at 200 sends 2.
            if(listener != null && moved){
                if(x >= downX){
                    listener.onSlide(1);// 手指向右移动
                }else if(x < downX){
                    listener.onSlide(2);// 手指向左移动
                }
            }
        }
        // Delegating to super keeps normal click handling, which also consumes the gesture.
        return super.onTouchEvent(event);
    }

    public void setListener(SlideListener listener) {
        this.listener = listener;
    }
}
