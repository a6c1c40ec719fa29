/*
 * Shows a draggable overlay for text-to-speech playback, attached straight to the window manager,
 * with a rotating book cover and play/pause and close buttons. The constructor inflates the
 * layout, builds the window layout params and reads the screen size. show() then attaches the view
 * hidden, and loadBook/setData fill in the book and make it visible. Drag gestures move the
 * window, and every position change is saved to prefs; on release, snapToEdge animates the view to
 * an edge. Clicks drive the app-wide playState string, the speech synthesizer singleton and
 * EventBus listeners.
 */
package com.evveza.adreader.view.FloatingView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.bus.PlayStateEvent;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.speech.SpeechService;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ScreenUtils;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.view.CircularImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class FloatingView extends RelativeLayout  implements View.OnClickListener{

    /**
     * Kept for Glide loads, service intents, toasts and activity launches.
     */
    private Context context;
    private WindowManager mWindowManager;
    /**
     * Gravity is LEFT|TOP, so x and y are the window's top-left offsets in screen pixels.
     * Dragging, snapping and docking all write them and then pass them to updateViewLayout.
     */
    private WindowManager.LayoutParams mLayoutParams;
    //Icon touched position
    private int mTouchStartX = 0;
    private int mTouchStartY = 0;
    //Icon initial position
    private int mStartX = 0;
    private int mStartY = 0;
    //Whether free dragging is allowed
    private boolean enabled = true;

    private int screenWidth;
    private int screenHeight;
    private int expandedHeight; // Docked offset from the bottom when expanded
    private int collapsedHeight; // Docked offset from the bottom when collapsed

    private CircularImageView coverView;
    private ImageView playButton;
    /**
     * At most one snap runs at a time: it is cancelled before a new snap starts and when the view
     * is detached.
     */
    private ValueAnimator snapAnimator;
    /**
     * True only after the finger has moved more than touchSlop in the current gesture.
     */
    private boolean dragging;
    /**
     * Set before the animator starts; the update listener reads it to decide whether frames write
     * x or y.
     */
    private boolean snapHorizontal;
    private int bottomOffset;
    private int edgeMargin;
    /**
     * Raw pixels (10), not dp. It is the drag threshold, and also the margin from the side edges
     * in the snap decision.
     */
    private int touchSlop;
    /**
     * Built once in the constructor but not started until the first resumeRotation.
     */
    private ObjectAnimator rotateAnimator = null;
    /**
     * Set once the finger travels 20 px or more from the down point. onInterceptTouchEvent returns
     * it, so from then on the children lose the gesture and a drag that begins on a button fires
     * no click.
     */
    boolean moved = false;

    /**
     * Stays null until a lookup finds the book; while it is null, onClick ignores every click.
     */
    private BookShelfItem book;
    private View nightMask;

    public FloatingView(Context context) {
        this(context, null);
    }


    /**
     * Only configures a linear, endlessly restarting full turn every 5 seconds; resumeRotation
     * starts it the first time and resumes it after each pause.
     */
    private void startRotation(View view) {
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    @SuppressLint("RtlHardcoded")
    private void initLayoutParams(Context context) {
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.dimAmount = 0.2f;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.format = 1;
        mLayoutParams.alpha = 1.0f;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Chooses one axis and animates toward the edge. If the top is within one view height of the
     * screen top and x is at least touchSlop from both sides, it snaps to y 0. If instead y is
     * below screenHeight minus two heights, it snaps to the bottom. Otherwise it snaps to the
     * nearer side. Example: width 1080, view 200×200, height 2000, x 500, y 1500 gives neither
     * vertical case; 500 is not below 440, so targetX is 880.
     */
    private void snapToEdge() {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        int targetX = mLayoutParams.x;
        int targetY = mLayoutParams.y;

        snapHorizontal = false;

        // Vertical snap preference
        if (mLayoutParams.y < getHeight() && mLayoutParams.x >= touchSlop && mLayoutParams.x <= screenWidth - getWidth() - touchSlop) {
            targetY = 0;
        } else if (mLayoutParams.y > screenHeight - getHeight() * 2 && mLayoutParams.x >= touchSlop && mLayoutParams.x <= screenWidth - getWidth() - touchSlop) {
            targetY = screenHeight - getHeight();
        } else {
            snapHorizontal = true;
            if (mLayoutParams.x < screenWidth / 2 - getWidth() / 2) {
                targetX = 0;
            } else {
                targetX = screenWidth - getWidth();
            }
        }

        // Signed distance along the chosen axis; in the example 880 - 500 = 380.
        int distance = snapHorizontal ? targetX - mLayoutParams.x : targetY - mLayoutParams.y;

        if (snapHorizontal) {
            snapAnimator = ValueAnimator.ofInt(mLayoutParams.x, targetX);
        } else {
            snapAnimator = ValueAnimator.ofInt(mLayoutParams.y, targetY);
        }

        // One millisecond per pixel, so the 380 px example takes 380 ms.
        snapAnimator.setDuration(Math.abs(distance));
        // Each frame goes through updateWindowPosition, which also persists the position, so the
        // snapped spot is what show() restores later.
        snapAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if (snapHorizontal) {
                mLayoutParams.x = value;
            } else {
                mLayoutParams.y = value;
            }
            updateWindowPosition();
        });

        snapAnimator.setInterpolator(new AccelerateInterpolator());
        snapAnimator.start();
    }


    /**
     * Show the widget
     * 显示悬浮组件
     */
    public void show() {

        try {
            if (!enabled) {
                mLayoutParams.x = 0;
                mLayoutParams.y = screenHeight - collapsedHeight;
            } else {
                int stored_x = AppPrefs.getFloatBallX();
                int stored_y = AppPrefs.getFloatY();

                if (stored_x != -1 && stored_y != -1) {
                    mLayoutParams.x = stored_x;
                    mLayoutParams.y = stored_y;
                } else {
                    mLayoutParams.x = edgeMargin;
                    mLayoutParams.y = screenHeight - bottomOffset - AppHelper.getBottomInset();
                    AppPrefs.saveFloatBallXPosition(mLayoutParams.x);
                    AppPrefs.saveFloatY(mLayoutParams.y);
                }
            }
            mWindowManager.addView(this, mLayoutParams);
            setVisibility(View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * A missing read setting counts as day mode and hides the mask.
     */
    public void applyNightMode() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if(readSettingInfo != null && readSettingInfo.isNight()) {
            nightMask.setVisibility(VISIBLE);
        } else {
            nightMask.setVisibility(GONE);
        }
    }

    /**
     * Only changes visibility; the window stays attached until remove().
     */
    public void hide() {
        this.setVisibility(GONE);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (!enabled) return true;
        int touchX = 0;
        int touchY = 0;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dragging = false;
                // Raw screen coordinates are needed because the window moves under the finger;
                // view-relative coordinates would shift on every layout update.
                mTouchStartX =  (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                mStartX = mLayoutParams.x;
                mStartY = mLayoutParams.y;
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                // Release snaps even after a plain tap, so a tap on a mid-screen view also pulls
                // it to an edge.
                if(dragging){
                    setPressed(false);
                }
                moved = false;
                snapToEdge(); // Trigger snap on release
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // The new position is the window's start position plus the finger's raw
                // displacement.
                touchX = mStartX + x - mTouchStartX;
                touchY = mStartY + y - mTouchStartY;
                if(Math.abs(x - mTouchStartX) >= 20 || Math.abs(y - mTouchStartY) >= 20){
                    moved = true;
                }

                // Begin dragging only when movement is meaningful
                if ( screenHeight <= 0 || screenWidth <= 0) {
                    dragging = false;
                    break;
                }
                // Distance from the start position; a displacement of (6,8) gives 10, which is
                // within touchSlop, while (9,9) gives 12 and starts a drag.
                int dis = (int) Math.sqrt((touchX - mStartX) * (touchX - mStartX) + (touchY - mStartY) * (touchY - mStartY));
                if(dis == 0 || dis <= touchSlop){
                    dragging = false;
                    break;
                }
                dragging = true;
                mLayoutParams.x = touchX;
                mLayoutParams.y = touchY;

                updateWindowPosition();
                break;
        }
        return true;
    }



    /**
     * Remove the widget
     * 移除悬浮组件
     */
    public void remove() {
        // Detaches synchronously. If the view is not attached, the exception is printed and
        // ignored.
        try {
            mWindowManager.removeViewImmediate(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A false first argument disables dragging and pins the view at x 0, with its top
     * expandedHeight or collapsedHeight above the bottom. True only re-enables dragging and leaves
     * the position unchanged. Call this only after show() has attached the view, because
     * updateViewLayout is not guarded here.
     */
    public void setDocked(boolean docked, boolean expanded) {
        this.enabled = docked;
        if (!enabled) {
            mLayoutParams.x = 0;
            if (expanded) {
                mLayoutParams.y = screenHeight - expandedHeight; // Expanded mode
            } else {
                mLayoutParams.y = screenHeight - collapsedHeight; // Collapsed mode
            }
            mWindowManager.updateViewLayout(this, mLayoutParams); // 确保视图更新
        }
    }




    /**
     * Same as setDocked but takes an explicit top y. new Handler() binds to the calling thread's
     * looper, so this must run on a looper thread.
     */
    public void setDockedAt(boolean docked, int targetY) {
        this.enabled = docked;
        if (!enabled) {
            mLayoutParams.x = 0;
            mLayoutParams.y = targetY;
            mWindowManager.updateViewLayout(this, mLayoutParams); // 强制更新视图
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                FloatingView.this.getLocationOnScreen(location);
            }
        }, 50);
    }



    public void refreshNightMode() {
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if(readSettingInfo != null && readSettingInfo.isNight()) {
            nightMask.setVisibility(VISIBLE);
        } else {
            nightMask.setVisibility(GONE);
        }
    }


    //加载图标
    public void loadBook(int bookId) {

        if(book != null){
            BiReporter.reportTtsButton(context, book.getBookId(), book.getBookType(), 13, "show","", book.getSource());
            setVisibility(VISIBLE);
                    BiLogManager.getInstance().saveEvent("12-24-1","show",new HashMap<>());

        }else {
            if (bookId == 0){
                try {
                    AppPrefs.saveTtsShowFloatView(false);
                    Intent mIntent = new Intent(context, SpeechService.class);
                    context.stopService(mIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                book = BookShelfManager.getInstance().getBookItemById(bookId);
            }

        }

    }



    /**
     * isStarted distinguishes the first start from a resume after pauseRotation.
     */
    void resumeRotation() {
        if (rotateAnimator != null) {
            if (!rotateAnimator.isStarted()) {
                rotateAnimator.start();
            } else {
                rotateAnimator.resume();
            }
        }
    }

    void pauseRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }


    /**
     * Called on every drag and snap frame, so both coordinates are written to prefs continuously;
     * failures are printed and ignored.
     */
    public void updateWindowPosition() {
        try {
            mWindowManager.updateViewLayout(this, mLayoutParams);
            AppPrefs.saveFloatBallXPosition(mLayoutParams.x);
            AppPrefs.saveFloatY(mLayoutParams.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(book == null){
            return;
        }
        switch (v.getId()){
            case R.id.iv_book_cover://打开听书页
                try {
                    if (book != null) {

                        TtsConfigBean ttsConfigBean = AppPrefs.getTtsConfig();
                        SpeechActivity.start(context, book.getBookId(), book.getListenChapterIndex(), book.getBookName(), "FloatingView", ttsConfigBean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.iv_play_button://点击播放或暂停
                BiReporter.reportTtsButton(context, book.getBookId(), book.getBookType(), 13, "click","", book.getSource());
                if(!AppUtils.isAdEnabled(context)){
                    try {
                        if (book != null) {
                            TtsConfigBean ttsConfigBean = AppPrefs.getTtsConfig();
                            SpeechActivity.start(context, book.getBookId(), book.getListenChapterIndex(), book.getBookName(), "FloatingView", ttsConfigBean);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }

                // Engine readiness decides between toggling playback and resetting to the stopped
                // state.
                boolean ttsReady = TtsEngine.getInstance().getReady();

                if(ttsReady){
                    // Only the exact value "iflyPlaying" counts as playing; any other state,
                    // including "iflyStop", takes the resume branch.
                    if(EvveZaApplication.playState.equals("iflyPlaying")){
                        BiLogManager.getInstance().saveEvent("12-24-4","click",new HashMap<>());
                        SpeechSynthesizer.getInstance().pause();
                        EvveZaApplication.playState  = "iflyPause";
                        playButton.setImageResource(R.drawable.speech_play);
                        pauseRotation();
                        // This post differs from the one in the resume branch only in its second
                        // argument: false here, true there.
                        EventBus.getDefault().post(new PlayStateEvent(true,false,book.getBookId()));
                        BiLogManager.getInstance().saveEvent("12-24-3","show",new HashMap<>());
                    }else {
                        BiLogManager.getInstance().saveEvent("12-24-3","click",new HashMap<>());
                        try {
                            SpeechSynthesizer.getInstance().resume();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        EvveZaApplication.playState = "iflyPlaying";
                        playButton.setImageResource(R.drawable.speech_pause);
                        resumeRotation();
                        EventBus.getDefault().post(new PlayStateEvent(true,true,book.getBookId()));
                        BiLogManager.getInstance().saveEvent("12-24-4","show",new HashMap<>());
                    }
                }else {
                    if(!NetworkUtils.isConnected()){
                        Toast.makeText(context,"加载失败，请检查网络！",Toast.LENGTH_SHORT).show();
                    }
                    // Without a ready engine, the state is forced to stopped and the UI to its
                    // idle look, whether or not the network is up.
                    EvveZaApplication.playState = "iflyStop";
                    playButton.setImageResource(R.drawable.speech_play);
                    pauseRotation();

                BiLogManager.getInstance().saveEvent("12-24-3","show",new HashMap<>());
                }

                break;
            case R.id.iv_close_button://关闭图标
                BiLogManager.getInstance().saveEvent("12-24-2","click",new HashMap<>());
                BiReporter.reportTtsButton(context, book.getBookId(), book.getBookType(), 13, "close","", book.getSource());
                SpeechSynthesizer.getInstance().release();
                this.setVisibility(GONE);
                EvveZaApplication.playState  = "iflyStop";
                //结束service
                Intent mIntent = new Intent(context, SpeechService.class);
                context.stopService(mIntent);
                AppPrefs.saveTtsShowFloatView(false);
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // 取消吸边动画
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        return moved;

    }

    /**
     * Ignores ids of 0 or below. A lookup miss hides the view and marks playback stopped. On a
     * hit, it loads the cover with a 10% thumbnail and placeholder. It then aligns the
     * synthesizer, icon and rotation with the shared playState: "iflyPlaying" resumes, anything
     * else pauses.
     */
    public void setData(int book_id) {
        if(book_id<=0){
            return;
        }

        try {
            book = BookShelfManager.getInstance().getBookItemById(book_id);
            if(book==null){
                //直接退出
                hide();
                EvveZaApplication.playState  = "iflyStop";
                return;
            }
            //加载封面
            Glide.with(context)
                    .load(book.getBookCover()).thumbnail(0.1f)
                    .placeholder(R.drawable.default_cover)

                    .into(coverView);
            if(EvveZaApplication.playState.equals("iflyPlaying")){
                try {
                    SpeechSynthesizer.getInstance().resume();
                }catch (Exception e){
                    e.printStackTrace();
                }
                playButton.setImageResource(R.drawable.speech_pause);
                resumeRotation();
            }else {
                SpeechSynthesizer.getInstance().pause();
                playButton.setImageResource(R.drawable.speech_play);
                pauseRotation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. The layout must be inflated before any findViewById, and startRotation
     * needs coverView. Screen size and dp-derived offsets are read once, so later size or
     * orientation changes are not picked up.
     */
    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.floating_view, this);
        initLayoutParams(this.context);
        nightMask = findViewById(R.id.dialog_mask);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        expandedHeight = (int) ScreenUtils.dpToPx(this.context, 400);
        collapsedHeight = (int) ScreenUtils.dpToPx(this.context, 300);
        bottomOffset = (int) ScreenUtils.dpToPx(this.context, 180);
        ScreenUtils.dpToPx(this.context, 270);
        edgeMargin = (int) ScreenUtils.dpToPx(this.context, 8);
        touchSlop = 10;
        coverView = findViewById(R.id.iv_book_cover);
        playButton = findViewById(R.id.iv_play_button);
        coverView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.iv_close_button).setOnClickListener(this);
        startRotation(coverView);
    }
}
