/*
 * Draws five animated vertical bars whose heights follow the absolute sine of a phase angle, with
 * each bar shifted by its own offset. A background ticker thread advances the phase by one degree
 * per tick and calls postInvalidate, and onDraw reads that phase on the UI thread. pause and
 * resume freeze or continue the phase, release or detaching ends the ticker, and each attach
 * starts a new one. The view always measures to a fixed pixel size that is derived from its
 * attributes.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evveza.adreader.R;

public class WaveLineView extends View {

    private Paint paint;
    private volatile Thread shouldInvalidateThread;
    private int mode = 0;
    /**
     * In mode 0, allTwoAmplitude gives each bar's half-height around twoBaseLine. In mode 1,
     * allFiveAmplitude gives each bar's full height above fiveBaseLine.
     */
    private int[] allTwoAmplitude = new int[]{16, 16, 16, 16, 16};
    private int[] allFiveAmplitude = new int[]{32, 32, 32, 32, 32};
    private int twoBaseLine = 25;
    private int fiveBaseLine = 45;
    /**
     * Holds one offset in degrees per bar. Its length sets how many bars onDraw draws, so both
     * amplitude arrays must be at least this long.
     */
    private int[] angleOffset = new int[]{90, 30, 0, 210, 270};
    private int strokeWidth = 8;
    private String color = "#FF0000";
    private int speed = 5;
    /**
     * Current phase in degrees. It cycles from 1 to 360: at 360 the ticker resets it to 0 and then
     * adds 1.
     */
    private float refreshProgressRatio = 1;
    private boolean isStopped = false;
    /**
     * True keeps the ticker running, and false makes it leave its loop at the next check.
     */
    private volatile boolean shouldStop = true;
    private int perRect = 5;
    /**
     * Degrees-to-radians factor that onDraw applies to offset plus phase.
     */
    private double per = Math.PI / 180;

    public WaveLineView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor(color));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // Ticker thread: every `speed` ms it advances the phase one degree and posts a redraw.
        // While paused it keeps sleeping. It ends once shouldStop is false (release() or detach) or
        // a newer ticker has taken its place.
        shouldInvalidateThread = new Thread() {
            @Override
            public void run() {
                // runs until release() clears the flag
                while (shouldStop && shouldInvalidateThread == this) {
                    if (!isStopped) {
                        // Sine repeats every 360 degrees, so wrapping back to 1 keeps the value
                        // small without a visible jump in the bars.
                        if (refreshProgressRatio >= 360) {
                            refreshProgressRatio = 0;
                        }
                        refreshProgressRatio += 1;
                        // postInvalidate queues the redraw on the UI thread, which this loop needs
                        // because it runs on its own thread.
                        postInvalidate();
                    }
                    try {
                        // With a speed of 5 each degree takes at least 5 ms, so one rise and fall
                        // of a bar (180 degrees of the absolute sine) takes at least 0.9 s.
                        Thread.sleep(speed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Ends the current ticker for good. Only a later attach to a window starts another one.
     */
    public void release() {
        try {
            pause();
            shouldStop = false;
        } catch (Exception e) {
        }
    }

    public void pause() {
        isStopped = true;
    }

    public void resume() {
        isStopped = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the new thread starts, so the thread does not exit at once after
        // a detach has cleared it.
        shouldStop = true;
        // A Thread can be started only once, so each attach builds a fresh ticker. Replacing the
        // field also makes any older ticker fail its loop check and end.
        initPaint();
        shouldInvalidateThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the ticker and keeps the pause state, so a re-attached view goes on as it was.
        shouldStop = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float initX = 0;
        // Mode 0 with the default sizes puts bars at x 7, 20, 33, 46 and 59, a step of perRect +
        // strokeWidth = 13. At phase 1 the first bar has h = 16 * |sin 91°| ≈ 16, so it is drawn
        // from y 9 to y 41.
        if (mode == 0) {
            initX = perRect + 2;
            for (int i = 0; i < angleOffset.length; i++) {
                float h = allTwoAmplitude[i] * (float) Math.abs(Math.sin(per * (angleOffset[i] + refreshProgressRatio)));
                canvas.drawLine(initX, twoBaseLine - h, initX, twoBaseLine + h, paint);
                initX += perRect + strokeWidth;
            }
        } else if (mode == 1) {
            initX = perRect + 2;
            for (int i = 0; i < angleOffset.length; i++) {
                float h = allFiveAmplitude[i] * (float) Math.abs(Math.sin(per * (angleOffset[i] + refreshProgressRatio)));
                canvas.drawLine(initX, fiveBaseLine - h, initX, fiveBaseLine, paint);
                initX += perRect + strokeWidth;
            }
        }
    }

    /**
     * These are defaults for views created in code, and the attribute constructor recomputes both
     * values.
     */
    private int measuredWidth = 70;
    private int measuredHeight = 55;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's size is overridden with the fixed pixels, so match_parent or exact
        // dimensions set in a layout have no effect.
        super.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WaveLineView);
        // The speed is in ms per tick. The color must be parseable by Color.parseColor, or
        // initPaint throws.
        mode = arr.getInt(R.styleable.WaveLineView_wlvMode, 0);
        strokeWidth = arr.getInt(R.styleable.WaveLineView_wlvStrokeWidth, 8);
        String tempColor = arr.getString(R.styleable.WaveLineView_wlvColor);
        if (tempColor != null) color = tempColor;
        perRect = arr.getInt(R.styleable.WaveLineView_wlvPerRect, 5);
        speed = arr.getInt(R.styleable.WaveLineView_wlvSpeed, 5);
        arr.recycle();

        // The width fits five bars, which with the defaults is 5*5 + 8*5 = 65 px. Mode 0 gets a
        // height of 50 and mode 1 gets 55, while other modes keep 55.
        measuredWidth = perRect * 5 + strokeWidth * 5;
        if (mode == 0) {
            measuredHeight = twoBaseLine * 2;
        } else if(mode == 1) {
            measuredHeight = fiveBaseLine + 10;
        }
        // Called after the attributes are read, so the paint uses their colour and stroke width
        // and a ticker is ready for the first attach.
        initPaint();
    }
}
