/*
 * A reward tip banner with two modes. One is a normal text row (tipType 0, or the value given to
 * showTip); the other is a button row (tipType 3) whose text depends on an hour count. updateTip
 * picks the mode from a stored record, then restarts a shake of the title and a delayed pop-in of
 * the ad icon, played only when a shared counter is exactly 1. setNightMode and setColor swap
 * masks, drawables and text colour to match the reading theme. Child views are looked up only in
 * the attribute-set constructor.
 */
package com.evveza.adreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.read.FaultTolerantBean;
import com.evveza.adreader.util.cache.Counter;

public class RewardTipView extends FrameLayout {
    private int tipType = 0;
    private TextView tipText;
    private View maskView;
    private ImageView tipIcon;
    private ImageView adTipIcon;
    private ViewGroup normalLayout;
    private ViewGroup normalTitleLayout;
    /**
     * The pending pop-in of the ad icon, kept so it can be removed before reposting or on cancel.
     */
    private Runnable showIconTask;

    private ConstraintLayout buttonLayout;
    private ImageView buttonBg;
    private ImageView reAdIcon;
    private TextView rewardButtonText;
    private View maskButton;

    private void playTipAnimation() {
        // Plays only when the shared counter equals 1 and the normal row is not gone.
        boolean justFirst = Counter.getInstance().count == 1;
        if (justFirst && normalLayout.getVisibility() != View.GONE) {
            AnimationSet animationSet = new AnimationSet(true);
            // Moves the title 10 px left and back, reversing with 3 repeats.
            Animation translateAnimation = new TranslateAnimation(0, -10, 0, 0);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(3);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(1 * 120);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setFillAfter(true);
            normalTitleLayout.startAnimation(animationSet);

            adTipIcon.setVisibility(GONE);
            // Removing the old task first keeps a single pop-in pending when restarts come
            // quickly.
            removeCallbacks(showIconTask);
            showIconTask = () -> {
                // Grows from zero to full size, pivoting on the icon's bottom-left corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
                AnimationSet s = new AnimationSet(true);
                s.addAnimation(scaleAnimation);
                s.setDuration(120);
                s.setInterpolator(new AccelerateInterpolator());
                s.setFillAfter(true);
                adTipIcon.startAnimation(s);
                adTipIcon.setVisibility(VISIBLE);
            };
            // The icon pops in 120 ms after the shake starts.
            postDelayed(showIconTask, 120);

        }
    }

    public void setNightMode (boolean statusLight) {
        if (statusLight){
            // The masks are shown only in night mode, with the night icon background.
            maskView.setVisibility(VISIBLE);
            maskButton.setVisibility(VISIBLE);
            adTipIcon.setBackgroundResource(R.drawable.ad_reward_tip_night);
        } else {
            maskView.setVisibility(GONE);
            maskButton.setVisibility(GONE);
            adTipIcon.setBackgroundResource(R.drawable.ad_reward_tip);
        }
    }

    Runnable playAnimationTask = () -> playTipAnimation();

    public RewardTipView(@NonNull Context context) {
        super(context);
    }

    public RewardTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.reward_tip_view_layout, this);
        normalLayout = findViewById(R.id.cl_normal);
        normalTitleLayout = findViewById(R.id.cl_normal_title);
        tipText = findViewById(R.id.reward_tip_view_text);
        maskView = findViewById(R.id.reward_tip_mask);
        tipIcon = findViewById(R.id.reward_tip_icon);
        adTipIcon = findViewById(R.id.ad_reward_tip_icon);
        buttonLayout = findViewById(R.id.cl_button);
        buttonBg = findViewById(R.id.iv_button_bg);
        reAdIcon = findViewById(R.id.iv_re_ad);
        rewardButtonText = findViewById(R.id.tv_reward_tip);
        maskButton = findViewById(R.id.reward_tip_mask_button);
    }

    public void restartAnimation() {
        // Does nothing unless the view and its ancestors are visible.
        if (!isShown()) {
            return;
        }
        cancelAnimation();
        playTipAnimation();
    }

    /**
     * 配置数据 显示
     */
    public void showTip(String tip, int tipType) {
        // A null tip leaves the banner unchanged.
        if (tip == null) {
            return;
        }
        normalLayout.setVisibility(VISIBLE);
        buttonLayout.setVisibility(GONE);
        tipIcon.setVisibility(GONE);
        this.tipType = tipType;
        tipText.setText(tip);
    }

    public int getTipType() {
        return tipType;
    }

    @SuppressLint("SetTextI18n")
    public void updateTip(int adFreeTimeMinutes, int leftTimesInt) {
        String adFreeText;
        // A stored record switches to button mode. A freeTime of 0 returns without any change or
        // animation, a positive value gives the hours text, and a negative one gives the all-day
        // text.
        FaultTolerantBean bean = AppPrefs.getShowableFaultTolerantRecord();
        if (bean != null) {
            int hour = bean.freeTime;
            if (hour == 0) return;
            normalLayout.setVisibility(GONE);
            buttonLayout.setVisibility(VISIBLE);
            tipType = 3;
            if (hour > 0) {
                adFreeText = "看视频免" + hour + "小时广告";
            } else {
                adFreeText = "看视频今日免广告";
            }
            rewardButtonText.setText(adFreeText);
        } else {
            normalLayout.setVisibility(VISIBLE);
            buttonLayout.setVisibility(GONE);
            tipType = 0;
            tipIcon.setVisibility(VISIBLE);
            String leftTimeText = "剩余" + leftTimesInt + "次";
            adFreeText = "看视频免" + adFreeTimeMinutes + "分钟广告（" + leftTimeText + "）";
            // Example: 30 minutes with 2 left includes a remaining-count suffix of 2; 0 or fewer
            // left drops the suffix.
            if (leftTimesInt <= 0) {
                adFreeText = "看视频免" + adFreeTimeMinutes + "分钟广告";
            }
            tipText.setText(adFreeText);
        }
        restartAnimation();
    }

    public void cancelAnimation() {
        try {
            // The icon clearing is posted, while the task removals below take effect at once, so a
            // queued pop-in cannot show the icon again.
            post(() -> {
                try {
                    adTipIcon.clearAnimation();
                    adTipIcon.setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            removeCallbacks(playAnimationTask);
            removeCallbacks(showIconTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipText.clearAnimation();
    }

    public void setColor(int color) {
        // Matches exact ARGB ints for known reading backgrounds; any other value leaves the
        // current drawables and text colour as they are.
        if (color == -3216685) {//绿色
            buttonBg.setBackgroundResource(R.drawable.reward_button_green);
            reAdIcon.setBackgroundResource(R.drawable.re_ad_green);
            rewardButtonText.setTextColor(Color.parseColor("#499F63"));
        } else if (color == -2899292) {//黄色
            buttonBg.setBackgroundResource(R.drawable.reward_button_yellow);
            reAdIcon.setBackgroundResource(R.drawable.re_ad_red);
            rewardButtonText.setTextColor(Color.parseColor("#F92F2F"));
        } else if (color == -657931) {//白色
            buttonBg.setBackgroundResource(R.drawable.reward_button_white);
            reAdIcon.setBackgroundResource(R.drawable.re_ad_red);
            rewardButtonText.setTextColor(Color.parseColor("#F92F2F"));
        } else if (color == -728601) {//粉色
            buttonBg.setBackgroundResource(R.drawable.reward_button_pink);
            reAdIcon.setBackgroundResource(R.drawable.re_ad_red);
            rewardButtonText.setTextColor(Color.parseColor("#F92F2F"));
        } else if (color == -13028303) {//夜间
            buttonBg.setBackgroundResource(R.drawable.reward_button_gray);
            reAdIcon.setBackgroundResource(R.drawable.re_ad_gray);
            rewardButtonText.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @SuppressLint("SetTextI18n")
    public void setRewardButtonText(int hour) {
        // Same button-mode switch as updateTip's record branch, but using the given hour count and
        // without animating.
        if (hour == 0) return;
        normalLayout.setVisibility(GONE);
        buttonLayout.setVisibility(VISIBLE);
        tipType = 3;
        String text;
        if (hour > 0) {
            text = "看视频免" + hour + "小时广告";
        } else {
            text = "看视频今日免广告";
        }
        rewardButtonText.setText(text);
    }
}
