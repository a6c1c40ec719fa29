/*
 * Renders a splash ad with a logo, either a video media view or a blurred backdrop behind an
 * image, a call-to-action button and a skip label that counts down once per second. The countdown
 * runs on a main-looper Handler. updateCountdown reports the current value to the SplashListener,
 * relabels the skip view and posts message 1 a second later. The handler then decrements and
 * repeats, and at zero calls close. Pause and resume events from a LifecycleOwner context hold the
 * countdown without losing steps. When the listener reports interaction type 2, an upward swipe is
 * reported as onSlideUp instead of passing on as a touch.
 */
package com.evveza.thirdparty.api.response.view.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import core.ads.app.AdSdk;
import core.ads.lib.api.media.config.NetworkMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.evveza.ad.R;
import com.evveza.common.glide.GlideBlurTransformation;
import com.evveza.common.glide.YYImageUtil;
import com.evveza.common.util.Util;
import com.evveza.thirdparty.api.media.ApiMediaView;
import com.evveza.thirdparty.api.response.view.base.BaseApiRenderView;

import java.util.List;

public class ApiSplashView extends BaseApiRenderView implements LifecycleObserver {

    private static final String TAG = "ApiSplashView";

    public interface SplashListener {
        void onSlideUp(Activity activity, float x, float y);
        int getInteractionType();
        float getShakeDistance();
        void startShake();
        void onCountdownTick(int seconds);
        void onAdClose();
        void onSkip();
    }

    /**
     * Starting value in seconds. The listener and label see 5, 4, 3, 2, 1, 0, and the step after 0
     * closes the ad, about six seconds after bindViews.
     */
    public int countdown = 5;
    /**
     * Set and cleared only by the lifecycle callbacks below; read by the handler on every step.
     */
    public boolean paused;
    public SplashListener stateListener;
    public Handler timerHandler;
    /**
     * Y of the last ACTION_DOWN, kept until the matching ACTION_UP measures the swipe.
     */
    public float touchDownY;
    public float touchUpY;
    public final int viewType;
    public TextView closeView;

    /**
     * Static entry point the handler uses to run the next countdown report on the given view.
     */
    public static void tick(ApiSplashView apiSplashView) {
        apiSplashView.updateCountdown();
    }

    public ApiSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        viewType = 1;
        paused = false;
        // Created in the constructor so the handler exists before bindViews posts the first step
        // and before cancelTimer can be called.
        initTimerHandler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.api_splash_view_mix;
    }

    @SuppressLint("HandlerLeak")
    private void initTimerHandler() {
        // Bound to the main looper so handleMessage runs on the UI thread and may update views
        // directly.
        timerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // message 1 is one countdown step; a paused countdown waits and checks again later
                if (msg.what == 1) {
                    ApiSplashView view = ApiSplashView.this;
                    int i = view.countdown;
                    // Zero is checked before decrementing, so the value 0 is shown for one full
                    // second before close runs.
                    if (i <= 0) {
                        view.close();
                        return;
                    }
                    // A step that arrives while paused is posted again one second later.
                    if (view.paused) {
                        view.timerHandler.sendEmptyMessageDelayed(1, 1000);
                        return;
                    }
                    // Decremented before tick so the listener and label receive the new value,
                    // e.g. 5 becomes 4.
                    view.countdown = i - 1;
                    ApiSplashView.tick(view);
                }
            }
        };
    }

    /**
     * Each call posts exactly one further step, so the chain goes on until close fires at zero or
     * cancelTimer removes the pending message.
     */
    @SuppressLint("SetTextI18n")
    private void updateCountdown() {
        SplashListener splashListener = stateListener;
        if (splashListener != null) {
            splashListener.onCountdownTick(countdown);
        }
        timerHandler.sendEmptyMessageDelayed(1, 1000);
        if (closeView != null) {
            closeView.setText("跳过 " + countdown);
        }
    }

    /**
     * Returns early when there is no context or the Activity is already destroyed; an exception in
     * that check is only printed and binding continues.
     */
    @Override
    public void bindViews() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (context instanceof Activity){
                Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeView = findViewById(R.id.ad_mix_api_splash_close);
        closeView.setOnClickListener(this::onCloseClick);
        ImageView logoView = findViewById(R.id.ad_mix_api_splash_logo);
        // A logo resource takes precedence over a logo URL, and the logo counts as clickable only
        // when one of them is shown.
        if (reportIdCode11.getLogoResId() != 0) {
            logoView.setBackgroundResource(reportIdCode11.getLogoResId());
            clickViews.add(logoView);
        } else if (!android.text.TextUtils.isEmpty(reportIdCode11.getLogoUrl())) {
            YYImageUtil.loadImage(getContext(), reportIdCode11.getLogoUrl(), logoView);
            clickViews.add(logoView);
        } else {
            logoView.setVisibility(View.GONE);
        }
        // 主图
        if (reportIdCode11.getMaterialType() == 2){
            FrameLayout videoGroup = findViewById(R.id.ad_mix_api_splash_video_group);
            // Wi-Fi state and play mode 0 are passed so the media view is built for the current
            // network.
            NetworkMetrics networkMetrics = new NetworkMetrics.NetworkMetricsBuilder().setWifiConnected(Util.Network.isWifiConnected()).setPlayMode(0).build();
            ApiMediaView mediaView = reportIdCode11.getMediaView(getContext(), networkMetrics);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            // A material wider than tall gets full screen width and a height scaled to keep its
            // aspect. For example, 1280x720 on a 1080 px screen gives 1080x607 after integer
            // division. Other materials fill the group.
            int videoH = reportIdCode11.getMaterialWidth();
            int videoW = reportIdCode11.getMaterialHeight();
            if (videoH > videoW){
                int width = Util.Size.getScreenWidth();
                lp = new FrameLayout.LayoutParams(width, videoW * width / videoH);
            }
            videoGroup.addView(mediaView, lp);
        } else {//图片素材
            ImageView blurView = findViewById(R.id.ad_mix_api_splash_blur);
            ImageView imageView = findViewById(R.id.ad_mix_api_splash_img);
            List<String> urls = reportIdCode11.getImageUrls();
            // Only the first URL is used; a null or empty list leaves both image views unset.
            if (urls != null && urls.size()>0){
                String url = urls.get(0);
                // The same URL is loaded twice: a blurred, high-priority copy into the backdrop
                // and an unmodified copy into the main image.
                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .transform(new GlideBlurTransformation(getContext(), 15, 10));
                Glide.with(blurView).load(url).apply(options).into(blurView);
                Glide.with(imageView).load(url).into(imageView);
            }

        }
        //详情或者跳转
        View detailView = findViewById(R.id.ad_mix_api_splash_detail);
        TextView detailTextView = findViewById(R.id.ad_mix_api_splash_detail_text);
        String text = reportIdCode11.getButtonText();
        // Without button text from the ad, behavior 13 gets a download label and every other
        // behavior gets a view-details label.
        if (TextUtils.isEmpty(text)){
            if (reportIdCode11.getBehavior() == 13){
                text = "立即下载";
            } else {
                text = "查看详情";
            }
        }
        detailTextView.setText(text);
        // The detail button goes into both lists, so it is bound for clicks and as a creative
        // view.
        clickViews.add(detailView);
        creativeViews.add(detailView);
        // Starts the countdown chain; the empty listener set next makes the video group consume
        // clicks on its own area.
        updateCountdown();
        ((FrameLayout)findViewById(R.id.ad_mix_api_splash_video_group)).setOnClickListener(v -> {});
    }
    
    /**
     * Pending steps are removed first so the handler cannot call close a second time after the
     * user skips.
     */
    private void onCloseClick(View v) {
        cancelTimer();
        close();
    }
    
    /**
     * Without a listener this does nothing; with one, onSkip always precedes onAdClose.
     */
    public void close(){
        if (stateListener != null) {
            stateListener.onSkip();
            stateListener.onAdClose();
        }
    }
    

    /**
     * A swipe threshold of one tenth of screen height, e.g. 240 px on a 2400 px screen.
     */
    private float getDistance() {
        return ((float) Util.Size.getScreenHeight()) * 0.1f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String s = "dispatchTouchEvent action: " + event.getAction() + " Y:" + event.getY() + " Distance:" + getDistance();
        if (stateListener != null && stateListener.getInteractionType() == 2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchUpY = event.getY();
                // Upward movement makes down minus up positive. For example, down 1500 and up 1200
                // gives 300 ≥ 240, so the swipe is reported and the event consumed; shorter swipes
                // fall through. The cast requires the context to be an Activity.
                if (touchDownY - touchUpY >= getDistance()) {
                    stateListener.onSlideUp((Activity) getContext(), event.getX(), touchUpY);
                    return true;
                }
            }
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Removes every pending message, which ends the countdown chain; the paused flag is left as it
     * is.
     */
    public void cancelTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * For interaction type 2, swaps the shake icon for an animated upward hint and changes the top
     * text. Otherwise, a shake distance of zero or less hides all three shake views. A positive
     * distance leaves the layout unchanged.
     */
    public void updateShakeHint() {
        if (stateListener == null) return;
        if (stateListener.getInteractionType() == 2) {
            findViewById(R.id.ad_mix_api_splash_shake_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.ad_mix_api_splash_shake_top)).setText(AdSdk.getContext().getResources().getString(R.string.ad_text_splash_open_desc_top_upward));
            ImageView imageView = (ImageView) findViewById(R.id.ad_mix_api_splash_upward_view);
            imageView.setVisibility(View.VISIBLE);
            YYImageUtil.loadResGifImage(getContext(), R.mipmap.yyad_api_upward, imageView, R.mipmap.yyad_api_upward);
            return;
        }
        if (stateListener.getShakeDistance() <= 0.0f) {
            findViewById(R.id.ad_mix_api_splash_shake_view).setVisibility(View.GONE);
            findViewById(R.id.ad_mix_api_splash_shake_top).setVisibility(View.GONE);
            findViewById(R.id.ad_mix_api_splash_shake_bottom).setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Pause only flags the state; the handler keeps reposting the same step every second until
     * resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        this.paused = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        this.paused = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
        if (stateListener != null && stateListener.getShakeDistance() > 0.0f) {
            stateListener.startShake();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().removeObserver(this);
        }
        cancelTimer();
        if (stateListener != null && stateListener.getShakeDistance() > 0.0f) {
            stateListener.onSkip();
        }
    }

    @Override
    public void release() {

    }

    /**
     * The hint is refreshed right away because it depends on values the listener supplies.
     */
    public void setStateListener(SplashListener stateListener) {
        this.stateListener = stateListener;
        updateShakeHint();
    }
}
