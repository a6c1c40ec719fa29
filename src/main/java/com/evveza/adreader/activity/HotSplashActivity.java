/*
 * Full-screen splash that shows while an ad loads and closes itself through a message handler.
 * onCreate sets up the window and views, then startSplash loads the ad and posts a fallback close
 * after 6.5 s. Ad callbacks reschedule message 1: after the ad's own duration, right after the ad
 * closes, or 1 s after no ad is configured. The adClicked and paused flags, set by the click
 * callback and onPause, hold back the close while the user has left through an ad click; onResume
 * then closes the screen.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.SplashSkipAd;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdLoadListener;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ViewStateConstants;

public class HotSplashActivity extends AppCompatActivity {
    private Activity activity = null;
    private ImageView bottomImage;
    private ViewGroup adContainer;
    private ImageView tipIcon;
    private ViewGroup adGroup;
    private ViewGroup huaweiAdView;
    private ViewGroup bottomLayout;
    /**
     * When adClicked and paused are both true, the user left through the ad, and handleMessage
     * ignores close messages.
     */
    private boolean adClicked = false;
    private boolean paused = false;
    /**
     * Makes the close path run only once, even if several messages arrive.
     */
    private boolean finished = false;

    private SplashSkipAd adLoader;

    private void loadAd() {
        adLoader = new SplashSkipAd(new AdLoadListener() {

            @Override
            public void adClick() {
                adClicked = true;
            }

            @Override
            public void showed(AdContent adContent) {
                // Replaces the fallback timer with the ad's time in seconds, capped at 6500 ms: a
                // time of 5 closes after 5000 ms, a time of 8 after 6500 ms.
                handler.removeCallbacksAndMessages(null);
                if (adContent.getTime() * 1000 <= 6500) {
                    AppHelper.resendMessage(handler, 1, adContent.getTime() * 1000);
                } else {
                    AppHelper.resendMessage(handler, 1, 6500);
                }
            }

            @Override
            public void closed(AdContent adContent) {
                //拉取穿山甲的广告生成背景图
                if (adContent != null && adContent.getCp().equals("toutiao")) {
                    // For this provider id, the rendered ad container is copied into bottomImage
                    // before the close is scheduled.
                    Bitmap bitmap = AppUtils.captureViewBitmap(adContainer);
                    if (bitmap != null) {
                        bottomImage.setImageBitmap(bitmap);
                    }
                }
                handler.removeCallbacksAndMessages(null);
                // Closes at once unless both flags are set; in that case onResume sends the close.
                if (!adClicked || !paused) {
                    AppHelper.resendMessage(handler, 1, 0);
                }
            }

            @Override
            public void noADConfig() {
                // 未拉到广告且容器为空时，延迟关闭开屏页
                if (adContainer == null || adContainer.getChildCount()<=0){
                    // The close moves to 1 s only when no ad view has been added to the container.
                    handler.removeCallbacksAndMessages(null);
                    if (!adClicked || !paused) {
                        AppHelper.resendMessage(handler, 1, 1000);
                    }
                }
            }

            @Override
            public void onLoaded(AdContent adContent) {
                // The provider id decides which container shows the ad: one id uses its own view
                // and hides the shared container, and another also hides the bottom bar.
                if (adContent.getCp().equals("huawei")) {
                    adContainer.setVisibility(View.GONE);
                    huaweiAdView.setVisibility(View.VISIBLE);
                } else {
                    if (adContent.getCp().equals("aiqiyi")) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    huaweiAdView.setVisibility(View.GONE);
                }
                tipIcon.setVisibility(View.VISIBLE);
            }
        });
        adLoader.setSkipContainer(adContainer);
        adLoader.showSplash(this, adGroup, bottomLayout);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration configuration = res.getConfiguration();
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adClicked && paused) {
                        return;
                    }
                    if (finished) {
                        return;
                    }
                    finished = true;
                    // Stores the notch height in the shared ViewStateConstants only if it has not
                    // been measured yet.
                    if (ViewStateConstants.visibilityState == 0) {
                        ViewStateConstants.visibilityState = ImmersionBar.getNotchHeight(HotSplashActivity.this);
                    }
                    handler.removeCallbacksAndMessages(null);
                    // Sets EvveZaApplication.mIsHotSplash before the activity finishes.
                    EvveZaApplication.mIsHotSplash = true;

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.removeMessages(1);
                    }
                    HotSplashActivity.this.finish();

                    break;
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);

        // When launched from the launcher while the task already holds other activities, this
        // instance closes immediately.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.module_activity_splash);

        try {
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            // The mask is hidden by default and shown in night mode; any exception while reading
            // the settings is printed and ignored.
            findViewById(R.id.main_mask).setVisibility(View.GONE);
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.activity = this;
        tipIcon = findViewById(R.id.splash_left_top_tip_icon);
        bottomImage = findViewById(R.id.splash_bottom_view);
        adContainer = findViewById(R.id.splash_ad_container);
        adGroup = findViewById(R.id.splash_ad_group);
        huaweiAdView = findViewById(R.id.hw_splash_ad_view);
        bottomLayout = findViewById(R.id.ll_bottom);
        try {
            int totalHeight = ScreenUtils.getScreenHeight();
            int statusHeight = 0;
            if (BarUtils.isStatusBarVisible(activity)) {
                statusHeight = BarUtils.getStatusBarHeight();
            }
            int navBarHeight = 0;
            if (BarUtils.isNavBarVisible(activity)) {
                navBarHeight = BarUtils.getNavBarHeight();
            }

            // Hides the bottom bar on short screens. With a 2000 px screen, 60 px status bar and
            // 120 px nav bar, 1820 × 5/6 ≈ 1517 px, which is at least 1500 px (75 %), so the bar
            // stays if it also reaches 400 dp.
            float logoHeight = (float) (totalHeight - statusHeight - navBarHeight) * 5.0f / 6.0f;
            if (logoHeight < (float) totalHeight * 0.75f || logoHeight < AppHelper.dpToPx(400)) {
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startSplash();

        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();
    }

    private void startSplash() {
        // Attaches the ad manager to this context if it is not initialized, before the ad loader
        // is created.
        if (!AdManager2.getInstance().isInitialized()) {
            AdManager2.getInstance().attachContext(this);
        }
        BiLogManager.getInstance().reportSite(1);
        loadAd();

        // Fallback close after 6.5 s in case no ad callback arrives.
        handler.removeCallbacksAndMessages(null);
        AppHelper.resendMessage(handler, 1, 6500);

    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the ad views, then releases the loader and clears the manager's splash
            // activity before dropping the handler's pending messages.
            if (adContainer != null && adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
        } catch (Exception e) {
            ;
        }

        if (adLoader != null){
            adLoader.unregister();
            adLoader = null;
            AdManager2.getInstance().setSplashActivity(null);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it cannot dismiss the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, including when an ad click opens another screen.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after an ad click closes the splash at once; both flags are cleared in either
        // case.
        if (adClicked && paused) {
            adClicked = false;
            paused = false;
            AppHelper.resendMessage(handler, 1, 0);
        }
        adClicked = false;
        paused = false;
    }
}
