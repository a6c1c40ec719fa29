/*
 * Draws a round coin badge with a circular progress ring and drives a separate floating prompt
 * label for the reader screen. setCoinType picks the coin bitmap and ring colours, and
 * setCoinsPrompt hands in the prompt TextView. Both must run before the view is drawn or
 * activated, since onDraw and the prompt code use them without null checks. notifyStart marks the
 * view active; updateProgress then moves the ring and floats a "+n" label for bound users, while
 * hideWithDelay deactivates the view and hides it after three seconds. Tapping the badge or the
 * prompt opens a welfare page for bound users and a login page otherwise.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.ScreenUtils;

import app.core.base.data.manager.CloudyShelfStore;
import app.core.base.util.DimenConsts;
import app.core.base.util.DisplayUtils;
import app.core.base.util.Logger;

public class FloatCoinView extends View {
    public Paint paint = new Paint();
    public Bitmap coinBitmap;
    public int strokeColor = 0xFFD5D5D5, progressColor = 0xFFB4B4B4;
    public int fillColor;
    /**
     * The dp value is truncated to whole pixels before being stored as a float. getContext() works
     * in this initialiser because it runs after the View super constructor.
     */
    public float strokeWidth = (int) ScreenUtils.dpToPx(getContext(), 3.4f);

    public int promptTop = DimenConsts.topOffset;

    /**
     * setProgress keeps progress within 0..maxProgress. progressStyle 0 draws a ring arc, 1 a
     * filled wedge, and any other value no progress.
     */
    public int progress;
    public int maxProgress = 100;
    public int progressStyle = 0;

    public RectF mArcRectF = new RectF();
    public TextView promptView;
    public int promptColor;
    /**
     * isUserBind chooses welfare or login on click and gates progress updates. isActive is the
     * flag that hideWithDelay and switchCoinsPrompt check.
     */
    public boolean isUserBind;
    public boolean isActive;


    public FloatCoinView(Context context) {
        this(context, null);
    }


    public FloatCoinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatCoinView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        // For a bound user, records the welfare click, clears the application-wide flag and opens
        // the welfare page for a result with request code 23. Otherwise it opens the login page.
        // The context must be an Activity; a failed cast or launch is caught and printed.
        this.setOnClickListener(v -> {
            try {
                if (isUserBind) {
                    CloudyShelfStore.onWelfareClick(getContext());
                    EvveZaApplication.mIsShowWelfareInfo = false;
                    WebViewActivity.showForResult((Activity) getContext(), "https://welfare.books.example/benefit?YYFullScreen=1", "benefit", "", 23);
                } else {
                    WebViewActivity.show((Activity) getContext(), "https://user.books.example/h5/ucenter/login?YYFullScreen=1", "login", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The binding state is read once here; setIsUserBind refreshes it later.
        isUserBind = CloudyShelfStore.isUserBind(getContext());
        isActive = false;
        Logger.log("FloatCoin", "FloatCoinView: mIsUserBind=" + isUserBind);
    }

    @Override
    public void bringToFront() {
        super.bringToFront();

        // Keeps the prompt above the badge as well, so promptView must already be set.
        promptView.bringToFront();
    }

    public boolean isUserBound() {
        return isUserBind;
    }

    /**
     * 设置进度条最大进度
     *
     * @param max maxMax
     */
    public synchronized void setMaxProgress(int max) {
        // 0 is accepted and a negative value throws. The current progress is not re-clamped to a
        // lower max until the next setProgress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        } else {

            maxProgress = max;
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public void hideWithDelay() {
        // Clearing isActive first means a notifyStart within the 3-second delay keeps the view
        // shown, because the delayed task hides it only if it is still inactive.
        isActive = false;

        postDelayed(() -> {
            try {
                if (!isActive) {
                    setVisibility(GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000);
    }

    public void updateProgress(int progress, int diff) {
        // Ignored for users who are not bound and while inactive, so neither the prompt nor the
        // ring changes then.
        if (!isUserBind || !isActive) {
            return;
        }

        // Only a positive gain shows the floating label; diff 5 shows "+5". Progress is still
        // applied when diff is 0 or negative.
        if (diff > 0) {
            showAnimatedPrompt("+" + diff);
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        setProgress(progress);
    }

    /**
     * Activates and shows the view, restarts the ring at 0, and shows or hides the prompt for the
     * current binding state.
     */
    public void notifyStart() {
        isActive = true;

        Logger.log("FloatCoin", "notifyStart: start: getVisibility()=" + getVisibility());
        if (getVisibility() != VISIBLE) {
            Logger.log("FloatCoin", "notifyStart: setVisibility.visible");
            setVisibility(VISIBLE);
        }
        Logger.log("FloatCoin", "notifyStart: middle");
        setProgress(0);

        Logger.log("FloatCoin", "notifyStart: before switchCoinsPrompt");
        switchCoinsPrompt();


    }

    public int coinType;

    /**
     * @param type   coin type
     * @param color1 background color
     * @param color2 prompt text color
     */
    public void setCoinType(int type, int color1, int color2) {
        try {
            coinType = type;
            promptColor = color2;
            fillColor = color1;
            // Type 2 overrides the caller's fill colour with its own.
            if (coinType == 2) {
                fillColor = 0xFFF6E3B4;
            }

            int resId = getCoinDrawableRes(coinType);
            // The previous bitmap is recycled before the next is decoded, so repeated calls do not
            // hold old bitmaps. RGB_565 stores no alpha and uses two bytes per pixel.
            if (coinBitmap != null) {
                coinBitmap.recycle();
                coinBitmap = null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            coinBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId, options);
            ColorScheme colorScheme = getColorScheme(coinType);
            strokeColor = colorScheme.primaryColor;
            progressColor = colorScheme.secondaryColor;

            // Re-applies the same progress only to request a redraw with the new bitmap and
            // colours.
            setProgress(progress);

            Logger.log("FloatCoin", "setColor: before switchCoinsPrompt");
            switchCoinsPrompt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ColorScheme {
        public int primaryColor;
        public int secondaryColor;
    }

    /**
     * Returns a new scheme on each call. Types 1–6 each set a stroke and a progress colour; any
     * other type leaves both at 0, which is fully transparent.
     */
    public final ColorScheme getColorScheme(int coinType) {
        ColorScheme scheme = new ColorScheme();

        if (coinType == 1) {
            scheme.primaryColor = 0xFFA0C6AC;
            scheme.secondaryColor = 0xFF7BA488;
        } else if (coinType == 2) {
            scheme.primaryColor = 0xFFE3CB89;
            scheme.secondaryColor = 0xFFD5B55D;
        } else if (coinType == 3) {
            scheme.primaryColor = 0xFFDCDCDC;
            scheme.secondaryColor = 0xFFC9C9C9;
        } else if (coinType == 4) {
            scheme.primaryColor = 0xFFDFC0C5;
            scheme.secondaryColor = 0xFFCEA1A9;
        } else if (coinType == 5) {
            scheme.primaryColor = 0xFF56504B;
            scheme.secondaryColor = 0xFF5C5C5C;
        } else if (coinType == 6) {
            scheme.primaryColor = 0xFF484848;
            scheme.secondaryColor = 0xFF5F5F5F;
        }


        return scheme;
    }

    public final int getCoinDrawableRes(int coinType) {
        if (coinType == 1) {
            return R.drawable.icon_cash_red;
        }
        else if (coinType == 2) {
            return R.drawable.icon_cash_yellow;
        }
        else if (coinType == 3) {
            return R.drawable.icon_cash_orange;
        }
        else if (coinType == 4) {
            return R.drawable.icon_cash_yellow_alt;
        }
        else if (coinType == 5) {
            return R.drawable.icon_cash_black;
        }
        else if (coinType == 6) {
            return R.drawable.icon_cash_gold_dark;
        }

        // Types outside 1–6 fall back to the same drawable as type 3.
        return R.drawable.icon_cash_orange;
    }

    /**
     * 显示金币提示
     *
     */
    public void showCoinsPrompt(String text) {
        // The prompt is styled at 11sp, in promptColor, at half opacity.
        promptView.setText(text);
        promptView.setTextSize(11);
        promptView.setTextColor(promptColor);
        promptView.setAlpha(.5f);

        // Places the prompt against the right screen edge. Its width estimate is the text measured
        // at 11sp plus 49dp, and it sits 12dp below promptTop. For example, text 20px wide at
        // density 2 gives 20 + 98 = 118px, so on a 1080px screen startX is 962.
        paint.setTextSize(DisplayUtils.spToPx(getContext(), 11));
        int textWidth = (int) (paint.measureText(text) + ScreenUtils.dpToPx(getContext(), 11 + 38));

        int lineHeight = (int) ScreenUtils.dpToPx(getContext(), 12);

        float startY = promptTop + lineHeight;
        float startX = ScreenUtils.getRealScreenWidth(getContext()) - textWidth;

        promptView.setX(startX);
        promptView.setY(startY);
        promptView.setVisibility(VISIBLE);
        promptView.bringToFront();

        Logger.log("FloatCoin", "showCoinsPrompt: text=" + text);
        Logger.log("FloatCoin", "showCoinsPrompt: mPaint.measureText(text)=" + paint.measureText(text));
        Logger.log("FloatCoin", "showCoinsPrompt: mCoinsPrompt.getWidth=" + promptView.getWidth());
        Logger.log("FloatCoin", "showCoinsPrompt: ScreenUtils.dpToPx(getContext(), 20)=" + ScreenUtils.dpToPx(getContext(), 20));


        Logger.log("FloatCoin", "showCoinsPrompt: getX()=" + getX());
        Logger.log("FloatCoin", "showCoinsPrompt: getY()=" + getY());
        Logger.log("FloatCoin", "showCoinsPrompt: mCoinsPrompt.getHeight()=" + promptView.getHeight());
        Logger.log("FloatCoin", "showCoinsPrompt: startX=" + startX);
        Logger.log("FloatCoin", "showCoinsPrompt: startY=" + startY);

    }

    public void showAnimatedPrompt(String text) {
        showCoinsPrompt(text);

        // Fades from opaque to transparent while moving up over 3 seconds; the prompt is hidden
        // when the fade ends.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(3000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(3000);
        animationSet.addAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promptView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The upward travel is the badge's centre y minus half the prompt height. For example,
        // getY 200, height 120 and prompt height 40 give 200 + 60 - 20 = 240px.
        float totalY = this.getY() + this.getHeight() / 2f - promptView.getHeight() / 2f;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -totalY);
        translateAnimation.setDuration(3000);
        animationSet.addAnimation(translateAnimation);

        promptView.startAnimation(animationSet);
    }

    /**
     * When inactive, the prompt is hidden. When active and not bound, the login prompt shows after
     * 100ms. When active and bound, the prompt is hidden.
     */
    public final void switchCoinsPrompt() {
        if (!isActive) {
            if (promptView.getVisibility() == VISIBLE) {
                promptView.setVisibility(GONE);
            }
            return;
        }

        if (!isUserBind) {
            postDelayed(() -> showCoinsPrompt("登录赚钱"), 100);
        } else {
            if (promptView.getVisibility() == VISIBLE) promptView.setVisibility(GONE);
        }
    }


    /**
     * 设置当前进度，不能小于0
     *
     * @param progress process
     */
    synchronized private void setProgress(int progress) {
        // A negative value throws, and values above maxProgress are clamped, so 130 with max 100
        // stores 100. postInvalidate lets callers on other threads request the redraw.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        Logger.log("FloatCoin", "setProgress: progress=" + progress);
        this.progress = progress;

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width is used for both centre coordinates, so the badge is drawn as if it were
        // square. For example, width 120 and stroke 10 give radius 60, inner radius 55 and an arc
        // box from 5 to 115.
        int radius = getWidth() / 2;
        int centerX = getWidth() / 2, centerY = centerX;
        int innerCircleRadius = (int) (radius - strokeWidth / 2);
        mArcRectF.left = mArcRectF.top = centerX - innerCircleRadius;
        mArcRectF.right = mArcRectF.bottom = centerX + innerCircleRadius;


        // 画背景
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A full 360° pie in fillColor forms the background disc under the ring and bitmap.
        canvas.drawArc(mArcRectF, 0, 360, true, paint);

        // 外圆
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, innerCircleRadius, paint);

        //接着画图片
        canvas.drawBitmap(coinBitmap, centerX - (coinBitmap.getWidth() / 2f), centerY - (coinBitmap.getHeight() / 2f), null);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        switch (progressStyle) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // The arc starts at the top (-90°) and sweeps clockwise in proportion; progress 25
                // of 100 sweeps 90°.
                canvas.drawArc(mArcRectF, -90, progress * 360f / maxProgress, false, paint);
                break;
            // 填充样式
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // In the filled style a zero-progress wedge is skipped.
                if (progress != 0)
                    canvas.drawArc(mArcRectF, -90, progress * 360f / maxProgress, true, paint);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the prompt the same welfare/login click behaviour as the badge, passing a different
     * page title.
     */
    public void setCoinsPrompt(TextView textView) {
        promptView = textView;
        promptView.setOnClickListener(v -> {
            try {
                if (isUserBind) {
                    CloudyShelfStore.onWelfareClick(getContext());
                    EvveZaApplication.mIsShowWelfareInfo = false;
                    WebViewActivity.showForResult((Activity) getContext(), "https://welfare.books.example/benefit?YYFullScreen=1", "unknown", "", 23);
                } else {
                    WebViewActivity.show((Activity) getContext(), "https://user.books.example/h5/ucenter/login?YYFullScreen=1", "login", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 设置登录状态->非登录状态的话，显示其它数据
     *
     * @param userBind isBind
     */
    public void setIsUserBind(boolean userBind) {
        // Redraws and refreshes the prompt for the new binding state; progress itself is
        // unchanged.
        isUserBind = userBind;

        setProgress(progress);

        switchCoinsPrompt();
    }
}
