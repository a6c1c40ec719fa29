/*
 * Hosts an interstitial ad whose data arrives through the static pendingResponse, which must be
 * set before the activity starts. onCreate picks a horizontal or vertical render view from the
 * material proportions and hands its click and creative views to the response. It also shows an
 * optional mask and wires the close button either at once or when the response signals that close
 * is ready. Closing calls closeAd, clears the static and finishes; onDestroy also clears it. On
 * API 26 with a translucent window, orientation requests are dropped and the stored orientation is
 * reset through reflection.
 */
package com.evveza.thirdparty.api.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import core.ads.lib.api.model.NativeAdInfo;
import core.ads.lib.api.response.insert.UrlHelper;

import com.evveza.ad.R;
import com.evveza.thirdparty.api.response.view.base.BaseApiRenderView;
import com.evveza.thirdparty.api.response.view.insert.horizontal.ApiInsertHorizontalView;
import com.evveza.thirdparty.api.response.view.insert.vertical.ApiInsertVerticalView;
import com.evveza.thirdparty.api.ui.activity.base.BaseApiActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApiInsertActivity extends BaseApiActivity {

    /**
     * Static handoff from the launcher; it is cleared on close and on destroy so a later launch
     * cannot pick up a stale ad.
     */
    @SuppressLint("StaticFieldLeak")
    public static UrlHelper pendingResponse;
    public View closeView;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT != 26 || !isTranslucent()) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Reads the platform's internal Window styleable by reflection and asks
     * ActivityInfo.isTranslucentOrFloating about the theme. The TypedArray is recycled even if the
     * call throws. Any failure is printed and yields false, so orientation requests are then
     * honored.
     */
    private boolean isTranslucent() {
        boolean translucent = false;
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleable.getField("Window");
            int[] windowT = (int[]) windowField.get(null);
            TypedArray a = obtainStyledAttributes(windowT);
            try {
                Method isTranslucentOrFloating;
                isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                isTranslucentOrFloating.setAccessible(true);
                translucent = (Boolean) isTranslucentOrFloating.invoke(null, a);
                isTranslucentOrFloating.setAccessible(false);
            } finally {
                a.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucent;
    }

    /**
     * Under the same API 26 translucent condition, writes SCREEN_ORIENTATION_UNSPECIFIED into the
     * Activity's private mActivityInfo field; reflection failures are only printed.
     */
    private void unlockOrientation() {
        if (Build.VERSION.SDK_INT != 26 || !isTranslucent()) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo ai = (ActivityInfo) field.get(this);
            ai.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are ignored, so the close button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the orientation reset is in place before the base class's
        // creation steps.
        unlockOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.api_insert_activity);
        // -1 is MATCH_PARENT for both width and height.
        getWindow().setLayout(-1, -1);
        closeView = findViewById(R.id.api_insert_ad_close);
        FrameLayout adRootView = findViewById(R.id.api_insert_ad_root);
        // Calls finish when there is no response or native ad, but the rest of onCreate still
        // runs.
        addAdView(pendingResponse, adRootView);
        if (pendingResponse != null && pendingResponse.isShowMask()) {
            findViewById(R.id.api_insert_mask).setVisibility(View.VISIBLE);
        }
        if (pendingResponse != null) {
            ApiInsertActivity activity = this;
            // When close is not delayed, the button is wired below right away; if the listener
            // fires later, it installs the same handler again, replacing the first.
            pendingResponse.setCloseReadyListener(() -> activity.setupCloseButton());
            if (pendingResponse.isCloseDelayed()) {
                return;
            }
        }
        setupCloseButton();
    }

    private void setupCloseButton() {
        // setOnClickListener makes the view clickable again. The net effect is to drop any touch
        // listener and install the close handler.
        closeView.setClickable(false);
        closeView.setOnTouchListener(null);
        closeView.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Without a pending response this only finishes; otherwise the ad is closed and the static
     * cleared before finishing.
     */
    private void onCloseClicked(View v) {
        if (pendingResponse == null) {
            finish();
            return;
        }
        pendingResponse.closeAd();
        setPendingResponse(null);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setPendingResponse(null);
    }

    public static void setPendingResponse(UrlHelper response) {
        pendingResponse = response;
    }

    /**
     * A material at least as wide as it is tall, including square, gets the horizontal view. For
     * example, 1280x720 is horizontal and 720x1280 is vertical. Index 0 places the ad beneath the
     * layout's other children, such as the close button and mask.
     */
    private void addAdView(UrlHelper response, FrameLayout root) {
        BaseApiRenderView adView;
        if (response == null || response.nativeAd == null) {
            finish();
            return;
        }
        if (response.nativeAd.getMaterialWidth() >= response.nativeAd.getMaterialHeight()) {
            adView = createHorizontalView(this, response.nativeAd);
        } else {
            adView = createVerticalView(this, response.nativeAd);
        }
        root.addView(adView, 0, new FrameLayout.LayoutParams(-1, -1));
        response.bindAdView(adView, adView.getClickList(), adView.creativeViews);
    }

    /**
     * Built with null attributes and given the native ad before the caller binds it.
     */
    public BaseApiRenderView createVerticalView(Context context, NativeAdInfo nativeAd) {
        ApiInsertVerticalView adView = new ApiInsertVerticalView(context, null);
        adView.setNativeAd(nativeAd);
        return adView;
    }

    public BaseApiRenderView createHorizontalView(Context context, NativeAdInfo nativeAd) {
        ApiInsertHorizontalView adView = new ApiInsertHorizontalView(context, null);
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
