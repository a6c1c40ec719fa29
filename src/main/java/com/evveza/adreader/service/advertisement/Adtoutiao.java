/*
 * Loads ads from an external ad SDK and places them in views supplied by callers of a reading app.
 * It covers splash, bookshelf banner, read-page native banner, chapter feed, chapter-end feed,
 * embedded native ad and rewarded video. Each load path first calls init with the AdContent's app
 * key and builds an AdSlot from the place id and a size. Anonymous listener callbacks then inflate
 * a layout, bind text, image and a call-to-action button, and register click tracking through
 * AdAnalytics. Outcomes reach callers as integer codes through AdContentEngine listeners, and two
 * static flags record whether the chapter and chapter-end ads are placed.
 */
package com.evveza.adreader.service.advertisement;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.compat.runtime.error.trace.util.log.ExceptionLogger;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.service.AdContentLoader;
import com.evveza.adreader.service.analytics.AdAnalytics;
import com.evveza.adreader.service.config.AdConfig;
import com.evveza.adreader.service.model.AdContent;
import com.evveza.adreader.util.AdLayoutConfig;
import com.evveza.adreader.util.AppLog;
import com.evveza.adreader.view.dlg.DialogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static; the two flags below are the only state and are shared by every caller
 * and every callback that touches them.
 */
public class Adtoutiao {
    /**
     * Cleared by loadReadPageChapterEnd and set once showNativeFeedEnd or showBanner has attached
     * a view; read by showReadPageChapterEnd.
     */
    private static boolean mChapterEndAdSucces = false;
    /**
     * Cleared by loadReadPageChapter and set in showNativeFeed's callback when an ad is attached
     * or an existing one is kept; read by showReadPageChapter.
     */
    private static boolean mChapterAdSucces = false;

    /**
     * Initializes the SDK with a fresh config on every call and uses the AdContent's app key as
     * the app id. Every show and load method calls this again rather than caching the returned
     * manager. The numeric builder arguments are passed as they stand.
     */
    public static TTAdManager init(Context context, final AdContent adContent) {
        return TTAdSdk.init(context, new TTAdConfig.Builder().appId(adContent.getAppKey())
                .appName("示例小说").allowShowNotify(true).allowShowPageWhenScreenLock(true)
                .titleBarTheme(1).allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(4, 3).build());
    }

    /**
     * Requests an image sized to the container's current width and height, so a container not yet
     * laid out asks for 0 by 0. Error and timeout both report -1, and skip and time-over both
     * report 0. Show and click are tracked with the flag false and true respectively.
     */
    public static void showSplash(final Context context, final ViewGroup splashContainer, TextView jumpButton, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener) {
        final TTAdNative mTTAdNative = init(context, adContent).createAdNative(context);
        int width = splashContainer.getWidth();
        int height = splashContainer.getHeight();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        // The trailing 2000 is the timeout argument of this loadSplashAd overload; onTimeout and
        // onError report the same -1, so the caller cannot tell them apart.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                adListener.adStatus(-1);
            }

            @Override
            public void onTimeout() {
                adListener.adStatus(-1);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                View view = ad.getSplashView();
                // The clear is guarded so that a failure removing old content is logged and the
                // splash view is still added.
                try {
                    splashContainer.removeAllViews();
                } catch (Exception e) {
                    ExceptionLogger.logException(e);
                }
                splashContainer.addView(view);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // In this class the boolean given to trackAdEvent is true for clicks and
                        // false for impressions.
                        AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), true);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
                    }

                    @Override
                    public void onAdSkip() {
                        adListener.adStatus(0);
                    }

                    @Override
                    public void onAdTimeOver() {
                        adListener.adStatus(0);
                    }
                });
            }

        }, 2000);

    }


    /**
     * Goes through the SDK banner path with isReload and isCarousel both true. The banner height
     * therefore starts from the container's height, and the slide interval comes from
     * AdContent.getTime.
     */
    public static void showBookShelfBanner(Context context, ViewGroup bannerContainer, AdContent adContent, AdContentEngine.AdContentEngineListener adListener) {
        Adtoutiao.showBanner(context, bannerContainer, true, adContent, adListener, true);
    }

    /**
     * The read-page banner uses the native ad path, not the banner path. isLoadNew, sourceId and
     * pos only decide and shape the failure hand-off to AdContentEngine.
     */
    public static void showReadPageBanner(Context context, ViewGroup bannerContainer, AdContent adContent, AdContentEngine.AdContentEngineListener adListener, boolean isLoadNew, int sourceId, int pos) {
        Adtoutiao.showNativeBanner(context, bannerContainer, false, adContent, adListener, false, isLoadNew, sourceId, pos);
    }

    /**
     * Delegates to the private overload with isLoadNew fixed to false, so nothing here suppresses
     * behaviour tied to that flag.
     */
    public static void showRewardVideo(Context context, AdContent adContent, AdContentEngine.AdContentEngineRewardVideoListener adListener, boolean isTryAgain) {
        Adtoutiao.showRewardVideo(context, adContent, adListener, false, isTryAgain);
    }

    /**
     * Embed ads use the native path with the embed layout; isLoadNew true suppresses the fallback
     * calls to AdContentEngine on failure or an empty result.
     */
    public static void showEmbed(Context context, ViewGroup embedContainer, AdContent adContent, AdContentEngine.AdContentEngineListener adListener, boolean isLoadNew) {
        Adtoutiao.showNativeEmbed(context, embedContainer, false, adContent, adListener, false, isLoadNew);
    }

    /**
     * The answer depends on a load that completes asynchronously. Right after
     * loadReadPageChapterEnd it is false until the feed callback has attached the ad. showBanner
     * also sets this same flag.
     */
    public static boolean showReadPageChapterEnd(Context context, ViewGroup adContainer, AdContent adData) {
        //return true or false, not add ad view
        return mChapterEndAdSucces;
    }

    /**
     * Stays false after loadReadPageChapter until showNativeFeed's callback runs, and remains
     * false if that load fails or returns nothing.
     */
    public static boolean showReadPageChapter(Context context, ViewGroup bannerContainer, AdContent adContent) {
        //return true or false, not add ad view
        return mChapterAdSucces;
    }

    /**
     * The reset comes before the load, so a true left from an earlier chapter is not reported
     * while the new request is still pending.
     */
    public static void loadReadPageChapterEnd(Context context, ViewGroup adContainer, AdContent adData, boolean isLoadNew) {
        mChapterEndAdSucces = false;
        showNativeFeedEnd(context, adContainer, adData, isLoadNew);
    }

    /**
     * Same reset-then-load order as the chapter-end variant. The listener gets -1 on failure and 2
     * when an ad is shown or one is already present.
     */
    public static void loadReadPageChapter(Context context, ViewGroup bannerContainer, AdContent adContent, boolean isLoadNew, int sourceId, int pos, AdContentEngine.AdContentEngineListener adListener) {
        mChapterAdSucces = false;
        showNativeFeed(context, bannerContainer, adContent, isLoadNew, sourceId, pos, adListener);
    }

    /**
     * A null container is ignored, and exceptions are logged rather than thrown. The chapter flag
     * is left unchanged.
     */
    public static void releaseReadPageChapter(Context context, ViewGroup currentAdContainer) {
        if (currentAdContainer != null) {
            try {
                currentAdContainer.removeAllViews();
                currentAdContainer.setVisibility(View.GONE);
            } catch (Exception e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static void releaseReadPageChapterEnd(Context context) {
    }

    public static void hideBookShelfBanner() {
    }

    public static void hideReadPageBanner() {

    }

    /**
     * Requests one feed ad of the configured size, defaulting to 690 by 338 when AdContent gives a
     * non-positive width or height. On error the fallback runs only when isLoadNew is false.
     */
    private static void showNativeFeedEnd(final Context context, final ViewGroup viewGroup, final AdContent adContent, final boolean isLoadNew) {
        TTAdManager ttAdManager = Adtoutiao.init(context, adContent);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        int width = adContent.getWidth() > 0 ? adContent.getWidth(): 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight(): 338;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (!isLoadNew)
                    AdContentEngine.getInstance().loadPageChapterEndAdError(context, viewGroup);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ad) {
                // A null or empty list returns without any fallback call, unlike onError, and
                // leaves the flag false.
                if (ad == null || ad.isEmpty()) {
                    return;
                }
                final TTFeedAd mTTFeedAd = ad.get(0);
                // The container is passed only so the inflater can build layout params; the view
                // is not attached until the container has been cleared below.
                final View adView = LayoutInflater.from(context).inflate(R.layout.tt_rd_chapter_end_feed_ad, viewGroup, false);
                if (adView == null) {
                    return;
                }
                viewGroup.removeAllViews();
                // The marker view ad_pre_view is looked up in the container's parent. If the
                // parent or the marker is missing, the exception is swallowed and the ad is still
                // shown.
                try {
                    ((View) viewGroup.getParent()).findViewById(R.id.ad_pre_view).setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                // Assumes the container sits in a LinearLayout; weight 1 lets it take the
                // remaining space there.
                LinearLayout.LayoutParams adViewparams = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                adViewparams.weight = 1.0f;
                viewGroup.setLayoutParams(adViewparams);
                viewGroup.addView(adView);
                viewGroup.setVisibility(View.VISIBLE);
                // Set after the view is attached and before binding, so it is true even if binding
                // throws later.
                mChapterEndAdSucces = true;
                AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
                // With a null mask, a dislike here only clears and hides the container.
                setFeedAdData(adView, mTTFeedAd, viewGroup, adContent,null);
            }
        });
    }


    /**
     * Same request shape as showNativeFeedEnd, but it reports to adListener and may keep an ad
     * already on screen instead of replacing it.
     */
    private static void showNativeFeed(final Context context, final ViewGroup viewGroup, final AdContent adContent, final boolean isLoadNew, final int sourceId, final int pos, final AdContentEngine.AdContentEngineListener adListener) {
        TTAdManager ttAdManager = Adtoutiao.init(context, adContent);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        int width = adContent.getWidth() > 0 ? adContent.getWidth(): 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight(): 338;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The fallback receives sourceId and pos so AdContentEngine can act for that
                // position; the listener gets -1 whether or not the fallback runs.
                if (!isLoadNew)
                    AdContentEngine.getInstance().loadPageChapterAdError(context, viewGroup, sourceId, pos);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ad) {
                // As in the chapter-end feed, an empty result notifies neither the listener nor
                // AdContentEngine.
                if (ad == null || ad.isEmpty()) {
                    return;
                }

                // The container must already have a parent here; its visibility decides whether
                // the current ad is kept.
                ViewGroup parentView = ((ViewGroup) viewGroup.getParent());
                AppLog.log("onFeedAdLoad visibility: %b , child: %d", parentView.getVisibility() == View.VISIBLE, viewGroup.getChildCount());

                // If the parent is visible and the container already holds a view, the new ad is
                // dropped. The flag is set and 2 is reported, so a reload does not swap an ad the
                // reader can already see.
                if (parentView.getVisibility() == View.VISIBLE && viewGroup.getChildCount() > 0) {
                    mChapterAdSucces = true;
                    if (adListener != null) {
                        adListener.adStatus(2);
                    }
                    return;
                }

                final TTFeedAd mTTFeedAd = ad.get(0);
                // The chapter feed reuses the chapter-end layout, so both bind through the same
                // view ids in setFeedAdData.
                final View adView = LayoutInflater.from(context).inflate(R.layout.tt_rd_chapter_end_feed_ad, viewGroup, false);
                if (adView == null) {
                    return;
                }
                viewGroup.removeAllViews();
                try {
                    ((View) viewGroup.getParent()).findViewById(R.id.ad_pre_view).setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                LinearLayout.LayoutParams adViewparams = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                adViewparams.weight = 1.0f;
                viewGroup.setLayoutParams(adViewparams);
                viewGroup.addView(adView);
                // Unlike the chapter-end path, the container's visibility is not changed here.
                mChapterAdSucces = true;
                AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
                // The mask is looked up in the Activity, so the context must be one. A dislike
                // hides this mask together with the container.
                setFeedAdData(adView, mTTFeedAd, viewGroup, adContent, ((Activity) context).findViewById(R.id.ad_container_mask));
                if (adListener != null) {
                    adListener.adStatus(2);
                }
            }
        });
    }

    /**
     * Binds a feed ad into the inflated chapter layout: it sets title and description, loads the
     * first image, labels the action button by interaction type and registers the view for clicks.
     * Dislike handling uses the caller's container and optional mask.
     */
    private static void setFeedAdData(View adView, TTFeedAd mTTFeedAd, ViewGroup viewGroup, AdContent adContent, View viewMask) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(mTTFeedAd.getTitle());
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(mTTFeedAd.getDescription());
        ImageView feedbackImg = (ImageView) adView.findViewById(R.id.img_native_dislike);
        bindDislikeAction(mTTFeedAd, feedbackImg, viewGroup, viewMask);
        List<TTImage> image = mTTFeedAd.getImageList();
        // Only the first image is used, and only when the SDK marks it valid. Glide is bound to
        // the application context, so the request follows the application lifecycle rather than
        // the Activity's, and load errors are only logged.
        if (image != null && !image.isEmpty()) {
            TTImage mTTImage = image.get(0);
            if (mTTImage != null && mTTImage.isValid()) {
                try {
                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(viewGroup.getContext().getApplicationContext())
                            .load(mTTImage.getImageUrl())
                            .apply(requestOptions)
                            .into((ImageView) adView.findViewById(R.id.iv_native_image));
                } catch (Exception e) {
                    AppLog.log(Adtoutiao.class.getSimpleName() + "error: %s", e.getMessage());
                }
            }
        }

        TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
        // Types 2 and 3 share one label. Type 4 also hands the SDK the Activity from the ad view's
        // context, which must therefore be an Activity. Any other value hides the button.
        switch (mTTFeedAd.getInteractionType()) {
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            case 4:
                mTTFeedAd.setActivityForDownloadApp((Activity) adView.getContext());
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("点击下载");
                break;
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            default:
                creativeButton.setVisibility(View.GONE);
        }

        // The whole ad view counts as both a click area and a creative area; the button is added
        // only to the creative list, and feedbackImg is passed as the dislike view.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adView);
        creativeViewList.add(creativeButton);

        mTTFeedAd.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList, feedbackImg,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(final TTNativeAd ad) {
                    }

                    @Override
                    public void onAdClicked(final View view, TTNativeAd ad) {
                        // Both click callbacks record the same click event, each guarded against a
                        // null ad.
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);

                    }
                });
    }

    /**
     * Read-page native banner: the inflated view goes into the child with id adView inside the
     * container rather than into the container itself, replacing that child's previous content.
     */
    private static void showNativeBanner(final Context context, final ViewGroup viewGroup, final boolean isReload, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener, final boolean isCarousel, final boolean isLoadNew, final int sourceId, final int pos) {
        TTAdManager ttAdManager = Adtoutiao.init(context, adContent);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        int width = adContent.getWidth() > 0 ? adContent.getWidth(): 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight(): 338;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId()) //广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        // On error the engine's error handler runs. An empty result instead asks AdContentEngine
        // to show the read-page banner again with its reload argument true. Both happen only when
        // isLoadNew is false.
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                if (!isLoadNew)
                    AdContentEngine.getInstance().showReadPageBannerAdError(context, viewGroup, adListener, sourceId, pos);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (!isLoadNew)
                        AdContentEngine.getInstance().showReadPageBannerAd(context, viewGroup, adListener, true, sourceId, pos);
                    return;
                }
                final View adView = LayoutInflater.from(context).inflate(R.layout.tt_rd_banner_native_ad, viewGroup, false);
                if (adView == null) {
                    return;
                }
                // Weight 8 assumes a LinearLayout parent; the -1 values in the RelativeLayout
                // params below are MATCH_PARENT for both sides.
                LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                mLinearLayoutParams.weight = 8.0f;
                viewGroup.setLayoutParams(mLinearLayoutParams);

                // Precondition: the container must contain a ViewGroup with id adView.
                ViewGroup adViewContainer = (ViewGroup)viewGroup.findViewById(R.id.adView);
                adViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                adViewContainer.removeAllViews();
                adViewContainer.addView(adView);
                viewGroup.setVisibility(View.VISIBLE);
                // Status 2 and the impression are reported before the ad data is bound.
                if (adListener != null) {
                    adListener.adStatus(2);
                }
                //show ad event
                AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);

                // Only the first ad is used, matching the ad count of one in the slot.
                final TTNativeAd mTTNativeAd = ads.get(0); //set ad data
                setAdData(adView, mTTNativeAd, viewGroup, adContent);
            }
        });
    }

    /**
     * Requests one rewarded video with a reward amount of 20, the user id from AdConfig and
     * orientation 1, and plays it as soon as it loads. Events are logged, tracked, and reported
     * through AdContentLoader on the UI thread. These reports use the site id and cp of
     * AdContentEngine's reward-video AdContent, not those of the adContent argument.
     */
    private static void showRewardVideo(final Context context, final AdContent adContent,
                                        final AdContentEngine.AdContentEngineRewardVideoListener adListener, final boolean isLoadNew, final boolean isTryAgain) {
        TTAdManager ttAdManager = Adtoutiao.init(context, adContent);
        int width = adContent.getWidth() > 0 ? adContent.getWidth(): 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight(): 338;
        AdSlot adSlot = new AdSlot.Builder()
                //广告id
                .setCodeId(adContent.getPlaceId())
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setRewardName("分钟")
                .setRewardAmount(20)
                .setUserID(AdConfig.getUserId(context))
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();
        TTAdNative adNative = ttAdManager.createAdNative(context);

        // Read once before loading, so every callback below reports the same ids even if the
        // engine's reward content changes afterwards.
        final int repSiteId = AdContentEngine.getInstance().rewardVideoAdContent().getSiteId();
        final String repCp = AdContentEngine.getInstance().rewardVideoAdContent().getCp();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            // Results of reports routed through this callback are only logged.
            private AdContentLoader.Callback listener = result -> {
                AppLog.log("object -> %s", String.valueOf((Object) result));
            };

            // Used only for the second report sent on close. The reward event is tracked when
            // AdContentLoader invokes this callback.
            private AdContentLoader.Callback beginListener = result -> {
                AppLog.log("object begin -> %s", String.valueOf((Object) result));
                AdAnalytics.trackRewardEvent(context, repSiteId, repCp, null);
            };

            @Override
            public void onError(int code, String message) {
                AppLog.log("onError", new Object[0]);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onRewardVideoCached() {
                AppLog.log("onRewardVideoCached", new Object[0]);
                if (adListener != null) {
                    // Status 2 is sent when the video is cached, before it is shown.
                    adListener.adStatus(2);
                }

                ((Activity) context).runOnUiThread(() -> {
                    // Reports are posted to the UI thread through the Activity, so the context
                    // must be an Activity here and in every callback below.
                    AdContentLoader.getInstance().report(context, listener, "video", repSiteId, "onRewardVideoCached", "视频已缓存", "true");
                });
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // The listener is attached before showRewardVideoAd at the end, so it is in place
                // from the first playback event.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AppLog.log("onAdShow", new Object[0]);
                        //展示当前广告事件
                        AdAnalytics.trackAdEvent(context, repSiteId, repCp, false);

                        ((Activity) context).runOnUiThread(() -> {
                            AdContentLoader.getInstance().report(context, listener, "video", repSiteId, "onAdShow", "视频展示", "true");
                        });
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AppLog.log("onAdVideoBarClick", new Object[0]);
                        AdAnalytics.trackAdEvent(context, repSiteId, repCp, true);
                    }

                    @Override
                    public void onAdClose() {
                        AppLog.log("onAdClose", new Object[0]);
                        if (adListener != null) {
                            // Close reports 4 and refreshes the reward state before posting two
                            // reports; only the second, through beginListener, leads to
                            // trackRewardEvent. Exceptions from posting are logged.
                            adListener.adStatus(4);
                        }
                        AdConfig.refreshRewardState(context);

                        try {
                            ((Activity) context).runOnUiThread(() -> {
                                AdContentLoader.getInstance().report(context, listener, "video", repSiteId, "onAdClose", "视频关闭", "true");
                            });

                            ((Activity) context).runOnUiThread(() -> {
                                AdContentLoader.getInstance().report(context, beginListener, "video", repSiteId, "onAdClose", "激励视频上报", "true");
                            });
                        } catch (Exception e) {
                            AppLog.log("onAdClose error %s", e.getMessage());
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        AppLog.log("onVideoComplete", new Object[0]);
                        ((Activity) context).runOnUiThread(() -> {
                            AdContentLoader.getInstance().report(context, listener, "video", repSiteId, "onVideoComplete", "视频播放完成", "true");
                        });

                        // refreshRewardState is called on completion, on reward verification and
                        // on close, so it can run up to three times for one viewing.
                        AdConfig.refreshRewardState(context);
                    }

                    @Override
                    public void onVideoError() {
                        AppLog.log("onVideoError", new Object[0]);
                        ((Activity) context).runOnUiThread(() -> {
                            AdContentLoader.getInstance().report(context, listener, "video", repSiteId, "onVideoError", "播放视频异常", "false");
                        });

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        AppLog.log("onRewardVerify", new Object[0]);
                        // The refresh runs regardless of the rewardVerify flag and the reported
                        // amount.
                        AdConfig.refreshRewardState(context);
                    }
                });
                // The video is shown immediately on load, on the Activity that the context must
                // be.
                ad.showRewardVideoAd((Activity) context);
            }
        });
    }

    //set ad data for read page banner
    private static void setAdData(final View adView, TTNativeAd mTTNativeAd, final ViewGroup viewGroup, final AdContent adContent) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(mTTNativeAd.getTitle()); //广告标题
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(mTTNativeAd.getDescription()); //广告描述
        // Binds a read-page native ad. When getCanClosed returns 1 the dislike icon is hidden; any
        // other value shows it.
        ImageView feedbackImg = (ImageView) adView.findViewById(R.id.img_native_dislike);
        if (adContent.getCanClosed() == 1) {
            //不可关闭
            feedbackImg.setVisibility(View.GONE);
        } else {
            //可关闭
            feedbackImg.setVisibility(View.VISIBLE);
        }
        // Bound even when the icon is hidden. With a null mask, a dislike clears the adView child
        // and makes the container invisible.
        bindDislikeAction(mTTNativeAd, feedbackImg, viewGroup, null);
        // Image handling matches setFeedAdData: only the first image, only if valid, loaded
        // through Glide with errors logged.
        List<TTImage> image = mTTNativeAd.getImageList(); //set broadcast image
        if (image != null && !image.isEmpty()) {
            TTImage mTTImage = image.get(0);
            if (mTTImage != null && mTTImage.isValid()) {
                try {
                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(viewGroup.getContext().getApplicationContext())
                            .load(mTTImage.getImageUrl())
                            .apply(requestOptions)
                            .into((ImageView) adView.findViewById(R.id.iv_native_image));
                } catch (Exception e) {
                    AppLog.log(Adtoutiao.class.getSimpleName() + "error: %s", e.getMessage());
                }
            }
        }

        TTImage icon = mTTNativeAd.getIcon();
        if (icon != null && icon.isValid()) {
        }

        TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
        // Same label mapping as in setFeedAdData, including the Activity requirement for type 4.
        switch (mTTNativeAd.getInteractionType()) {
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            case 4:
                mTTNativeAd.setActivityForDownloadApp((Activity) adView.getContext());
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("点击下载");
                break;
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            default:
                creativeButton.setVisibility(View.GONE);
        }
        //广告公共容器View
        ViewGroup container = (ViewGroup) adView;
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adView);
        creativeViewList.add(creativeButton);

        // Registers the same click and creative areas as the feed binding; both click callbacks
        // track a click.
        mTTNativeAd.registerViewForInteraction(container, clickViewList, creativeViewList, feedbackImg,
                new TTNativeAd.AdInteractionListener() {

                    @Override
                    public void onAdShow(final TTNativeAd ad) {

                    }

                    @Override
                    public void onAdClicked(final View view, TTNativeAd ad) {
                        //banner click
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        //banner click
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);
                    }
                }


        );

    }


    /**
     * Embed ads: the container gets match-parent FrameLayout params. Its height is then forced to
     * AdLayoutConfig.embedHeight and its top margin to its current top before relayout. The height
     * applied is the one left by the previous bind, because setEmbedAdData recomputes embedHeight
     * only after this layout step.
     */
    private static void showNativeEmbed(final Context context, final ViewGroup viewGroup, final boolean isReload, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener, final boolean isCarousel, final boolean isLoadNew) {
        TTAdManager ttAdManager = Adtoutiao.init(context, adContent);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        int width = adContent.getWidth() > 0 ? adContent.getWidth(): 690;
        int height = adContent.getHeight() > 0 ? adContent.getHeight(): 338;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId()) //广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // Failure and empty-result handling mirror the read-page banner, using the embed
                // variants and only when isLoadNew is false.
                if (!isLoadNew)
                    AdContentEngine.getInstance().showEmbedAdError(context, viewGroup, adListener);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (!isLoadNew)
                        AdContentEngine.getInstance().showEmbedAd(context, viewGroup, adListener, true);
                    return;
                }

                final View adView = LayoutInflater.from(context).inflate(R.layout.tt_rd_embed_native_ad, viewGroup, false);
                if (adView == null) {
                    return;
                }

                // -1 is MATCH_PARENT; this assumes the container's parent accepts FrameLayout
                // params.
                FrameLayout.LayoutParams frameLayoutParams= new FrameLayout.LayoutParams(
                        -1,-1);
                viewGroup.setLayoutParams(frameLayoutParams);
                // FrameLayout.LayoutParams extends MarginLayoutParams, so the cast holds. The
                // object is the one just set, so the height and margin changes below edit the live
                // params.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();

                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
                viewGroup.removeAllViews();
                viewGroup.addView(adView, relativeLayoutParams);

                AppLog.log("AdContentEngine", "heitght: " + AdLayoutConfig.embedHeight);
                if (marginLayoutParams.height != AdLayoutConfig.embedHeight) {
                    marginLayoutParams.height = AdLayoutConfig.embedHeight;
                }

                // The top margin copies the view's current top position, and requestLayout applies
                // the new height and margin.
                marginLayoutParams.topMargin = viewGroup.getTop();
                viewGroup.requestLayout();

                viewGroup.setVisibility(View.VISIBLE);
                if (adListener != null) {
                    adListener.adStatus(2);
                }
                //show ad event
                AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);

                final TTNativeAd mTTNativeAd = ads.get(0); //set ad data
                setEmbedAdData(adView, mTTNativeAd, viewGroup, adContent, adListener);
            }
        });
    }

    //set ad data for embedded ad
    private static void setEmbedAdData(final View adView, TTNativeAd mTTNativeAd, final ViewGroup viewGroup, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(mTTNativeAd.getTitle()); //广告标题
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(mTTNativeAd.getDescription()); //广告描述
        // Binds an embedded ad like setAdData, but with the embed dislike handler, and it also
        // recomputes AdLayoutConfig.embedHeight from the first image.
        ImageView feedbackImg = (ImageView) adView.findViewById(R.id.img_native_dislike);
        if (adContent.getCanClosed() == 1) {
            //不可关闭
            feedbackImg.setVisibility(View.GONE);
        } else {
            //可关闭
            feedbackImg.setVisibility(View.VISIBLE);
        }
        // This handler collapses the whole container with GONE instead of clearing an adView
        // child.
        bindEmbedDislikeAction(mTTNativeAd, feedbackImg, viewGroup, adListener);
        List<TTImage> image = mTTNativeAd.getImageList(); //set broadcast image
        if (image != null && !image.isEmpty()) {
            TTImage mTTImage = image.get(0);
            int windowWidth = getWidth(adView.getContext());
            ImageView iv_native_image = adView.findViewById(R.id.iv_native_image);
            // 图片按屏幕宽度的3/10缩放，据此算出嵌入广告的高度
            float mWindowWidthFinal = windowWidth * 3.0f / 10.0f;
            // A missing first image or a zero image width leaves embedHeight as it was; a zero
            // width would make f infinite, which new BigDecimal(double) rejects.
            if (mTTImage != null && mTTImage.getWidth() > 0) {
                // Example: a 1080-pixel window gives 324; for an image 690 wide, 324 divided by
                // 690 is about 0.4696.
                float f = mWindowWidthFinal / ((float) mTTImage.getWidth());
                BigDecimal bigDecimal = new BigDecimal((double) f);
                // Rounding mode 4 is BigDecimal's ROUND_HALF_UP, so 0.4696 becomes 0.47.
                f = bigDecimal.setScale(2, 4).floatValue();
                // Continuing the example with an image 388 high: 0.47 times 388 is about 182.36,
                // truncated to 182, plus 20 gives 202. The value is used by the next embed layout.
                AdLayoutConfig.embedHeight = (int) (f * ((float) mTTImage.getHeight())) + 20;
            }

            if (mTTImage != null && mTTImage.isValid()) {
                try {
                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(viewGroup.getContext().getApplicationContext())
                            .load(mTTImage.getImageUrl())
                            .apply(requestOptions)
                            .into(iv_native_image);
                } catch (Exception e) {
                    AppLog.log(Adtoutiao.class.getSimpleName() + "error: %s", e.getMessage());
                }
            }
        }

        TTImage icon = mTTNativeAd.getIcon();
        if (icon != null && icon.isValid()) {
        }

        TextView creativeButton = adView.findViewById(R.id.btn_native_creative);
        switch (mTTNativeAd.getInteractionType()) {
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            case 4:
                mTTNativeAd.setActivityForDownloadApp((Activity) adView.getContext());
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("点击下载");
                break;
            case 5:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            default:
                creativeButton.setVisibility(View.GONE);
        }
        //广告公共容器View
        ViewGroup container = (ViewGroup) adView;
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(adView);
        creativeViewList.add(creativeButton);

        mTTNativeAd.registerViewForInteraction(container, clickViewList, creativeViewList, feedbackImg,
                new TTNativeAd.AdInteractionListener() {

                    @Override
                    public void onAdShow(final TTNativeAd ad) {

                    }

                    @Override
                    public void onAdClicked(final View view, TTNativeAd ad) {
                        //banner click
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        //banner click
                        if (ad != null)
                            AdAnalytics.trackAdEvent(viewGroup.getContext(), adContent.getSiteId(), adContent.getCp(), true);
                    }
                }


        );

    }

    /**
     * Full display width in pixels from the resources' display metrics, not the container width.
     */
    private static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Dislike handling for feed and read-page banner ads. Choosing a reason clears the adView
     * child if present, makes the container INVISIBLE so it keeps its space, and hides the
     * optional mask. It then shows a confirm dialog that opens WebViewActivity on confirm.
     * Exceptions in this handler are swallowed.
     */
    private static void bindDislikeAction(final TTNativeAd ad, View dislikeView, final ViewGroup viewGroup, final View avMask) {
        // The SDK dislike dialog needs an Activity, so the dislike view's context must be one.
        final TTAdDislike ttAdDislike = ad.getDislikeDialog((Activity) dislikeView.getContext());
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    try {
                        if ((ViewGroup) viewGroup.findViewById(R.id.adView) != null) {
                            ((ViewGroup) viewGroup.findViewById(R.id.adView)).removeAllViews();
                        }
                        viewGroup.setVisibility(View.INVISIBLE);
                        if (avMask != null) {
                            avMask.setVisibility(View.GONE);
                        }
                        DialogHelper.showDialog(viewGroup.getContext(), "免费有保障，无广告更爽！立即开通VIP？",
                                confirmed -> {
                                    if (confirmed) {
                                        WebViewActivity.start((Activity) viewGroup.getContext(), "http://reader.example/h5/ucenter/privilegeAd?YYFullScreen=1", "account", "");
                                    }
                                }
                        );
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onCancel() {
                }
            });
        }

        // The click only opens the SDK dialog when one was returned; otherwise tapping does
        // nothing.
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }


    /**
     * Same dialog flow as bindDislikeAction, but the container is set GONE so it collapses, and
     * its children stay in place.
     */
    private static void bindEmbedDislikeAction(final TTNativeAd ad, View dislikeView, final ViewGroup viewGroup, final AdContentEngine.AdContentEngineListener adListener) {
        final TTAdDislike ttAdDislike = ad.getDislikeDialog((Activity) dislikeView.getContext());
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    try {
                        viewGroup.setVisibility(View.GONE);
                        DialogHelper.showDialog(viewGroup.getContext(), "免费有保障，无广告更爽！立即开通VIP？",
                                confirmed -> {
                                    if (confirmed) {
                                        WebViewActivity.start((Activity) viewGroup.getContext(), "http://reader.example/h5/ucenter/privilegeAd?YYFullScreen=1", "account", "");
                                    }
                                }
                        );
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }

    /**
     * SDK banner: computes a size and centring margins, then attaches the banner aligned to the
     * container's bottom. An error, a null ad or a null banner view hides the container and
     * reports -1.
     */
    private static void showBanner(Context context, ViewGroup container, boolean isReload, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener, final boolean isCarousel) {
        int s = container.getWidth();
        TTAdManager mTTAdManager = Adtoutiao.init(context, adContent);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        int mWidth = container.getWidth();
        if (mWidth == 0) {
            mWidth = mScreenWidth;
        }
        // Without an AdContent size, the height is 3/20 of the width in integer math: a 1080 width
        // gives 3240 divided by 20, which is 162.
        int bHeight = (mWidth * 3) / 20;
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        // Example: a 1080 by 200 container with isReload true and AdContent 600 by 90 starts at
        // height 200. The width is 600*200/90 = 1333, which is too wide, so the width becomes 1080
        // and the height 90*1080/600 = 162. There are no side margins, and top and bottom margins
        // are (200-162)/2 = 19. With isReload false the height starts at 0, the width becomes 0,
        // and the container-width branch applies.
        if (adContent.getHeight() != 0 && adContent.getWidth() != 0) {
            // 按比例更改尺寸
            bHeight = isReload ? container.getHeight() : 0;
            mWidth = adContent.getWidth() * bHeight / adContent.getHeight();
            //按比例算出的宽度超出容器宽度或为0时，改按容器宽度计算高度
            if (mWidth > container.getWidth() || mWidth == 0) {
                mWidth = container.getWidth();
                if (mWidth == 0) {
                    mWidth = mScreenWidth;
                }
                bHeight = adContent.getHeight() * mWidth / adContent.getWidth();
            }
            if (container.getWidth() > mWidth) {
                //居中布局，左右边距
                right = (container.getWidth() - mWidth) / 2;
                left = right;
            }
            if (container.getHeight() > bHeight) {
                bottom = (container.getHeight() - bHeight) / 2;
                top = bottom;
            }
        }
        // These are RelativeLayout params, so the container is expected to be a RelativeLayout;
        // the SDK is asked for the same size.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(mWidth, bHeight);
        rllp.setMargins(left, top, right, bottom);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId()) //广告位
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mWidth, bHeight)
                .build();
        mTTAdManager.createAdNative(context).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String message) {
                container.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                if (ad == null) {
                    container.setVisibility(View.GONE);
                    if (adListener != null) {
                        adListener.adStatus(-1);
                    }
                    return;
                }
                View bannerView = ad.getBannerView();
                if (bannerView == null) {
                    container.setVisibility(View.GONE);
                    if (adListener != null) {
                        adListener.adStatus(-1);
                    }
                    return;
                }

                if (isCarousel) {
                    // getTime is taken as seconds and multiplied by 1000, so 5 gives 5000.
                    ad.setSlideIntervalTime(adContent.getTime() * 1000);//设置轮播间隔 ms
                }
                container.removeAllViews();
                container.addView(bannerView, rllp);
                if (adListener != null) {
                    adListener.adStatus(2);
                }
                // The banner path also sets the chapter-end flag that showReadPageChapterEnd
                // reads.
                mChapterEndAdSucces = true;

                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), true);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Each impression reports 1 and tracks the view; the load itself already
                        // reported 2.
                        if (adListener != null)
                            adListener.adStatus(1);
                        AdAnalytics.trackAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
                    }
                });
                // 设置不喜欢按钮
                ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        // A dislike here hides the container and reports 0, with no confirm
                        // dialog, unlike the native ad paths.
                        container.setVisibility(View.GONE);
                        if (adListener != null) {
                            adListener.adStatus(0);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }


}
