/*
 * A draggable floating image that tells a tap from a drag and, on a tap, queues an exit
 * confirmation dialog. ACTION_DOWN stores the press point and clears the drag flag. ACTION_MOVE
 * makes the gesture a drag once it passes the touch slop, then repositions the view within screen
 * margins. ACTION_UP opens the dialog only if no drag happened. With a WebViewActivity host, the
 * tap and the dialog's buttons also show or hide that activity's banner layouts.
 */
package com.evveza.adreader.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.view.dlg.SimpleTipDialog;
import com.evveza.adreader.view.dlg.queue.DialogQueue;

public class GameExitView extends AppCompatImageView {
    // 按下时刻的坐标
    private int downX = 0;
    /**
     * Press point in view-local pixels, set on ACTION_DOWN; since the view follows the finger,
     * moveView subtracts it from each move event to get the drag distance.
     */
    private int downY = 0;

    /**
     * 是否拖拽中，true 在拖拽，false 可能是移动，也可能是点击
     */
    private boolean isDragging = false;

    // 屏幕像素限制
    private float minX = 0;
    /**
     * Drag limits: a 10dp margin on every side, with maxX and maxY set to the display size minus
     * that margin, computed only in the two-argument constructor.
     */
    private float minY = 0;
    private float maxX;
    private float maxY;

    // 对话框样式，游戏链接可点击，游戏跳转链接，游戏名字
    private int dialogStyle = 0;
    /**
     * When true, confirming the exit dialog first opens gameUrl, or a default game-center address
     * if gameUrl is null or empty.
     */
    public boolean jumpEnabled = false;
    public String gameUrl = "";
    public String gameName = "";

    /**
     * Unwraps ContextWrapper layers until an Activity turns up, so a view built with a wrapped
     * context still finds its host; returns null if there is none.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof android.app.Activity) {
                return (android.app.Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public GameExitView(Context context) {
        this(context, null);
    }

    /**
     * Example: if 10dp converts to 30px on a 1080px-wide display, minX is 30 and maxX is 1050.
     */
    public GameExitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        minX = AppHelper.dpToPxCompat(context, 10);
        minY = AppHelper.dpToPxCompat(context, 10);

        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        maxX = displayMetrics.widthPixels - minX;
        maxY = displayMetrics.heightPixels - minY;
    }

    public GameExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 浮窗拖动
     *
     * @param event 移动事件
     */
    public void moveView(MotionEvent event) {
        float moveX = event.getX() - downX;
        float moveY = event.getY() - downY;
        float x = getX();
        float y = getY();
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        // With maxX 1050, width 100, x 900 and moveX 80, the right edge would reach 1080, so X is
        // pinned at 950; the left test uses <=, so landing exactly on minX also snaps there.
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

    /**
     * Always returns true so the view keeps getting the rest of a gesture; the locals shadow downX
     * and downY, and only ACTION_DOWN copies them into the fields.
     */
    public boolean handleTouch(MotionEvent event) {
        int downX = (int) event.getX();
        int downY = (int) event.getY();

        // getAction is compared unmasked, so pointer-down and pointer-up events of extra fingers
        // match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: // 手指抬起
                // 只有不是拖拽时，才当作点击处理，弹出退出确认框
                if (!this.isDragging) {
                    Activity currentActivity = findActivity();
                    if (currentActivity instanceof WebViewActivity) {
                        ((WebViewActivity)currentActivity).runOnUiThread(() -> {
                            // Touch events arrive on the UI thread, so this block runs at once,
                            // before the dialog is queued; exceptions are printed and ignored.
                            try {
                                //显示竖屏底部的广告横幅
                                WebViewActivity webViewActivity = (WebViewActivity) currentActivity;

                                // All four banner layouts must exist; only the portrait bottom one
                                // is shown at tap time.
                                if (webViewActivity.gameBannerPortraitTopLayout != null && webViewActivity.gameBannerPortraitBottomLayout != null && webViewActivity.gameBannerLandscapeTopLayout != null && webViewActivity.gameBannerLandscapeBottomLayout != null) {
                                    webViewActivity.showGameBannerAd(webViewActivity.gameBannerPortraitBottomLayout, "");
                                    webViewActivity.gameBannerPortraitBottomLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    if (currentActivity != null) {
                        // DialogQueue needs the support fragment manager to show the dialog.
                        FragmentManager fragmentManager = ((FragmentActivity) currentActivity).getSupportFragmentManager();
                        DialogQueue.getInstance().showExitRead(fragmentManager, "是否要退出游戏？", "再想想", "残忍退出", dialogStyle, new SimpleTipDialog.SimpleTipDialogListener() {
                            @Override
                            public void onViewCreate() {

                            }

                            @Override
                            public void onCancel() {
                                // Cancelling hides all four banners, undoing the display made at
                                // tap time.
                                Activity activity = currentActivity;
                                if (activity instanceof WebViewActivity) {
                                    try {
                                        activity.runOnUiThread(() -> {
                                            WebViewActivity web = (WebViewActivity) activity;
                                            if (web.gameBannerPortraitTopLayout != null && web.gameBannerPortraitBottomLayout != null && web.gameBannerLandscapeTopLayout != null && web.gameBannerLandscapeBottomLayout != null) {
                                                web.gameBannerPortraitTopLayout.setVisibility(View.GONE);
                                                web.gameBannerPortraitBottomLayout.setVisibility(View.GONE);
                                                web.gameBannerLandscapeTopLayout.setVisibility(View.GONE);
                                                web.gameBannerLandscapeBottomLayout.setVisibility(View.GONE);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onConfirm() {
                                // TextUtils.isEmpty treats null and empty alike; both fall back to
                                // the default address.
                                if (jumpEnabled) {
                                    if (TextUtils.isEmpty(gameUrl)) {
                                        WebViewActivity.show(currentActivity, "http://resource.gamecenter.example/", "gameCenter", "");
                                    } else {
                                        WebViewActivity.show(currentActivity, gameUrl, gameName, "");
                                    }
                                }

                                // Runs whether or not a game page was opened, so any new page is
                                // launched before this activity finishes.
                                Activity activity = currentActivity;
                                if (activity instanceof WebViewActivity) {
                                    ((WebViewActivity) activity).goBack();
                                    activity.finish();
                                }
                            }
                        });
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN: // 手指落下
                this.downX = downX;
                this.downY = downY;

                // 按下位置
                int downViewX = (int) this.getX();
                // 设为不可拖拽
                this.isDragging = false;

                break;
            case MotionEvent.ACTION_MOVE: // 移动
                // Example: with a 24px slop, a 30px horizontal move sets isDragging, which then
                // stays true until the next ACTION_DOWN, so a drag back to the start is still not
                // a tap.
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

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    /**
     * Base View handling still runs, but its result is replaced by handleTouch's constant true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return handleTouch(event);
    }
}
