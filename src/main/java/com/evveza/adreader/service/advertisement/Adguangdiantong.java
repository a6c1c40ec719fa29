/*
 * Shows splash, banner, embedded banner and native express ads for the reading page and bookshelf
 * through the imported ad SDK. Results reach the caller as AdContentEngineListener status codes:
 * -1 for no ad or failure, 0 for dismissal, 1 when an ad is received or rendered, and 2 when a
 * view has been added. Impressions and clicks go to AdAnalytics. Chapter-end ads are split in two
 * steps: loadReadPageChapterEnd only stores the loaded view in a static field, and
 * showReadPageChapterEnd later attaches it, returning false if nothing is stored yet. Read-page
 * chapter ads are loaded and then shown right away. The static fields hold one current view per
 * slot, and each show or load call releases the old one first.
 */
package com.evveza.adreader.service.advertisement;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.R;
import com.evveza.adreader.util.AdLayoutConfig;
import com.evveza.adreader.util.AppLog;
import com.evveza.adreader.service.analytics.AdAnalytics;
import com.evveza.adreader.service.model.AdContent;

import java.util.List;

public class Adguangdiantong {


    /**
     * Format template for the skip button, filled with one integer: the seconds remaining,
     * computed in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    public static BannerView mReadPageBannerAdView;
    public static BannerView mBookShelfBannerAdView;
    public static BannerView mReadPageEmbedAdView;
    /**
     * Chapter-end view preloaded by loadReadPageChapterEnd, attached by showReadPageChapterEnd and
     * destroyed by releaseReadPageChapterEnd.
     */
    private static NativeExpressADView mNativeExpressADView;
    /**
     * Loader shared by showBookShelfBanner and loadReadPageChapterEnd; each call replaces the
     * previous reference.
     */
    private static NativeExpressAD mNativeExpressAD;
    /**
     * Read-page chapter view stored by loadReadPageChapter's onADLoaded, then attached by
     * showReadPageChapter.
     */
    private static NativeExpressADView mNativePageReadADView;
    private static NativeExpressAD mNativeReadPageAD;

    public static void init(Context context, AdContent adContent) {
    }

    /**
     * context is cast to Activity, so it must be one. adListener is called without a null check,
     * so it must be non-null.
     */
    public static void showSplash(Context context, ViewGroup splashViewGroup, TextView skipView, AdContent adContent, AdContentEngine.AdContentEngineListener adListener) {
        SplashAD splashAD = new SplashAD((Activity) context, splashViewGroup, skipView, adContent.getAppKey(), adContent.getPlaceId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                adListener.adStatus(0);
            }

            @Override
            public void onNoAD(AdError adError) {
                adListener.adStatus(-1);
            }

            @Override
            public void onADPresent() {
                // The skip view becomes visible only once the splash is actually presented.
                skipView.setVisibility(View.VISIBLE);
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);
            }

            @Override
            public void onADClicked() {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }

            @Override
            public void onADTick(long l) {
                // The tick value is divided by 1000f and rounded, e.g. 2600 becomes 2.6 and then
                // 3, so the label shows 3.
                skipView.setText(String.format(SKIP_TEXT, Math.round(l / 1000f)));
            }

            @Override
            public void onADExposure() {

            }
        }, 0);
    }

    static public void showReadPageBanner(Context context, ViewGroup adroot, AdContent adcontent,
                                          AdContentEngine.AdContentEngineListener adListener, boolean ischapter, int bookid, int chapterid) {
        // The old read-page banner is destroyed before showBanner stores a new one in the same
        // field.
        hideReadPageBanner();
        showBanner(context, adroot, adcontent, mReadPageBannerAdView, false, adListener, ischapter, bookid, chapterid);
    }

    public static void showRewardVideo(Context context, AdContent adcontent,
                                       AdContentEngine.AdContentEngineRewardVideoListener adListener, boolean ischapter) {
        // ischapter is passed through as the isFinish argument, and isRouteBottom is fixed to
        // false.
        showRewardVideo(context, adcontent,
                adListener, false, ischapter);
    }

    private static void showRewardVideo(Context context, AdContent adcontent,
                                        AdContentEngine.AdContentEngineRewardVideoListener adListener, boolean isRouteBottom, final boolean isFinish) {
    }

    //嵌入广告
    public static void showEmbed(Context context, ViewGroup adroot, AdContent adcontent, AdContentEngine.AdContentEngineListener adListener, boolean ischapter, int bookid, int chapterid) {
        // The previous embedded banner is destroyed before showEmbed replaces
        // mReadPageEmbedAdView.
        hideReadPageEmbedAd();
        showEmbed(context, adroot, adcontent, mReadPageEmbedAdView, false, adListener, ischapter, bookid, chapterid);
    }

    public static void showBookShelfBanner(final Context context, ViewGroup adroot, AdContent adcontent, AdContentEngine.AdContentEngineListener adListener) {
        // Requests a full-width native ad whose height follows its content.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mNativeExpressAD = new NativeExpressAD(context, adSize, adcontent.getAppKey(), adcontent.getPlaceId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only the first view of the list is used. The view changes are posted with
                // runOnUiThread, which requires context to be an Activity.
                if (list != null && !list.isEmpty()) {
                    ((Activity) context).runOnUiThread(() -> {
                        adroot.removeAllViews();
                        adroot.addView(list.get(0));
                        if (adListener != null) {
                            // Status 2 is sent once the view is in the container, before render().
                            // onRenderSuccess later sends 1, and onRenderFail sends -1.
                            adListener.adStatus(2);
                        }
                        list.get(0).render();
                        AdAnalytics.reportAd(context,
                                adcontent.getSiteId(), adcontent.getCp(), false);
                    });

                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                if (adListener != null) {
                    adListener.adStatus(1);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                AdAnalytics.reportAd(context,
                        adcontent.getSiteId(), adcontent.getCp(), true);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        // Asks for one ad; the result arrives in onADLoaded or onNoAD.
        mNativeExpressAD.loadAD(1);
    }

    /**
     * Returns false when no chapter-end view has been preloaded, so the caller can choose another
     * ad.
     */
    public static boolean showReadPageChapterEnd(Context context, ViewGroup adcontentView, AdContent adcontent) {
        if (mNativeExpressADView == null) {
            return false;
        }
        // The preview lookup sits in a try block. If the parent is not a View, or it has no
        // ad_pre_view child (a null lookup), showing the ad still goes on.
        try {
            View v = (View) adcontentView.getParent();
            if (v != null) {
                View preview = v.findViewById(R.id.ad_pre_view);
                preview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        // Both sizes are -1 (MATCH_PARENT), and weight 1 makes the container take the remaining
        // space. This assumes its parent is a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        adcontentView.setLayoutParams(lp);
        adcontentView.removeAllViews();
        // The preloaded view must not still be attached to another container, because addView
        // throws IllegalStateException for a view that already has a parent.
        adcontentView.addView(mNativeExpressADView);
        mNativeExpressADView.render();
        AdAnalytics.reportAd(context,
                adcontent.getSiteId(), adcontent.getCp(), false);
        return true;
    }

    /**
     * Same steps as showReadPageChapterEnd, but it returns true without doing anything when the
     * parent is visible and the container already has children. This avoids re-adding the view and
     * counting a second impression.
     */
    public static boolean showReadPageChapter(Context context, ViewGroup adcontentView, AdContent adcontent) {
        if (mNativePageReadADView == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) adcontentView.getParent();
        AppLog.log("showReadPageChapter visibility: %b , child: %d", parent != null && parent.getVisibility() == View.VISIBLE, adcontentView.getChildCount());
        if (parent != null && parent.getVisibility() == View.VISIBLE && adcontentView.getChildCount() > 0) {
            return true;
        }
        try {
            View v = (View) adcontentView.getParent();
            if (v != null) {
                View preview = v.findViewById(R.id.ad_pre_view);
                preview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        adcontentView.setLayoutParams(lp);
        adcontentView.removeAllViews();
        adcontentView.addView(mNativePageReadADView);
        mNativePageReadADView.render();
        AdAnalytics.reportAd(context,
                adcontent.getSiteId(), adcontent.getCp(), false);
        return true;
    }

    /**
     * Destroys any earlier chapter-end view, then loads a new one; on success it only stores the
     * view for a later showReadPageChapterEnd.
     */
    public static void loadReadPageChapterEnd(Context context, ViewGroup viewGroup, AdContent adContent, boolean ischapter) {
        releaseReadPageChapterEnd(context);
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mNativeExpressAD = new NativeExpressAD(context, adSize, adContent.getAppKey(), adContent.getPlaceId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Outside chapter mode, a failure hands the container to AdContentEngine's
                // chapter-end fallback.
                if (!ischapter) {
                    AdContentEngine.getInstance().loadPageChapterEndAdError(context, viewGroup);
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {

                if (list != null && !list.isEmpty()) {
                    // An empty or null list leaves the field null, so showReadPageChapterEnd keeps
                    // returning false.
                    mNativeExpressADView = list.get(0);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {


            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        mNativeExpressAD.loadAD(1);

    }

    public static void loadReadPageChapter(Context context, ViewGroup viewGroup, AdContent adContent,
                                           boolean ischapter, int bookid, int chapterid,
                                           AdContentEngine.AdContentEngineListener adListener) {
        // Releasing also empties viewGroup, so the container holds nothing until the new ad loads.
        releaseReadPageChapter(context, viewGroup);
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mNativeReadPageAD = new NativeExpressAD(context, adSize, adContent.getAppKey(), adContent.getPlaceId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AppLog.log("onNoAD");
                // Outside chapter mode, the fallback receives bookid and chapterid; the listener
                // gets -1 either way.
                if (!ischapter) {
                    AdContentEngine.getInstance().loadPageChapterAdError(context, viewGroup, bookid, chapterid);
                }
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                AppLog.log("onADLoaded");
                if (list != null && !list.isEmpty()) {
                    mNativePageReadADView = list.get(0);
                    // The view is shown right away, and status 2 follows only after
                    // showReadPageChapter has run.
                    showReadPageChapter(context, viewGroup, adContent);
                    if (adListener != null) {
                        adListener.adStatus(2);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                AppLog.log("onRenderFail");
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                AppLog.log("onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                AppLog.log("onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        mNativeReadPageAD.loadAD(1);

    }

    /**
     * After this, showReadPageChapterEnd returns false until a later load stores a new view.
     */
    public static void releaseReadPageChapterEnd(Context context) {
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
            mNativeExpressADView = null;
        }
    }

    public static void releaseReadPageChapter(Context context, ViewGroup viewGroup) {
        if (mNativePageReadADView != null) {
            mNativePageReadADView.destroy();
            mNativePageReadADView = null;
        }
        // A null container is allowed; only the view is destroyed.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
    }

    private static void showBanner(final Context context, ViewGroup viewGroup, AdContent adContent, BannerView finalAdView,
                                   boolean isRouteBottom, AdContentEngine.AdContentEngineListener adListener, boolean ischapter, int bookid, int chapterid) {
        // context is cast to Activity. The banner is stored in the read-page slot regardless of
        // isRouteBottom, so hideReadPageBanner is what destroys it.
        BannerView finalBannerView = new BannerView((Activity) context, com.qq.e.ads.banner.ADSize.BANNER, adContent.getAppKey(), adContent.getPlaceId());
        mReadPageBannerAdView = finalBannerView;
        finalBannerView.setRefresh(0);
        finalBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                viewGroup.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
                // Outside chapter mode, a missing ad triggers AdContentEngine's read-page fallback
                // with the same book and chapter ids.
                if (!ischapter) {
                    AdContentEngine.getInstance().showReadPageBannerAdError(context, viewGroup, adListener, bookid, chapterid);
                }
            }

            @Override
            public void onADReceiv() {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);
                viewGroup.setVisibility(View.VISIBLE);
                if (adListener != null) {
                    // The read-page banner reports status 1 on receipt, while showEmbed reports 2
                    // for the same event.
                    adListener.adStatus(1);
                }
            }

            @Override
            public void onADClicked() {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }
        });
        // The container gets -1/-2 (MATCH_PARENT width, WRAP_CONTENT height) LinearLayout params.
        // It must contain a child with id adView, because the code uses the lookup result without
        // a null check.
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ViewGroup adGroup = viewGroup.findViewById(R.id.adView);
        adGroup.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        adGroup.removeAllViews();
        adGroup.addView(finalBannerView);
        finalBannerView.loadAD();
    }

    private static void showEmbed(final Context context, ViewGroup viewGroup, AdContent adContent, BannerView finalAdView,
                                  boolean isRouteBottom, AdContentEngine.AdContentEngineListener adListener, boolean ischapter, int bookid, int chapterid) {
        BannerView finalBannerView = new BannerView((Activity) context, com.qq.e.ads.banner.ADSize.BANNER, adContent.getAppKey(), adContent.getPlaceId());
        // Stored so that hideReadPageEmbedAd can destroy it before the next embed.
        mReadPageEmbedAdView = finalBannerView;
        finalBannerView.setRefresh(0);
        finalBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                log("onNoAD");
                viewGroup.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
                if (!ischapter) {
                    AdContentEngine.getInstance().showReadPageBannerAdError(context, viewGroup, adListener, bookid, chapterid);
                }
            }

            @Override
            public void onADReceiv() {
                log("onADReceiv");
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);

                viewGroup.setVisibility(View.VISIBLE);
                if (adListener != null) {
                    adListener.adStatus(2);
                }


            }

            @Override
            public void onADClicked() {
                log("onADClicked");
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                log("onADExposure," + finalBannerView.getHeight());
            }

            @Override
            public void onADOpenOverlay() {
                super.onADOpenOverlay();
                log("onADOpenOverlay");
            }

            private void log(String s) {
            }
        });

        RelativeLayout.LayoutParams qqBannerLayoutParams = new RelativeLayout.LayoutParams(-1, -2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        // AdLayoutConfig.height is reset to defaultHeight on every call and becomes the container
        // height. For example, lp.height starts at -2 (WRAP_CONTENT) and is replaced by that
        // default.
        AdLayoutConfig.height = AdLayoutConfig.defaultHeight;
        AppLog.log("AdContentEngine", "heitght: " + AdLayoutConfig.height);
        if (lp.height != AdLayoutConfig.height) {
            lp.height = AdLayoutConfig.height;
        }
        // The current top is kept as topMargin, so replacing the params with FrameLayout ones
        // leaves the container at its place; this assumes its parent is a FrameLayout.
        lp.topMargin = viewGroup.getTop();
        viewGroup.setLayoutParams(lp);
        viewGroup.requestLayout();
        viewGroup.removeAllViews();
        // The banner fills the container's width and wraps its height; loadAD is called only after
        // it is attached.
        viewGroup.addView(finalBannerView, qqBannerLayoutParams);
        finalBannerView.loadAD();
    }


    /**
     * Each hide method destroys the stored view and sets the field to null, so a second call does
     * nothing.
     */
    public static void hideReadPageBanner() {
        if (mReadPageBannerAdView != null) {
            mReadPageBannerAdView.destroy();
            mReadPageBannerAdView = null;
        }
    }

    public static void hideReadPageEmbedAd() {
        if (mReadPageEmbedAdView != null) {
            mReadPageEmbedAdView.destroy();
            mReadPageEmbedAdView = null;
        }
    }

    public static void hideBookShelfBanner() {
        if (mBookShelfBannerAdView != null) {
            mBookShelfBannerAdView.destroy();
            mBookShelfBannerAdView = null;
        }
    }
}
