/*
 * A draggable circular badge drawn on a canvas: a white disc, an outer ring, a coin bitmap,
 * optional reward text and a progress arc. startAnimation sets up a round and, if no thread is
 * running, starts one. Every frameDelay ms, while counting is enabled and ticks remain, that
 * thread adds progressStep to progress and calls refreshCount. When progress passes maxProgress,
 * refreshCount wraps it to 0, shows the reward text and notifies the GameCoinListener. The
 * counters are shared between the thread and UI callers under the view's own monitor.
 */
package com.evveza.adreader.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evveza.adreader.R;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ScreenUtils;

/**
 * 游戏钻石进度条浮窗（可拖动+进度自增）
 */
public class GameFloatCoinView extends View {
    private int ringColor = 0xffffd374;
    private int progressColor = 0xfffbab00;
    private int fillColor = 0xffffffff;
    private int textColor = 0xff544a41;
    /**
     * One full circle; startAnimation divides it by roundCount with integer division, so
     * roundCount 3 gives a step of 33 and any roundCount above 100 gives 0.
     */
    private int maxProgress = 100;
    /**
     * Cleared on every refreshCount and set only on the tick that wraps progress, so the reward
     * text stays visible until the next refresh.
     */
    private String coinText = "";//奖励提示
    private float ringWidth;

    // 按下时刻的坐标
    private int downX = 0;
    private int downY = 0;
    /**
     * 是否拖拽中，true 在拖拽，false 可能是移动，也可能是点击
     */
    private boolean isDragging = false;

    // 屏幕像素限制
    private float minX = 0;
    private float minY = 0;
    private float maxX;
    private float maxY;

    private int progress;//动画进度

    /**
     * Example: roundCount 4 gives 25; ticks bring progress to 25, 50, 75 and 100, and only the
     * fifth, reaching 125, exceeds maxProgress and fires onCoinsFull.
     */
    private int progressStep=0;//每次刷新时增加的值

    private GameCoinListener coinListener;
    private int coinReward=0;//奖励钻石数
    /**
     * pendingCount is the tick budget given to startAnimation; resetPending copies it into
     * remainingCount, which the thread spends one per tick.
     */
    private int pendingCount=0;//待处理数量
    private int remainingCount =0;//剩余未动画数量
    private Context context;
    private Bitmap coinIcon;
    RectF arcBounds; // 进度条的形状
    private Paint paint;
    /**
     * Degrees the canvas is rotated about its centre; startAnimation takes it from its midY
     * argument.
     */
    private int rotation = 0;
    /**
     * Created once per run. Later startAnimation calls just reset the counters; stopAnimation
     * clears this field, so the next startAnimation starts a new thread.
     */
    private volatile Thread animThread = null;//动画更新线程
    private volatile boolean running = true;
    /**
     * Ticks happen only while paused is true: pauseCounting sets it false and resumeCounting sets
     * it true.
     */
    private volatile boolean paused = true;
    private int frameDelay = 1000;//每次刷新间隔时间

    /**
     * Does not interrupt the thread: after its current sleep the thread sees running false or
     * animThread changed and exits, so it cannot keep ticking beside a thread started later.
     */
    public void stopAnimation() {
        try {
            pendingCount=0;
            running = false;
            animThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 构造函数
    public GameFloatCoinView(Context context) {
        this(context, null);
    }

    //刷新动画及提示
    public void refreshCount() {
        coinText="";
        // Strict >, so progress equal to maxProgress draws a full circle for one tick before the
        // next tick wraps it.
        if (progress > maxProgress) {
            progress = 0;
            //动画结束时，要显示奖励提示
            if(coinReward>0){
                coinText="+"+coinReward;
            }
            //钻石进满的回调
            if (coinListener != null) {
                // Only the animation thread reaches here, since startAnimation resets progress to
                // 0 first, so onCoinsFull runs on that background thread with the view's lock
                // held.
                coinListener.onCoinsFull();
            }
        }
        // 发射一个刷新
        postInvalidate();
    }

    public void pauseCounting(){
        paused = false;
    }
    public void moveView(MotionEvent event) {
        float moveX = event.getX() - downX;
        float moveY = event.getY() - downY;
        float x = getX();
        float y = getY();
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        if ((moveX + x) + viewWidth > maxX) {
            //将其固定在最右边
            setX(maxX - viewWidth);

        } else if ((moveX + x) <= minX) {
            //超出左边距，就把它放在最左边
            setX(minX);

        } else {
            //否则 就走 相对移动
            setX(x + moveX);
        }
        if (y + moveY + viewHeight > maxY) {
            //超出下边距
            setY(maxY - viewHeight);

        } else if (y + moveY <= minY) {
            //超上  边距
            setY(minY);

        } else {
            setY(y + moveY);
        }
    }

    public void resetPending() {
        // Synchronized so the thread never reads remainingCount mid-update; startAnimation
        // re-enters this lock safely.
        synchronized (this) {
            remainingCount = pendingCount;
        }
    }

    public void resumeCounting(){
        paused = true;
    }

    /**
     * Resets the round under the view's lock so the thread never sees half-set counters;
     * roundCount must be nonzero because it divides maxProgress.
     */
    public void startAnimation(int roundCount, int coinCount, int coinAdd, int midY) {
        synchronized (this) {
            this.progress = 0;
            this.progressStep = this.maxProgress / roundCount;
            this.coinReward = coinCount;
            this.pendingCount = coinAdd;
            this.resetPending();

            this.rotation = midY;

            refreshCount();
        }

        // An existing thread is reused and picks up the new counters; a new one is created only
        // after stopAnimation has cleared the field.
        if(animThread==null){
            running = true;
            animThread = new Thread() {
                @Override
                public void run() {
                    while (running && animThread == this) {
                        // 不停 每1000毫秒 增加 自增值
                        synchronized (GameFloatCoinView.this) {
                            // Example: coinAdd 3 with step 25 raises progress to 75 over three
                            // seconds at the default delay, after which the thread idles, waking
                            // each second.
                            if (paused && remainingCount>0) {
                                remainingCount--;
                                progress = progress + progressStep;
                                refreshCount();
                            }
                        }
                        // The sleep is outside the lock, so UI callers are never blocked for a
                        // whole frame; an interrupt is printed and the loop continues.
                        try {
                            Thread.sleep(frameDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            animThread.start();
        }
    }

    /**
     * 设置边界
     */
    public void adjustBounds(String orientation, String entryGravity) {
        // Adds a 60dp margin to one edge chosen by orientation and gravity; each call adds it
        // again, unmatched combinations change nothing, and both arguments must be non-null.
        float initHeight = AppHelper.dpToPxCompat(context, 60);
        if (orientation.equals("portrait") && entryGravity.equals("top")) {
            minY += initHeight;
        } else if (orientation.equals("portrait") && entryGravity.equals("bottom")) {
            maxY -= initHeight;
        } else if (orientation.equals("landscape") && entryGravity.equals("top")) {
            maxX -= initHeight;
        } else if (orientation.equals("landscape") && entryGravity.equals("bottom")) {
            minX += initHeight;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //detach了，关闭动画
        stopAnimation();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre;//圆心坐标
        int radius;//半径
        int coinSize = 64;//钻石尺寸

        canvas.save();
        //将画布旋转rotation角度
        canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

        // Width alone fixes the centre, so the view is drawn as a square; the radius is inset by
        // half the stroke, e.g. width 120 and ring 10 give centre 60, radius 55.
        centre = getWidth() / 2;
        radius = (int) (centre - ringWidth / 2);

        //1.定义一个画钻石和渐变圈的范围 以及颜色
        arcBounds.top = arcBounds.left = centre - radius;
        arcBounds.bottom = arcBounds.right = centre + radius;

        paint.setColor(this.fillColor); // 设置填充的颜色
        paint.setStyle(Paint.Style.FILL_AND_STROKE); //设置实心
        canvas.drawArc(arcBounds, 0, 360, true, paint); // 画圆

        paint.setColor(this.ringColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.ringWidth);

        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        /**
         * 画钻石
         */
        RectF dst = new RectF(centre-coinSize/2, centre-coinSize/2, centre+coinSize/2, centre+coinSize/2);
        canvas.drawBitmap(this.coinIcon, null, dst, null);


        paint.setColor(this.textColor);//6.设置字体颜色
        paint.setStrokeWidth(3);
        paint.setTextSize(28);//设置字体大小
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));//设置字体
        paint.setTextAlign(Paint.Align.CENTER);//设置字体居中
        // The +9 baseline offset roughly centres the 28px text vertically.
        canvas.drawText(this.coinText,centre,  centre + 9, paint); // 居中显示

        paint.setStrokeWidth(this.ringWidth); // 设置圆环的宽度
        paint.setColor(this.progressColor); // 设置进度的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        // Round caps for the progress arc drawn below, which starts at 12 o'clock and sweeps
        // clockwise; progress 75 of 100 sweeps 270 degrees.
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStrokeWidth(this.ringWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE); // 设置空心

        // 根据进度画圆弧 -- 动态
        canvas.drawArc(arcBounds, -90, progress * 360.0F / maxProgress, false, paint);

        canvas.restore();
    }

    public interface GameCoinListener {
        void onCoinsFull();
    }

    public void setGameCoinListener(GameCoinListener coinListener) {
        this.coinListener = coinListener;
    }

    public GameFloatCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        paint = new Paint();

        this.ringWidth = (int) ScreenUtils.dpToPx(getContext(), 3.4f);
        arcBounds = new RectF();

        try {
            if (coinIcon != null) {
                coinIcon.recycle();
                coinIcon = null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            coinIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gc_zuanshi, options);
            refreshCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        minX = AppHelper.dpToPxCompat(context, 10);
        minY = AppHelper.dpToPxCompat(context, 10);

        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        maxX = displayMetrics.widthPixels - minX;
        maxY = displayMetrics.heightPixels - minY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

            int downX = (int) event.getX();
            int downY = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 手指落下
                    this.downX = downX;
                    this.downY = downY;
                    // 设为不可拖拽
                    this.isDragging = false;

                    break;
                case MotionEvent.ACTION_MOVE: // 移动
                    ViewConfiguration viewCfg = ViewConfiguration.get(getContext());
                    int touchSlop = viewCfg.getScaledTouchSlop();

                    if (!this.isDragging) {
                        // 判断是否在拖拽
                        this.isDragging = Math.abs(this.downX - event.getX()) > touchSlop ||
                                Math.abs(this.downY - event.getY()) > touchSlop;
                    }

                    if (isDragging) {
                        // 移动
                        moveView(event);
                    }
                    break;
            }

        return true;
    }
}
