/*
 * Shows a splash ad from an ApiNativeAd in an inflated layout, with a skip button counting down
 * from five. setNativeAd binds the logo, the video or first image, and the action text, then
 * starts the countdown. The main-looper handler lowers the count once a second, reports each value
 * to the SplashListener and calls notifyClose after zero. While attached to a LifecycleOwner
 * context, pause and resume events freeze the count without stopping the ticks. Skipping or
 * detaching removes all pending ticks.
 */
package com.evveza.api.response.splash.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.bumptech.glide.Glide;
import com.evveza.ad.R;
import com.evveza.ad.reader.view.ShakeViewWithoutSensor;
import com.evveza.api.media.config.VideoConfig;
import com.evveza.common.util.Util;

import sdk.core.ad.nativead.ApiNativeAd;

import java.util.ArrayList;
import java.util.List;

public class ApiSplashView extends FrameLayout implements LifecycleObserver {
    ApiNativeAd nativeAd;
    SplashListener stateListener;
    TextView closeButton;
    /**
     * bindAd appends the detail container and its text on every call, so binding twice lists them
     * twice.
     */
    List<View> clickList = new ArrayList<>();
    public Handler handler;
    /**
     * Trace: bindAd shows 5 at once, ticks one to five show 4 down to 0, and the sixth tick, about
     * six seconds after binding, closes.
     */
    int countdown = 5;
    final int mode = 1;
    /**
     * Set and cleared by the lifecycle callbacks. It only stops the decrement, so ticks keep being
     * posted while paused.
     */
    boolean paused = false;

    public ApiSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.api_splash_view_mix, this);
        initHandler();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Using the main looper runs handleMessage on the UI thread, where closeButton's text is
        // changed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // updateCountdown posts the next tick. A tick that arrives while paused is posted
                // again one second later.
                if (msg.what == 1) {
                    if (countdown > 0 && !paused) {
                        countdown--;
                        updateCountdown();
                    } else if (countdown <= 0) {
                        notifyClose();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        };
    }

    /**
     * Pending ticks are removed first, so the handler cannot reach notifyClose a second time.
     */
    private void onCloseClick(View view) {
        cancelCountdown();
        notifyClose();
    }

    @SuppressLint("SetTextI18n")
    private void updateCountdown(){
        if (stateListener != null) {
            stateListener.onTick(countdown);
        }
        handler.sendEmptyMessageDelayed(1, 1000);
        if (closeButton != null){
            closeButton.setText("跳过 " + countdown);
        }
    }

    /**
     * Requires nativeAd to be non-null and the layout already inflated by the constructor.
     */
    private void bindAd() {
        closeButton = findViewById(R.id.ad_mix_api_splash_close);
        closeButton.setOnClickListener(this::onCloseClick);

        ImageView logoView = findViewById(R.id.ad_mix_api_splash_logo);
        logoView.setBackgroundResource(nativeAd.getLogoRes());

        // Material type 2 gets a video view. Any other type loads only the first image URL, and
        // nothing is loaded when the list is null or empty.
        if (nativeAd.getMaterialType() == 2) {
            FrameLayout videoView = findViewById(R.id.ad_mix_api_splash_video_group);
            // Autoplay is on only while Wi-Fi is connected.
            VideoConfig config = new VideoConfig.VideoConfigBuilder().setAutoPlay(Util.Network.isWifiConnected()).setPlayMode(0).build();
            videoView.addView(nativeAd.getVideoView(getContext(), config), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ImageView nativeImage = findViewById(R.id.ad_mix_api_splash_img);
            List<String> images = nativeAd.getImageUrls();
            if (images != null && images.size() > 0) {
                Glide.with(nativeImage).load(images.get(0)).into(nativeImage);
            }
        }
        View detailView = findViewById(R.id.ad_mix_api_splash_detail);
        TextView detailText = findViewById(R.id.ad_mix_api_splash_detail_text);
        String detailString = nativeAd.getButtonText();
        if (!TextUtils.isEmpty(detailString)) {
            detailText.setText(detailString);
        } else {
            // Used only when the ad gives no button text: behavior 13 selects the download label,
            // any other value the detail label.
            if (nativeAd.getBehavior() == 13) {
                detailText.setText("立即下载");
            } else {
                detailText.setText("查看详情");
            }
        }
        clickList.add(detailView);
        clickList.add(detailText);
        ShakeViewWithoutSensor shakeView = findViewById(R.id.ad_mix_api_splash_shake_view);
        // 更新倒计时
        updateCountdown();
    }

    /**
     * Does nothing without a listener. onFinish can be reported again by onDetachedFromWindow.
     */
    void notifyClose() {
        if (stateListener != null) {
            stateListener.onFinish();
            stateListener.onAdClose();
        }
    }

    public List<View> getClickList() {
        return clickList;
    }

    void cancelCountdown() {
        if (handler != null) {
            // A null token removes every pending message and callback, not only tick messages.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        paused = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        paused = false;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a LifecycleOwner context, paused stays false and the countdown ignores pause.
        if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
        // onShow fires only if the listener was set before the view is attached.
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().removeObserver(this);
        }
        // Ticks stop once the view leaves the window. Only onFinish is reported here, not
        // onAdClose.
        cancelCountdown();
        if (stateListener != null) {
            stateListener.onFinish();
        }
    }

    public void setNativeAd(ApiNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Binding happens immediately and starts the countdown, so the listener should be set
        // first.
        bindAd();
    }

    public void setStateListener(SplashListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface SplashListener {
        /**
         * 广告曝光
         */
        void onShow();

        /**
         * Receives the seconds left, from 5 at binding down to 0.
         */
        void onTick(int leftTimeSeconds);
        void onFinish();

        void onAdClose();

    }
}
