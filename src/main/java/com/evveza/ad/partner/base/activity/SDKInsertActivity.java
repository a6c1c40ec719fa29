/*
 * Shows one interstitial ad in a full-window activity. launch stores the UrlHelper and the
 * listener in static fields and starts the activity on the UI thread; onCreate reads them back,
 * picks a style, and asks the response to show, binding the InsertAdLayout it returns into the
 * root container. Layout events go to whatever pendingListener holds when each event fires. The
 * close button calls onAdClose, then releaseAd destroys the response and clears both statics.
 * Because the handoff is static, only one pending ad exists at a time, and a second launch before
 * onCreate replaces the first.
 */
package com.evveza.ad.partner.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import lib.core.ads.AdRuntime;
import lib.core.ads.common.response.AdResponse;
import lib.core.ads.common.response.callback.AdCallback;
import lib.core.ads.common.response.callback.AdCallbacks;
import lib.core.ads.common.response.listener.InsertAdListener;
import lib.core.ads.common.response.insert.UrlHelper;
import lib.core.ads.common.view.insert.InsertAdLayout;

import com.evveza.ad.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SDKInsertActivity extends FragmentActivity {
    @SuppressLint("StaticFieldLeak")
    public static UrlHelper pendingResponse;
    /**
     * Read again on each forwarded event, so events that arrive after releaseAd find null.
     */
    public static InsertAdListener pendingListener;
    public View closeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Clear the fixed orientation for translucent windows on API 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentActivity()) {
                clearFixedOrientation();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_mix_insert_activity);
        // Stretches the window to full width and height whatever size the theme gives it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeButton = findViewById(R.id.ad_mix_insert_ad_close);
        FrameLayout container = findViewById(R.id.ad_mix_insert_ad_root);

        showAd(pendingResponse, container);
        // finish() does not end onCreate, so the null check repeats here to keep the night mask
        // from showing without an ad.
        if (pendingResponse != null && AdRuntime.isNightMode()) {
            findViewById(R.id.ad_mix_insert_mask).setVisibility(View.VISIBLE);
        }

        setCloseListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a close click releaseAd has already run, so this second call sees null and does
        // not call destroy again.
        releaseAd();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the ad is closed with its close button.
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 a translucent window ignores orientation requests; Android 8.0 rejects fixed
        // orientations for translucent activities.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentActivity()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private void bindAdToLayout(FrameLayout container, InsertAdLayout adLayout) {
        // The layout is attached to the container before its listener is set.
        adLayout.attach(container);
        adLayout.setListener(new InsertAdListener() {
            @Override
            public void onAdRender(AdResponse adResponse) {
                // Render and finish go through AdCallbacks with pendingListener. The other
                // events are forwarded to pendingListener.
                AdCallbacks.onAdRender(SDKInsertActivity.pendingListener, adResponse);
            }

            @Override
            public void onAdShow(AdResponse response) {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onAdShow(response);
                }
            }

            @Override
            public void onAdClick(AdResponse response) {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onAdClick(response);
                }
            }

            @Override
            public void onAdDismiss(AdResponse response) {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onAdDismiss(response);
                }
            }

            @Override
            public void onAdFinish() {
                AdCallbacks.onAdFinish(SDKInsertActivity.pendingListener);
            }

            @Override
            public void onAdError(int code, String message) {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onAdError(code, message);
                }
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onDownloadTipsDialogDismiss();
                }
            }

            @Override
            public void onDownloadTipsDialogShow() {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onDownloadTipsDialogShow();
                }
            }

            @Override
            public void onStartDownload() {
                AdCallback adListener = SDKInsertActivity.pendingListener;
                if (adListener != null) {
                    adListener.onStartDownload();
                }
            }
        });
    }

    /**
     * destroy runs only when a response exists, but both statics are always cleared, so the next
     * launch starts from a clean state.
     */
    private void releaseAd() {
        if (pendingResponse != null) {
            pendingResponse.destroy();
        }
        SDKInsertActivity.pendingResponse = null;
        SDKInsertActivity.pendingListener = null;
    }

    private void showAd(UrlHelper adResponse, FrameLayout container) {
        if (adResponse == null) {
            finish();
            return;
        }
        if (adResponse.isExpress()) {
            // Express responses get style 423 and the rest get 424, and the style is set before
            // show is called.
            adResponse.setStyle(423);
        } else {
            adResponse.setStyle(424);
        }

        // show gets this activity and a callback that receives the built layout and binds it to
        // the container.
        adResponse.show(this, adLayout -> bindAdToLayout(container, adLayout));
    }

    /**
     * The statics are set before the intent is posted, so onCreate can read them. The start is
     * posted to the given activity's UI thread, so launch can be called from any thread.
     */
    public static void launch(Activity activity, UrlHelper response, InsertAdListener listener) {
        SDKInsertActivity.pendingResponse = response;
        SDKInsertActivity.pendingListener = listener;
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, SDKInsertActivity.class);
            activity.startActivity(intent);
        });
    }

    private void setCloseListener() {
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Reflection sets screenOrientation to unspecified in Activity's private mActivityInfo; any
     * failure is printed and ignored, and the orientation stays as declared.
     */
    private void clearFixedOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the theme's Window attributes through the internal styleable array and passes them to
     * ActivityInfo.isTranslucentOrFloating. Any reflection failure yields false, which skips the
     * orientation workaround.
     */
    private boolean isTranslucentActivity() {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$styleable");
            Field field = clazz.getField("Window");
            int[] values = (int[]) field.get(null);
            TypedArray typedArray = obtainStyledAttributes(values);
            try {
                Class<?> activityInfoClazz = ActivityInfo.class;
                Method method = activityInfoClazz.getMethod(
                        "isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                result = (boolean) method.invoke(null, typedArray);
                method.setAccessible(false);
            } finally {
                // Recycled in finally, so the TypedArray is released even when the invoke throws.
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private void onCloseClicked(View view) {
        AdResponse response = SDKInsertActivity.pendingResponse;
        if (response == null) {
            finish();
            return;
        }
        // onAdClose must run before releaseAd, because releaseAd destroys the response and nulls
        // the static.
        response.onAdClose();
        releaseAd();
        finish();
    }
}
