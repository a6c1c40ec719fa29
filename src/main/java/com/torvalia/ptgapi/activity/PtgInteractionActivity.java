/*
 * Shows an interstitial ad in a full-screen activity with a transparent background. startActivity
 * first downloads the ad image to confirm it can be shown. Only then does it store the config, ad
 * and slot in the InteractionMessageHandler singleton under ad.beanHashCode() and launch this
 * activity with that key as an extra. onCreate reads the key back, registers a close listener
 * under it, and hands rendering to PtgInteractionHelper together with interactionCallback, which
 * gives the helper the layout choice and the views. Closing, dismissal, destruction and render
 * errors are all reported to the handler under that same key.
 */
package com.torvalia.ptgapi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.adsdk.lib.helper.core.InteractionManager;
import com.torvalia.adsdk.lib.helper.interfaces.InteractionCallback;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.InterstitialConfig;
import com.torvalia.adsdk.lib.utils.img.DownloadImageTask;
import com.torvalia.ptgapi.R;
import com.torvalia.ptgapi.component.interaction.InteractionMessageHandler;
import com.torvalia.ptgapi.component.reward.PtgRoundRectImageView;
import com.torvalia.ptgapi.utils.PtgInteractionHelper;

public class PtgInteractionActivity extends Activity {

    private LinearLayout ptgRootAdvertLayout;
    private FrameLayout ptgAdvertLayout;
    private ImageView ptgAdvertIv;
    private ImageView ptgAdvertCloseIv;

    private LinearLayout ptgAdvertBarLayout;
    private PtgRoundRectImageView ptgAdvertLogoIv;
    private TextView ptgAdvertTitleTv;

    /**
     * Key that links this instance to its data and listeners in InteractionMessageHandler. It
     * stays null when there is no intent, and is still passed to the helper and handler in that
     * case.
     */
    private String advertHashCode;

    /**
     * Stays null when the activity is recreated from saved state, because onCreate then finishes
     * at once. In that case back presses are ignored and destroyActivity skips the helper.
     */
    private PtgInteractionHelper interactionHelper;

    /**
     * The view getters return null until setContentView(int) has run setActivityContentView and
     * looked the views up.
     */
    private InteractionCallback interactionCallback = new InteractionCallback() {
        @Override
        public void backPressed() {
            onBackPressed();
        }

        @Override
        public LinearLayout getAdvertBarLayout() {
            return ptgAdvertBarLayout;
        }

        @Override
        public ImageView getAdvertCloseIv() {
            return ptgAdvertCloseIv;
        }

        @Override
        public ImageView getAdvertIv() {
            return ptgAdvertIv;
        }

        @Override
        public FrameLayout getAdvertLayout() {
            return ptgAdvertLayout;
        }

        @Override
        public PtgRoundRectImageView getAdvertLogoIv() {
            return ptgAdvertLogoIv;
        }

        @Override
        public TextView getAdvertTitleTv() {
            return ptgAdvertTitleTv;
        }

        @Override
        public LinearLayout getRootAdvertLayout() {
            return ptgRootAdvertLayout;
        }

        @Override
        public void setContentView(int imageOrienType) {
            setActivityContentView(imageOrienType);
        }
    };

    /**
     * The downloaded bitmap is used only to prove that src loads, and it is then dropped. A null
     * ad, an empty src, a download error and a null bitmap all report code 50007, each with its
     * own message. The callback may be null.
     */
    private static void checkResource(final Activity activity, final Ad ad, final ResourceCallback callback) {
        if (ad == null) {
            if (callback != null) {
                callback.onFailure(50007, "\u8d44\u6e90\u5bf9\u8c61\u4e3a\u7a7a!");
            }
            return;
        }
        if (TextUtils.isEmpty(ad.getSrc())) {
            if (callback != null) {
                callback.onFailure(50007, "\u8d44\u6e90\u6570\u636e\u4e3a\u7a7a!");
            }
            return;
        }
        new DownloadImageTask(activity, new DownloadImageTask.Callback() {
            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFailure(50007, "\u8d44\u6e90\u4e0b\u8f7d\u5f02\u5e38!");
                }
            }

            @Override
            public void onLoad(Bitmap logoBitmap) {
                if (logoBitmap != null) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(50007, "\u8d44\u6e90\u4e0b\u8f7d\u5f02\u5e38!");
                    }
                }
            }
        }).start(new String[]{ad.getSrc()});
    }

    /**
     * Signals the handler, by the ad's key, that this ad should close; any exception is swallowed
     * so the caller never sees one.
     */
    public static void closureInterstitialAd(Ad ad) {
        if (ad == null) {
            return;
        }
        try {
            InteractionMessageHandler.getInstance().onCloseAdvert(ad.beanHashCode());
        } catch (Exception e) {
        }
    }

    /**
     * Reports dismissal before destruction for this key, then lets the helper release its own
     * state.
     */
    private void destroyActivity() {
        InteractionMessageHandler.getInstance().onAdDismiss(advertHashCode);
        InteractionMessageHandler.getInstance().onDestroy(advertHashCode);
        if (interactionHelper != null) {
            interactionHelper.onDestroy();
        }
    }

    private void registerCloseReceiver() {
        try {
            // finish() is skipped when the activity is already finishing, so repeated close
            // signals do no harm.
            InteractionMessageHandler.getInstance().registerCloseListener(advertHashCode, new ICloseListener() {
                @Override
                public void onClose() {
                    try {
                        if (!isFinishing()) {
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 0 selects the portrait layout and orientation, and any other value selects landscape. On
     * exactly API 26 the orientation is left unspecified instead of being locked.
     */
    private void setActivityContentView(int imageOrienType) {
        if (imageOrienType == 0) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.ptg_activity_interaction_portrait);
        } else {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.ptg_activity_interaction_landscape);
        }
        // The lookups run again on every call, so the getters always reflect the layout that is
        // currently inflated.
        ptgRootAdvertLayout = findViewById(R.id.ptgRootAdvertLayout);
        ptgAdvertLayout = findViewById(R.id.ptgAdvertLayout);
        ptgAdvertIv = findViewById(R.id.ptgAdvertIv);
        ptgAdvertCloseIv = findViewById(R.id.ptgAdvertCloseIv);

        ptgAdvertBarLayout = findViewById(R.id.ptgAdvertBarLayout);
        ptgAdvertLogoIv = findViewById(R.id.ptgAdvertLogoIv);
        ptgAdvertTitleTv = findViewById(R.id.ptgAdvertTitleTv);
    }

    /**
     * If the resource check fails, a render error is reported and no activity starts. If it passes
     * but activity or adSlot is null, nothing is started and nothing is reported. config is stored
     * unchecked, before the intent is built, so the new activity can fetch it by key.
     */
    public static void startActivity(final Activity activity, final InterstitialConfig config, final Ad ad, final AdSlot adSlot) {
        checkResource(activity, ad, new ResourceCallback() {
            @Override
            public void onSuccess() {
                if (activity == null || ad == null || adSlot == null) {
                    return;
                }
                InteractionMessageHandler.getInstance().setAdvertData(ad.beanHashCode(), config, ad, adSlot);

                Intent intent = new Intent(activity, PtgInteractionActivity.class);
                intent.putExtra(InteractionManager.ADVERT_HASH_CODE_KEY, ad.beanHashCode());

                activity.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String msg) {
                // without an ad there is no hash code to report the error under
                if (ad == null) {
                    return;
                }
                // The error is reported first, and then the stored data for this key is destroyed.
                InteractionMessageHandler.getInstance().onRenderError(ad.beanHashCode(), code, msg);
                InteractionMessageHandler.getInstance().onDestroy(ad.beanHashCode());
            }
        });
    }

    private void unregisterCloseReceiver() {
        InteractionMessageHandler.getInstance().unregisterCloseListener(advertHashCode);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when the helper allows it.
        if (interactionHelper != null && interactionHelper.canBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        //透明背景
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);
        // Removes the decor padding and stretches the window to fill the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        // A recreated instance finishes at once instead of rebuilding the ad.
        if (savedInstanceState != null) {
            finish();
        } else {
            Intent intent = getIntent();
            // The close listener is registered only when there is an intent, but the helper is
            // initialised either way, possibly with a null key.
            if (intent != null) {
                advertHashCode = intent.getStringExtra(InteractionManager.ADVERT_HASH_CODE_KEY);
                registerCloseReceiver();
            }
            interactionHelper = new PtgInteractionHelper();
            interactionHelper.init(this, advertHashCode, interactionCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close listener is removed before dismissal and destruction are reported.
        unregisterCloseReceiver();
        destroyActivity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no child view handled, which bypasses Activity's default
        // handling, including closing on a touch outside the window.
        return true;
    }

    /**
     * Registered per ad key and called when that ad is closed from outside.
     */
    public interface ICloseListener {
        void onClose();
    }

    /**
     * Reports the outcome of checkResource; onFailure carries an error code and message.
     */
    public interface ResourceCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }
}
