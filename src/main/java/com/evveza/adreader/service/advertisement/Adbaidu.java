/*
 * Shows a splash ad and two banner slots, one for the reading page and one for the bookshelf,
 * through the imported ad SDK. It reports the SDK's results to the caller's
 * AdContentEngineListener as integer status codes and to AdAnalytics as impressions or clicks.
 * Each banner entry point first releases the view held in its static field. It then calls
 * showBanner, which builds a fresh AdView, stores it back in that field and sizes it inside the
 * caller's container. The two static fields are the only shared state, so a later hide call acts
 * on the banner built most recently for that slot.
 */
package com.evveza.adreader.service.advertisement;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.evveza.adreader.service.analytics.AdAnalytics;
import com.evveza.adreader.service.model.AdContent;

import org.json.JSONObject;

public class Adbaidu {
    /**
     * Current banner for each slot; set in showBanner, and the hide methods release it and set it
     * back to null.
     */
    public static AdView mReadPageBannerAdView;
    public static AdView mBookShelfBannerAdView;

    /**
     * Called at the start of showSplash and showBanner, so the app key from adContent is passed on
     * before any ad view for that content is built.
     */
    public static void init(Context context, AdContent adContent) {
        AdView.a(context.getApplicationContext(), adContent.getAppKey());
    }

    /**
     * Passes status 0 when the splash is dismissed and -1 when it fails; presentation counts as an
     * impression and a click as a click. adListener must be non-null here, because these callbacks
     * call it without a check.
     */
    public static void showSplash(final Context context, ViewGroup splashViewGroup, TextView skipView, AdContent adContent, AdContentEngine.AdContentEngineListener adListener) {

        Adbaidu.init(context, adContent);
        SplashAdListener splashListener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                adListener.adStatus(0);
            }

            @Override
            public void onAdFailed(String s) {
                adListener.adStatus(-1);
            }

            @Override
            public void onAdPresent() {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);
            }

            @Override
            public void onAdClick() {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }
        };
        // The SplashAd is not stored; from here on, all results arrive only through
        // splashListener.
        new SplashAd(context, splashViewGroup, splashListener, adContent.getPlaceId(), true);
    }

    /**
     * ischapter set to true suppresses the fallback that onAdFailed would otherwise start through
     * AdContentEngine.
     */
    static public void showReadPageBanner(Context context, ViewGroup adroot, AdContent adcontent,
                                          AdContentEngine.AdContentEngineListener adListener, boolean ischapter) {
        // The previous read-page view is released before showBanner replaces the field; otherwise
        // the old one could no longer be reached.
        hideReadPageBanner();
        showBanner(context, adroot, false, adcontent, mReadPageBannerAdView, adListener, ischapter);
    }

    public static void showBookShelfBanner(final Context context, ViewGroup adroot, AdContent adcontent, AdContentEngine.AdContentEngineListener adListener) {
        hideBookShelfBanner();
        showBanner(context, adroot, true, adcontent, mBookShelfBannerAdView, adListener, true);
    }

    private static void showBanner(final Context context, ViewGroup viewGroup, boolean isRouteBottom, AdContent adContent, AdView finalAdView, AdContentEngine.AdContentEngineListener adListener, boolean ischapter) {
        init(context, adContent);
        AdView finalAdView1 = new AdView(context, adContent.getPlaceId());
        // isRouteBottom picks the slot: true is the bookshelf and false is the reading page, so
        // each hide method finds the view built for it.
        if (isRouteBottom) {
            mBookShelfBannerAdView = finalAdView1;
        } else {
            mReadPageBannerAdView = finalAdView1;
        }

        int at = 0;
        int imgWidth = 0;
        int padBt = 0;

        // The container is emptied and hidden until onAdSwitch or onAdShow makes it visible, so a
        // failed load never leaves an empty blank area on screen.
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.GONE);
        finalAdView1.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdSwitch() {
                viewGroup.setVisibility(View.VISIBLE);
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                if (adListener != null) {
                    adListener.adStatus(1);
                }
                viewGroup.setVisibility(View.VISIBLE);
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), false);
            }

            @Override
            public void onAdFailed(String s) {
                viewGroup.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.adStatus(-1);
                }
                // Outside chapter mode, a failure hands the same container to AdContentEngine's
                // read-page error path, with book and chapter ids passed as 0, 0.
                if (!ischapter) {
                    AdContentEngine.getInstance().showReadPageBannerAdError(context, viewGroup, adListener, 0, 0);
                }
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                AdAnalytics.reportAd(context,
                        adContent.getSiteId(), adContent.getCp(), true);
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                viewGroup.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.adStatus(0);
                }
            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        // If the container has not been laid out yet (width 0), the screen width is used instead;
        // the default height is 3/20 of the width, e.g. 1080 * 3 / 20 = 162.
        int adbannerheight = (viewGroup.getWidth() == 0 ?
                metric.widthPixels : viewGroup.getWidth()) * 3 / 20;
        int adbannerwidth = viewGroup.getWidth() == 0 ? metric.widthPixels : viewGroup.getWidth();
        // When the ad declares its own size, the width is derived from the container height at
        // that aspect ratio. For the bookshelf, a 200 px container, a 640x100 ad and a 1080 px
        // width give 200 * 640 / 100 = 1280. That is wider than 1080, so the width falls back to
        // 1080 and the height to 1080 * 100 / 640 = 168.
        if (adContent.getHeight() != 0 && adContent.getWidth() != 0) {
            // For the reading page, the height stays 0, so the width computes to 0 and the
            // fallback below always sizes it from the full width.
            adbannerheight = 0;
            if (isRouteBottom) {
                adbannerheight = viewGroup.getHeight();
            }
            adbannerwidth = adbannerheight * adContent.getWidth() / adContent.getHeight();
            if (adbannerwidth > viewGroup.getWidth() || adbannerwidth == 0) {
                adbannerwidth = viewGroup.getWidth() == 0 ? metric.widthPixels : viewGroup.getWidth();
                adbannerheight = adbannerwidth * adContent.getHeight() / adContent.getWidth();
            }
            // Equal left and right margins center the banner horizontally; no margin is added when
            // it fills the container.
            if (viewGroup.getWidth() > adbannerwidth) {
                imgWidth = (viewGroup.getWidth() - adbannerwidth) / 2;
            } else {
                imgWidth = 0;
            }
            padBt = imgWidth;
            // Vertical centering: in the 200 px example, at = (200 - 168) / 2 = 16 is used as both
            // the top and bottom margin.
            if (viewGroup.getHeight() > adbannerheight) {
                at = (viewGroup.getHeight() - adbannerheight) / 2;
            }
        }
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(adbannerwidth, adbannerheight);
        // The banner is pinned to the bottom; this rule takes effect when the container is a
        // RelativeLayout.
        lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lay.setMargins(imgWidth, at, padBt, at);
        viewGroup.addView(finalAdView1, lay);
    }

    /**
     * The field is cleared after release, so repeated calls, or a call with no banner shown, do
     * nothing.
     */
    public static void hideReadPageBanner() {
        if (mReadPageBannerAdView != null) {
            mReadPageBannerAdView.a();
            mReadPageBannerAdView = null;
        }
    }

    /**
     * Same release-and-clear pattern for the bookshelf slot.
     */
    public static void hideBookShelfBanner() {
        if (mBookShelfBannerAdView != null) {
            mBookShelfBannerAdView.a();
            mBookShelfBannerAdView = null;
        }
    }

}
