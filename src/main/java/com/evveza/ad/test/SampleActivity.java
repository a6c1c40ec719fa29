/*
 * Runs a manual test screen for the ad SDK. Two spinners pick a provider code and a native layout
 * style, text fields give an app key and placement id, and user-added key/value rows plus a fixed
 * map become request extras. buildRequestConfig gathers these into one AdRequestConfig and fetches
 * a MixAdLoader for the chosen provider; it runs on each provider selection and when the apply
 * button is pressed. Each ad button goes through onClick, which builds an AdSlot with a type
 * number and calls the matching loader method. Loaded ads move to the UI thread and are shown
 * either in an overlay (rootGroup holding adContainer) or by the response's own show call, while
 * toasts report errors, clicks, exposures and closes.
 */
package com.evveza.ad.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.ad.AdSdk;
import com.evveza.ad.R;
import com.evveza.ad.core.config.AdConfigWrapper;
import com.evveza.ad.core.config.AdRequestConfig;
import com.evveza.ad.core.slot.AdSlot;
import com.evveza.ad.core.response.AdResponse;
import com.evveza.ad.core.response.selfrender.SelfRenderAdListener;
import com.evveza.ad.core.response.floating.FloatingAdLoadListener;
import com.evveza.ad.core.response.floating.FloatingAdResponse;
import com.evveza.ad.core.response.fullscreen.FullScreenAdLoadListener;
import com.evveza.ad.core.response.fullscreen.FullScreenAdResponse;
import com.evveza.ad.core.response.interstitial.InterstitialAdListener;
import com.evveza.ad.core.response.interstitial.InterstitialAdLoadListener;
import com.evveza.ad.core.response.interstitial.InterstitialAdResponse;
import com.evveza.ad.core.response.nativead.NativeAdLoadListener;
import com.evveza.ad.core.response.nativead.NativeAdResponse;
import com.evveza.ad.core.response.reward.RewardAdListener;
import com.evveza.ad.core.response.reward.RewardAdLoadListener;
import com.evveza.ad.core.response.reward.RewardAdResponse;
import com.evveza.ad.core.response.splash.SplashAdListener;
import com.evveza.ad.core.response.splash.SplashAdLoadListener;
import com.evveza.ad.core.response.splash.SplashAdResponse;
import com.evveza.ad.core.response.template.DrawAdLoadListener;
import com.evveza.ad.core.response.template.DrawAdResponse;
import com.evveza.ad.core.view.LifecycleAdView;
import com.evveza.ad.core.view.selfrender.SelfRenderAdView;
import com.evveza.ad.loader.mix.MixAdLoader;
import com.evveza.common.toast.YYToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SampleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the provider to preselect. onCreate compares it with both the labels and the codes
     * of cpNameToCode, so either form matches.
     */
    String defaultCpName = "广点通";
    /**
     * This and defaultPlaceId are only the starting text of the input fields; buildRequestConfig
     * reads the fields, not these values.
     */
    String defaultAppKey = "YOUR_APP_ID";
    String defaultPlaceId = "YOUR_PLACEMENT_ID";
    final int defaultStyle = 230;
    // 每次请求都会附带的扩展参数
    Map<String, String> extraParams = new HashMap<String, String>() {
        {
            // These entries are merged into request extras after the user's rows. A row that uses
            // one of these keys is therefore overwritten by the value here.
            put("token", "YOUR_TOKEN");
            put("hwKey", "YOUR_HW_KEY");
            put("hwId", "3");
            put("secret_key", "YOUR_SECRET_KEY");
        }
    };

    /**
     * Maps spinner labels to the provider codes used as requestConfig.cp and passed to the loader
     * factory. As a LinkedHashMap it iterates in insertion order, which fixes both the spinner
     * order and the index computed for the default selection.
     */
    LinkedHashMap<String, String> cpNameToCode = new LinkedHashMap<String, String>() {
        {
            // 广告商列表
            put("广点通", "guangdiantong");
            put("头条", "toutiao");
            put("百度", "baidu");
            put("快手", "kuaishou");
            put("趣头条", "qtt");
            put("百度H5", "BDNR");
            put("GroMore", "gromore");

            put("π金","pexin");
            put("枫岚","galtedor");
            put("联想SDK","lxsdk");
            put("小米","xiaomi");
            put("华为","huawei");
            put("VIVO","vivo");
            put("OPPO","oppo");
            put("拼多多","pdd");
            put("科大讯飞","kdxf");
            put("有境","yj");
            put("阅友","evveza");
            put("百寻","bx");
            put("联想API","lx");
            put("美团","meituan");
            put("巨摩","jumo");
            put("吉欣","jixin");
            put("穿山甲API","toutiaoapi");
            put("华为API","huaweiapi");
            put("钛瑞","tairui");
            put("京东天宫","jdtgapi");
            put("360API","360api");
            put("中原关怀","zyghapi");
            put("π金API","pexinapi");
        }
    };
    /**
     * Maps layout labels to the style ids passed to NativeAdResponse.setStyle, and insertion order
     * is the order shown in the layout spinner. For example, picking the seventh label sets
     * styleId to 230.
     */
    LinkedHashMap<String, Integer> layoutNameToStyle = new LinkedHashMap<String, Integer>() {
        {
            // 布局样式列表
            put("突出样式", 402);
            put("电商样式1", 410);
            put("电商样式2", 411);
            put("电商样式3", 412);
            put("电商样式4", 413);
            put("电商样式5", 414);
            put("普通Banner样式", 230);
            put("普通Banner电商样式", 231);
            put("20:3 Banner样式", 301);
            put("20:3 Banner电商样式", 303);
            put("双Banner样式", 302);
            put("双Banner电商样式", 304);
        }
    };
    List<NewAdContentExtraView> extraViews = new ArrayList<>();

    // 请求参数 部分
    String selectedCpCode = "";
    String selectedCpName = "";
    String selectedLayout = "";

    /**
     * Replaced on each buildRequestConfig call and wrapped into every AdSlot in onClick. A load
     * therefore uses the field contents as of the last rebuild, not what the fields show now.
     */
    AdRequestConfig requestConfig;
    /**
     * rootGroup is the overlay that holds adContainer. Its visibility decides whether back closes
     * the ad or leaves the activity.
     */
    ViewGroup rootGroup, coverGroup;
    RelativeLayout adContainer;
    EditText appKeyInput, placeIdInput;
    LinearLayout extraGroup;
    ImageView closeButton;
    /**
     * Last self-rendered ad view, kept so onPause and onResume can forward lifecycle events to it;
     * the next self-render replaces it.
     */
    LifecycleAdView lifecycleAdView;
    /**
     * Style applied to native ads at show time. It starts at 402 and changes when the layout
     * spinner selects a label with a mapped value.
     */
    int styleId = 402;

    /**
     * Loader for the current provider code and app key. It is null until buildRequestConfig first
     * runs, and onClick refuses to load while it is null.
     */
    MixAdLoader mixAdLoader;

    /**
     * Reads appKeyInput, placeIdInput and extraGroup, so it must not run before onCreate has
     * assigned them. cp, appKey and placeId come from the UI, with the two text values trimmed;
     * the other fields are fixed values.
     */
    private void buildRequestConfig() {
        requestConfig = new AdRequestConfig();
        requestConfig.position = -1;
        requestConfig.mode = 2;
        requestConfig.tag = "";
        requestConfig.level = 0;
        requestConfig.requestCount = 1;
        requestConfig.placeId = "";
        requestConfig.priority = 1;
        requestConfig.weight = 1;
        requestConfig.cp = selectedCpCode;
        requestConfig.appKey = appKeyInput.getText().toString().trim();
        requestConfig.placeId = placeIdInput.getText().toString().trim();
        requestConfig.extras = new HashMap<>();
        // Rows are read in on-screen order, and a row whose key or value is empty after trimming
        // is skipped. If two rows share a key, the later row wins because put replaces the earlier
        // entry.
        for (int i = 0; i < extraGroup.getChildCount(); i ++) {
            View child = extraGroup.getChildAt(i);
            // Only extra-row views contribute; any other kind of child in extraGroup is passed
            // over.
            if (child instanceof NewAdContentExtraView) {
                NewAdContentExtraView extra = (NewAdContentExtraView) child;
                String key = extra.getExtraKey();
                String value = extra.getExtraValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    requestConfig.extras.put(key, value);
                }
            }
        }
        // Merged last, so a fixed entry overrides a user row with the same key. For example, a row
        // "token" = "abc" ends up holding the fixed token value instead.
        requestConfig.extras.putAll(extraParams);

        // The loader is looked up again on every rebuild, keyed by provider code and app key. If
        // this returns null, onClick shows a configuration error instead of loading.
        mixAdLoader = AdSdk.getLoaderFactory().getLoader(requestConfig.cp, requestConfig.appKey);
    }


    /**
     * Goes through the button's click listener rather than calling clearAdContainer directly. This
     * way ad close callbacks and the back key share the teardown registered in onCreate.
     */
    private void clickCloseButton() {
        closeButton.performClick();
    }

    /**
     * Click handler for the apply button. Rebuilding picks up edits to the text fields and extra
     * rows, which are otherwise read only when the provider spinner changes.
     */
    private void applyConfig(View view) {
        buildRequestConfig();
        YYToast.showToast(this, "配置修改成功，使用广告商: " + selectedCpName + " 使用布局: " + selectedLayout, Toast.LENGTH_LONG, false);
    }

    /**
     * Each click appends one empty key/value row at the end of extraGroup; the row can remove
     * itself through its own remove button.
     */
    private void addExtraField(View view) {
        NewAdContentExtraView extra = new NewAdContentExtraView(this, null);
        extraGroup.addView (extra);
    }

    /**
     * Overlay teardown: drops whatever ad views adContainer holds and hides rootGroup, after which
     * onBackPressed falls through to the default behaviour again.
     */
    private void clearAdContainer(View view) {
        adContainer.removeAllViews();
        rootGroup.setVisibility(View.GONE);
    }

    /**
     * The interstitial is shown from the activity rather than placed into adContainer, so the
     * overlay is not made visible on this path.
     */
    private void showInterstitial(InterstitialAdResponse adResponse) {
        adResponse.show(this, new InterstitialAdListener() {

            @Override
            public void onAdError(int code, String reason) {
                showToast("插屏模板广告 错误，错误码: " + code + " 错误信息: " + reason);
            }

            @Override
            public void onAdClose(AdResponse ad) {
                showToast("插屏模板广告 关闭: ");
                // Closing also runs the overlay teardown. This has no visible effect when the
                // overlay is already hidden, as it is on this path.
                clickCloseButton();
            }

            @Override
            public void onAdClick(AdResponse ad) {
                showToast("插屏模板广告 点击: ");
            }

            @Override
            public void onAdExposed(AdResponse ad) {
                showToast("插屏模板广告 曝光: ");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {}

            @Override
            public void onDownloadTipsDialogShow() {}

            @Override
            public void onStartDownload() {}
        });
    }

    /**
     * Receives the view from showNativeAd's render callback. It stores the view for lifecycle
     * forwarding, then renders it into adContainer, which showNativeAd has already made visible.
     */
    private void showSelfRenderAd(SelfRenderAdView adResponse) {
        lifecycleAdView = adResponse;
        adResponse.render(adContainer);

        // Errors, clicks and exposures become short toasts, and a close runs the overlay teardown
        // through the close button.
        adResponse.setAdListener(new SelfRenderAdListener() {

            @Override
            public void onAdError(int code, String reason) {
                showToast("自渲染广告 错误，错误码: " + code + " 错误信息: " + reason);
            }

            @Override
            public void onAdClose(AdResponse ad) {
                showToast("自渲染广告 关闭: ");
                clickCloseButton();
            }

            @Override
            public void onAdClick(AdResponse ad) {
                showToast("自渲染广告 点击: ");
            }

            @Override
            public void onAdExposed(AdResponse ad) {
                showToast("自渲染广告 曝光: ");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {}

            @Override
            public void onDownloadTipsDialogShow() {}

            @Override
            public void onStartDownload() {}
        });
    }

    /**
     * Shared show step for the draw, feed, mixed feed, self-render interstitial, patch, banner,
     * web and floating loads. The overlay is made visible first, and styleId is read now, so a new
     * layout-spinner choice affects the next render without rebuilding the config.
     */
    private void showNativeAd(NativeAdResponse adResponse) {
        rootGroup.setVisibility(View.VISIBLE);
        adResponse.setContainer (adContainer);
        adResponse.setStyle(styleId);

        // render hands back a SelfRenderAdView, which showSelfRenderAd attaches to the container
        // and tracks.
        adResponse.render(this, view -> showSelfRenderAd(view));
    }

    /**
     * Shown from the activity, like the interstitial. onPlayError and onAdError give separate
     * toasts, and onReward only announces the reward.
     */
    private void showRewardVideo(RewardAdResponse adResponse) {
        adResponse.show(this, new RewardAdListener() {

            @Override
            public void onPlayError(int code, String reason) {
                showToast("激励视频广告 播放错误，错误码: " + code + " 错误信息: " + reason);
            }

            @Override
            public void onAdError(int code, String reason) {
                showToast("激励视频广告 错误，错误码: " + code + " 错误信息: " + reason);
            }

            @Override
            public void onAdClose(AdResponse ad) {
                showToast("激励视频广告 关闭: ");
                clickCloseButton();
            }

            @Override
            public void onAdClick(AdResponse ad) {
                showToast("激励视频广告 点击: ");
            }

            @Override
            public void onAdExposed(AdResponse ad) {
                showToast("激励视频广告 曝光: ");
            }

            @Override
            public void onReward() {
                showToast("激励视频广告 产生激励: ");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {}

            @Override
            public void onDownloadTipsDialogShow() {}

            @Override
            public void onStartDownload() {}
        });
    }

    /**
     * Unlike the interstitial and reward paths, splash draws into adContainer, so the overlay is
     * shown first; its close callback runs the same teardown.
     */
    private void showSplashAd(SplashAdResponse adResponse) {
        rootGroup.setVisibility(View.VISIBLE);
        adResponse.show(adContainer, new SplashAdListener() {

            @Override
            public void onAdError(int code, String reason) {
                showToast("开屏广告 错误，错误码: " + code + " 错误信息: " + reason);
            }

            @Override
            public void onAdClose(AdResponse ad) {
                showToast("开屏广告 关闭: ");
                clickCloseButton();
            }

            @Override
            public void onAdClick(AdResponse ad) {
                showToast("开屏广告 点击: ");
            }

            @Override
            public void onAdExposed(AdResponse ad) {
                showToast("开屏广告 曝光: ");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {}

            @Override
            public void onDownloadTipsDialogShow() {}

            @Override
            public void onStartDownload() {}
        });
    }

    /**
     * Called only through showToast, which moves it onto the UI thread.
     */
    private void displayToast(String text) {
        YYToast.showToast(this, text, Toast.LENGTH_SHORT, false);
    }

    /**
     * These wrappers let load callbacks arrive on any thread. runOnUiThread runs the show step at
     * once when already on the UI thread and otherwise posts it to the main looper.
     */
    private void onInterstitialLoaded(InterstitialAdResponse adResponse) {
        runOnUiThread(() -> showInterstitial(adResponse));
    }

    private void onNativeLoaded(NativeAdResponse adResponse) {
        runOnUiThread(() -> showNativeAd(adResponse));
    }

    private void onRewardLoaded(RewardAdResponse adResponse) {
        runOnUiThread(() -> showRewardVideo(adResponse));
    }

    private void onSplashLoaded(SplashAdResponse adResponse) {
        runOnUiThread(() -> showSplashAd(adResponse));
    }

    /**
     * The same thread hop for toasts, so listener callbacks can call it from any thread.
     */
    private void showToast(String text) {
        runOnUiThread(() -> displayToast(text));
    }

    /**
     * While the overlay is visible, back closes the ad through the close button instead of
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (rootGroup.getVisibility() == View.VISIBLE) {
            clickCloseButton();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared handler for the ad buttons wired in onCreate. Each branch wraps the current
     * requestConfig in a new AdSlot with a fixed ad type number and calls the loader method for
     * that button. The listener sends results to the show helpers and errors to toasts. A Button
     * whose id matches no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        // Reached before any provider selection has built a config, or when the loader lookup in
        // buildRequestConfig returned null.
        if (mixAdLoader == null) {
            YYToast.showToast(this, "配置错误，找不到该广告商，请检查配置", Toast.LENGTH_LONG, false);
            return;
        }
        int id = v.getId();
        if (id == R.id.yy_test_mix_splash_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(10)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            // Both onAdLoaded and onAdReady forward to onSplashLoaded, and each call shows the
            // response it receives.
            mixAdLoader.loadSplash(this, slot, new SplashAdLoadListener() {
                @Override
                public void onAdLoaded(SplashAdResponse adResponse) {
                    onSplashLoaded(adResponse);
                }

                @Override
                public void onAdReady(SplashAdResponse adResponse) {
                    onSplashLoaded(adResponse);
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载开屏广告 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_draw_module_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(14)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            // The draw, feed and banner template loads share DrawAdLoadListener and use ad types
            // 14, 15 and 16; load errors are shown as toasts.
            mixAdLoader.loadDrawTemplate(this, slot, new DrawAdLoadListener() {
                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载Draw视频广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }

                @Override
                public void onAdLoaded(DrawAdResponse adResponse) {
                }
            });
        } else if (id == R.id.yy_test_mix_feed_module_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(15)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadFeedTemplate(this, slot, new DrawAdLoadListener() {
                @Override
                public void onAdLoaded(DrawAdResponse adResponse) {
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载信息流广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_banner_module_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(16)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadBannerTemplate(this, slot, new DrawAdLoadListener() {
                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载Banner广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }

                @Override
                public void onAdLoaded(DrawAdResponse adResponse) {

                }
            });
        } else if (id == R.id.yy_test_mix_full_screen_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(12)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadFullScreen(this, slot, new FullScreenAdLoadListener() {
                @Override
                public void onAdLoaded(FullScreenAdResponse fullScreenAdResponse) {

                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载全屏视频广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_reward_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(11)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadReward(this, slot, new RewardAdLoadListener() {
                @Override
                public void onAdLoaded(RewardAdResponse adResponse) {
                    onRewardLoaded(adResponse);
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载激励视频广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_insert_module_ad) {
            // Only this slot sets a sub type (2) besides its ad type (13); the loaded response
            // goes to showInterstitial.
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(13)
                    .setSubType(2)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadInterstitialTemplate(this, slot, new InterstitialAdLoadListener() {
                @Override
                public void onAdLoaded(InterstitialAdResponse adResponse) {
                    onInterstitialLoaded(adResponse);
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载插屏广告 (模板) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_draw_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(62)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            // Each native list load here and below takes adResponses.get(0) and sends it to
            // showNativeAd, so only the first response of a batch is displayed; buildRequestConfig
            // asks for a requestCount of 1.
            mixAdLoader.loadDraw(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载Draw广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_feed_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(63)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadFeed(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载信息流广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_feed_prod_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(66)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadFeedMix(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载信息流混出广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_insert_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(61)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            // This interstitial variant receives native responses and goes through the self-render
            // path in the overlay, unlike the template interstitial above.
            mixAdLoader.loadInterstitial(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载插屏广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_patch_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(60)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadPatch(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载贴片广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_banner_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(67)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadBanner(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载Banner自渲染广告 (自渲染) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_bd_web_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(68)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadWeb(this, slot, new NativeAdLoadListener() {
                @Override
                public void onAdsLoaded(@NonNull List<NativeAdResponse> adResponses) {
                    onNativeLoaded(adResponses.get(0));
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载Web广告 (百度内容信息流) 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        } else if (id == R.id.yy_test_mix_floating_ad) {
            AdSlot slot = new AdSlot.Builder()
                    .setAdType(69)
                    .setConfig(new AdConfigWrapper(requestConfig))
                    .build();
            mixAdLoader.loadFloating(this, slot, new FloatingAdLoadListener() {
                @Override
                public void onAdLoaded(FloatingAdResponse adResponse) {
                    // Passing it to onNativeLoaded requires FloatingAdResponse to be assignable to
                    // NativeAdResponse, so it is rendered like the other native ads.
                    onNativeLoaded(adResponse);
                }

                @Override
                public void onLoadError(int code, String reason, AdSlot slot) {
                    showToast("加载浮层广告 错误，错误码: " + code + " 错误信息: " + reason);
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets up the screen: hides the status bar, fills the info labels, builds both spinners,
        // binds the input fields and extra-row area, finds the overlay views and wires the ad
        // buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_test_mix);
        // The status bar hidden here is restored by the reset in onDestroy.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();

        String env = "prod";
        ((TextView) findViewById(R.id.yy_test_env)).setText("环境：" + env);
        ((TextView) findViewById(R.id.yy_test_device_id)).setText("设备ID：" + AdSdk.getDeviceId());
        ((TextView) findViewById(R.id.yy_test_user_id)).setText("用户ID：" + AdSdk.getUserId());

        // 查找默认广告商在列表中的位置，按名称或代码匹配
        boolean defaultSelect = false;
        // Counts the entries passed before the match. The default name equals the first key, so
        // the loop breaks before the first increment and selectCp stays 0; a match on the third
        // entry would give 2.
        int selectCp = 0;
        for (Map.Entry<String, String> item : cpNameToCode.entrySet()) {
            if (defaultCpName.equals(item.getValue()) || defaultCpName.equals(item.getKey())) {
                defaultSelect = true;
                break;
            }
            selectCp += 1;
        }
        // If nothing matched, a toast reports it and the first provider is used, rather than an
        // index one past the end of the list.
        if (!defaultSelect) {
            YYToast.showToast(this, "初始selectCp变量赋值错误，请检查赋值。", Toast.LENGTH_LONG, false);
            selectCp = 0;
        }

        // Spinner positions index into this array, which follows the map's insertion order, so a
        // position maps back to a label and then to its code.
        String[] cpNames = cpNameToCode.keySet().toArray(new String[0]);
        Spinner spinner = (Spinner) findViewById(R.id.yy_test_spinner_cp);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cpNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each provider selection rebuilds the config and loader at once, reading the text
                // fields as they are at that moment.
                selectedCpName = cpNames[position];
                selectedCpCode = cpNameToCode.get(selectedCpName);
                buildRequestConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the default provider. Its selection callback is the only place selectedCpCode
        // is filled, so mixAdLoader stays null until it fires.
        spinner.setSelection(selectCp);

        String[] layoutNames = layoutNameToStyle.keySet().toArray(new String[0]);
        Spinner layoutSpinner = (Spinner) findViewById(R.id.yy_test_spinner_layout);
        ArrayAdapter layoutAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, layoutNames);
        layoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layoutSpinner.setAdapter(layoutAdapter);
        layoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLayout = layoutNames[position];
                // The null check keeps the previous styleId if a label had no mapped entry.
                Integer layout = layoutNameToStyle.get(selectedLayout);
                if (layout != null) {
                    styleId = layout;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Apply button: rebuilds the config and confirms the provider and layout in a toast.
        findViewById(R.id.yy_test_custom_config).setOnClickListener(this::applyConfig);

        // These assignments must come before any buildRequestConfig call, which reads both fields
        // and extraGroup.
        appKeyInput = findViewById(R.id.yy_test_edit_app_key);
        appKeyInput.setText(defaultAppKey);
        placeIdInput = findViewById(R.id.yy_test_edit_place_id);
        placeIdInput.setText(defaultPlaceId);
        // Holds the NewAdContentExtraView rows added by addExtraField, which buildRequestConfig
        // reads.
        extraGroup = findViewById(R.id.yy_test_extra_group);
        findViewById(R.id.yy_test_extra_add).setOnClickListener(this::addExtraField);

        adContainer = findViewById(R.id.yy_test_mix_ad_view_group);
        coverGroup = findViewById(R.id.yy_test_mix_ad_view_group_cover);
        rootGroup = findViewById(R.id.yy_test_mix_ad_view_group_root);
        closeButton = findViewById(R.id.yy_test_mix_ad_view_group_close);
        // Ad close callbacks and the back key reach this listener through clickCloseButton.
        closeButton.setOnClickListener(this::clearAdContainer);

        ViewGroup mixGroup = findViewById(R.id.yy_test_mix_group);
        // Only direct Button children of this group get the activity as their click listener;
        // buttons nested deeper are not wired.
        for (int i = 0; i < mixGroup.getChildCount(); i ++) {
            View view = mixGroup.getChildAt(i);
            if (view instanceof Button) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the bar state changed in onCreate.
        ImmersionBar.with(this).reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to the last self-rendered ad view, once one has been shown.
        if (lifecycleAdView != null) {
            lifecycleAdView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleAdView != null) {
            lifecycleAdView.onResume();
        }
    }

    /**
     * One removable key/value row for request extras, inflated from its own layout into this
     * LinearLayout. buildRequestConfig reads its trimmed key and value, and its remove button
     * detaches it from whatever parent holds it.
     */
    public static class NewAdContentExtraView extends LinearLayout {

        TextView keyView, valueView;

        public NewAdContentExtraView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            inflate(getContext(), R.layout.yy_test_extra, this);
            keyView = findViewById(R.id.yy_test_extra_key);
            valueView = findViewById(R.id.yy_test_extra_value);
            findViewById(R.id.yy_test_extra_remove).setOnClickListener(this::onRemoveClick);
        }

        private void onRemoveClick(View view) {
            ViewGroup parent = (ViewGroup) getParent();
            // With no parent the row is already detached, so the click is ignored.
            if (parent != null) {
                parent.removeView(this);
            }
        }

        public String getExtraKey() {
            // Trimmed so surrounding spaces do not end up in extras keys or values. An all-space
            // entry becomes empty, and buildRequestConfig then skips the row.
            return keyView.getText().toString().trim();
        }

        public String getExtraValue() {
            return valueView.getText().toString().trim();
        }
    }
}
