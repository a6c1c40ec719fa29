/*
 * Adapter that sends each placement request to the ad SDK's loaders. init starts the SDK once with
 * the app id, and every show method then passes the SDK's ad manager, the activity kept by the
 * base class, the target container and the AdContent to one loader class. Most methods choose
 * between the express loader and the self-rendered feed loader by content type; the video,
 * full-screen and overlay methods go to their own loaders. The click-eye part reads the splash ad
 * held by the shared SplashClickEyeManager, moves its view into the window's decor view, and
 * clears it when the animation ends.
 */
package com.evveza.adreader.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.AppHelper;

import java.lang.ref.SoftReference;

/**
 * The show methods read the inherited activity field, so init (through super.init) must run before
 * any of them; showFullScreen and showOverlay use the activity passed to them instead.
 */
public class PangleSplashAdapter extends BaseAdProvider {
    @Override
    public void init(Context context, Activity activity, String appId) {
        // super.init runs first so the base class holds the context and activity before the SDK
        // starts.
        super.init(context, activity, appId);
        // asyncInit(true) lets init return before the SDK finishes starting. Both callbacks are
        // empty, so nothing here waits for or reacts to the outcome.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .asyncInit(true) //是否异步初始化sdk
                .appName(AppHelper.getAppLabel())
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .directDownloadNetworkType(4, 5, 3, 1) //允许直接下载的网络状态集合
                .titleBarTheme(1)
                .allowShowPageWhenScreenLock(true) // 是否允许在锁屏页展示广告点击后的落地页
                .supportMultiProcess(true) //是否支持多进程，true支持
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    @Override
    public void loadAd(AdContent content, ViewGroup adContainer) {
        // Type 2 goes to the express loader; every other type, including unknown ones, falls to
        // the self-rendered feed loader with video turned off.
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), adContainer, content);
        } else {
            // 信息流的自渲染
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
        }
    }

    @Override
    public void showBanner(AdContent content, ViewGroup adContainer) {
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), adContainer, content);
        } else {
            // 信息流的自渲染
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
        }
    }

    @Override
    public void showInterstitial(AdContent content, ViewGroup adContainer) {
        // 信息流的自渲染
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
    }

    @Override
    public void showFeed(AdContent content, ViewGroup container) {
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
    }

    @Override
    public void showSplash(AdContent content, ViewGroup container) {
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
    }

    @Override
    public void showVideo(AdContent content, ViewGroup adContainer) {
        // Same feed loader as showFeed, but the last argument is true, the only feed call here
        // that sets it.
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, true);
    }

    @Override
    public void showNative(AdContent content, ViewGroup container) {
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), container, content);
        } else {
            // 信息流的自渲染
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
        }
    }

    @Override
    public void showDraw(AdContent content, ViewGroup adContainer) {
        // Video type 2 is shown through the reward video loader with fixed arguments: a label,
        // amount 1, an empty JSON extra and true. Any other video type goes to the full-screen
        // video loader.
        if (content.getVideoType() == 2) {
            RewardVideoLoader.loadRewardVideo(activity, TTAdSdk.getAdManager(), content, "全屏视频", 1, "{}", true);
        } else {
            FullScreenVideoLoader.loadFullScreenVideo(activity, TTAdSdk.getAdManager(), adContainer, content);
        }
    }

    @Override
    public void showCoupon(AdContent content, ViewGroup container) {
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), container, content);
        } else {
            // 信息流的自渲染
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
        }
    }

    @Override
    public void showPopup(AdContent content, ViewGroup container) {
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), container, content);
        } else {
            // 信息流的自渲染
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
        }
    }

    @Override
    public void showFullScreen(Activity activity, AdContent content) {
        // Uses the activity passed in rather than the stored field, and a different full-screen
        // loader from showDraw's.
        FullScreenVideoLoader2.loadFullScreenVideo(activity, content, TTAdSdk.getAdManager());
    }

    @Override
    public void showEmbed(AdContent content, ViewGroup adContainer) {
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
    }

    @Override
    public void showBlock(AdContent content, ViewGroup adContainer) {
        if (content.getType() == 2) {
            // 横幅插屏的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), adContainer, content);
        } else {
            // 自渲染插屏广告
            FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
        }
    }

    @Override
    public void showMixed(AdContent content, ViewGroup container) {
        if (content.getType() == 2) {
            // 信息流，横幅的Express渲染
            ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), container, content);
        } else {
            // For non-express types, style "adSplash" loads a splash ad and every other style
            // loads a feed ad. The style is dereferenced here, so it must not be null.
            if (content.getStyle().equals("adSplash")) {
                // post runs the splash load on the container's UI thread after the current pass,
                // so the container is attached and laid out when the loader uses it.
                container.post(() -> new SplashAdLoader().loadSplash(activity, TTAdSdk.getAdManager(), container, content));
            } else {
                // 信息流的自渲染
                FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), container, content, false);
            }
        }
    }

    @Override
    public void playVideo(AdContent content, ViewGroup adContainer, String reward, int amount, String extra, boolean userVideo) {
        // The reward, amount, extra and userVideo values go to the reward loader unchanged;
        // adContainer is not used.
        RewardVideoLoader.loadRewardVideo(activity, TTAdSdk.getAdManager(), content, reward, amount, extra, userVideo);
    }

    @Override
    public void showOverlay(Activity activity, AdContent content, ViewGroup container, View overlayView, boolean allowAdVideo, int overlayToggleDelay) {
        // Deferred with post, like the splash branch of showMixed. overlayView is not passed on;
        // allowAdVideo and the toggle delay go to the click-eye splash loader.
        container.post(() -> new SplashClickEyeLoader().loadSplashAd(activity, TTAdSdk.getAdManager(), container, content, allowAdVideo, overlayToggleDelay));
    }

    @Override
    public void showIcon(AdContent content, ViewGroup adContainer) {
        ExpressAdLoader.loadExpressAd(activity, TTAdSdk.getAdManager(), adContainer, content);
    }

    @Override
    public void showFloat(AdContent content, ViewGroup adContainer) {
        FeedAdLoader.loadFeedAd(activity, TTAdSdk.getAdManager(), adContainer, content, false);
    }

    /**
     * Listener set on the splash ad. Only the finish callback acts: it removes the moved view once
     * and then resets the shared manager.
     */
    private static class ClickEyeListener implements ISplashClickEyeListener {
        private SoftReference<View> viewRef;

        public ClickEyeListener(View clickEyeView, TTSplashAd ad) {
            this.viewRef = new SoftReference<View>(clickEyeView);
            new SoftReference<TTSplashAd>(ad);
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
        }

        /**
         * After the view is removed, viewRef is set to null so a second finish call skips removal.
         * The manager is reset on every call, even when the view was already gone.
         */
        @Override
        public void onSplashClickEyeAnimationFinish() {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().setVisibility(View.GONE);
                AppUtils.removeFromParent(viewRef.get());
                viewRef = null;
            }
            SplashClickEyeManager.getInstance().reset();
        }

        @Override
        public boolean isSupportSplashClickEye(boolean fromSplashAd) {
            // Returning false reports to the SDK that click-eye is not supported for this
            // listener, whatever fromSplashAd is.
            return false;
        }
    }

    /**
     * Runs only when the manager has click-eye turned on. It moves the splash view first, then
     * attaches the listener that will remove that view. With no stored splash ad, the view can
     * still be moved but no listener is set.
     */
    public void showSplashClickEye(Activity activity) {
        SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
        if (!manager.isClickEyeEnabled()) {
            return;
        }
        View clickEyeView = createClickEyeView(activity);
        if (clickEyeView != null) {
            // Turning off the activity transition animation when a view was moved keeps the
            // default transition from playing over the moved splash view.
            activity.overridePendingTransition(0, 0);
        }
        TTSplashAd ad = manager.getSplashAd();
        ClickEyeListener clickEyeListener = new ClickEyeListener(clickEyeView, ad);
        if (ad != null) {
            ad.setSplashClickEyeListener(clickEyeListener);
        }
    }

    /**
     * Moves the splash view from the activity's content view into the decor view. When the move
     * animation ends, the SDK is told through splashClickEyeAnimationFinish, and that in turn
     * leads to the listener's finish callback.
     */
    private View createClickEyeView(final Activity activity) {
        SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
        final TTSplashAd splashAd = manager.getSplashAd();
        View content = activity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        return manager.moveSplashView(container, (ViewGroup) content, new SplashClickEyeManager.ClickEyeCallback() {
            @Override
            public void onStart(int animTime) {
            }

            @Override
            public void onEnd() {
                splashAd.splashClickEyeAnimationFinish();
            }
        });
    }
}
