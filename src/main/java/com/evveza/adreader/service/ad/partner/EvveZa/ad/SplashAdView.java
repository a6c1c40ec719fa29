/*
 * A splash ad view that inflates the splash_ad layout into itself, with the ad image, a
 * countdown/skip text and a logo. It stays invisible until Glide delivers the image, then shows
 * itself. Clicks on the image and on the countdown text go to the SplashAdListener2 given to
 * loadAd. SplashAdManager drives the text through setTimeCount.
 */
package com.evveza.adreader.service.ad.partner.EvveZa.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evveza.adreader.R;

public class SplashAdView extends ConstraintLayout {
    private ImageView adImageView;
    private TextView timeCountView;
    private ImageView logoImageView;
    /**
     * Stays null until loadAd gets a non-empty URL, so earlier clicks do nothing.
     */
    private SplashAdListener2 listener;

    public SplashAdView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as parent and attached to it, so findViewById
        // below finds its children.
        inflater.inflate(R.layout.splash_ad, this);

        adImageView = findViewById(R.id.iv_ad);
        timeCountView = findViewById(R.id.tv_time_count);
        logoImageView = findViewById(R.id.iv_logo);

        // 点击广告图片的监听器
        adImageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickAd();
            }
        });

        // 点击倒计时的监听器
        timeCountView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickSkip();
            }
        });

        // 初始隐藏View
        setVisibility(View.INVISIBLE);
    }

    /**
     * An empty URL does nothing at all: no listener is stored, no failure is reported and the view
     * stays invisible.
     */
    public void loadAd(String imageUrl, SplashAdListener2 listener) {
        if (!TextUtils.isEmpty(imageUrl)) {
            this.listener = listener;
            try {
                Glide.with(getContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // 图片加载成功，显示View
                        setVisibility(View.VISIBLE);
                        // Returning false lets Glide still put the drawable into the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // This is the method parameter, not the field, captured by the Glide
                        // listener.
                        if (listener != null) {
                            listener.onImageLoadFailed();
                        }
                        return false;
                    }
                }).thumbnail(0.1f).into(adImageView);
                // The logo is set as soon as the load starts, whatever its outcome.
                logoImageView.setImageResource(R.drawable.style_0_yy);
            } catch (Exception e) {
                listener.onImageLoadFailed();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Called once per countdown tick by SplashAdManager.
     */
    public void setTimeCount(String time) {
        timeCountView.setText(time);
    }

    public interface SplashAdListener2 {
        void onImageLoadFailed();
        void clickAd();
        void clickSkip();

    }
}
