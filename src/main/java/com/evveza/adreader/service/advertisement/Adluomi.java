/*
 * Loads and shows ads from an external SDK for the splash screen and the read page's chapter-end
 * slot, and reports displays and clicks to AdAnalytics. Every entry point calls init first, so the
 * SDK has the app key from the given AdContent. The chapter-end ad works in two steps that share
 * static state: loadReadPageChapterEnd builds a banner and clears a success flag, the banner's
 * onSuccess callback sets the flag, and showReadPageChapterEnd checks it.
 * releaseReadPageChapterEnd destroys the held banner and clears the flag.
 */
package com.evveza.adreader.service.advertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hz.yl.b.HHType;
import com.hz.yl.b.mian.CenBanner;
import com.hz.yl.b.mian.CenBannerListener;
import com.hz.yl.b.mian.HaSplash;
import com.hz.yl.b.mian.SplashListener;
import com.hz.yl.b.mian.XMain;
import com.evveza.adreader.R;
import com.evveza.adreader.service.analytics.AdAnalytics;
import com.evveza.adreader.service.model.AdContent;

public class Adluomi {
    /**
     * Holds the chapter-end banner from load until release, so it can be destroyed before a new
     * load replaces it.
     */
    private static CenBanner mCenBanner;

    /**
     * Only the banner's onSuccess sets this; each load and release clears it, so show sees only a
     * banner from the latest load.
     */
    private static boolean mLoadReadPageChapterEndSuccess = false;

    public static void init(Context context, AdContent adContent) {
        XMain.getInstance().setAppKey(context.getApplicationContext(), adContent.getAppKey());

    }

    public static void showSplash(final Context context, ViewGroup viewGroup, TextView skip, final AdContent adContent, final AdContentEngine.AdContentEngineListener adListener) {
        init(context, adContent);
        new HaSplash(context, viewGroup, null, new SplashListener() {
            @Override
            public void onPresent() {
                AdAnalytics.reportAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
                // A status of 0 means the splash was shown; onNoAD sends -1 instead.
                adListener.adStatus(0);
            }

            @Override
            public void onNoAD(java.lang.String s) {
                adListener.adStatus(-1);

            }

            @Override
            public void OnClicked() {
                AdAnalytics.reportAdEvent(context, adContent.getSiteId(), adContent.getCp(), true);
            }
        }, false);


    }

    /**
     * Reports a display (the false argument; clicks pass true) and returns true only if the last
     * load succeeded. Otherwise it returns false with no report.
     */
    public static boolean showReadPageChapterEnd(Context context, ViewGroup viewGroup, AdContent adContent) {
        if (mLoadReadPageChapterEndSuccess) {
            AdAnalytics.reportAdEvent(context, adContent.getSiteId(), adContent.getCp(), false);
            return true;
        }
        return false;
    }

    public static void loadReadPageChapterEnd(final Context context, final ViewGroup viewGroup, final AdContent adContent, boolean failReload) {
        init(context, adContent);
        // Destroys any earlier banner first, which also clears the success flag.
        releaseReadPageChapterEnd(context);
        mLoadReadPageChapterEndSuccess = false;

        // Copied to a final local so the anonymous listener can read it.
        final boolean fromError = failReload;
        try {
            // A nonzero width hides the preview view next to the container and gives the container
            // weight 0.5. A width of 0 shows the preview and gives weight 1.0. A layout error is
            // swallowed so the banner still loads.
            if (adContent.getWidth() != 0) {
                View vpAd = (View) viewGroup.getParent();
                vpAd.findViewById(R.id.ad_pre_view).setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                layoutParams.weight = 0.5f;
                viewGroup.setLayoutParams(layoutParams);
            } else {
                View vpAd = (View) viewGroup.getParent();
                vpAd.findViewById(R.id.ad_pre_view).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                layoutParams.weight = 1.0f;
                viewGroup.setLayoutParams(layoutParams);
            }
            viewGroup.removeAllViews();
        } catch (Exception e) {
        }
        try {
            // The banner reports its result only through these callbacks. onError and onPause
            // leave the flag false, so show returns false.
            mCenBanner = new CenBanner(context, viewGroup, new CenBannerListener() {
                @Override
                public void onSuccess() {
                    mLoadReadPageChapterEndSuccess = true;
                }

                @Override
                public void onError() {
                }

                @Override
                public void onClicked() {
                    AdAnalytics.reportAdEvent(context, adContent.getSiteId(), adContent.getCp(), true);
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onNoAd() {
                    // Only a first attempt hands the failure to AdContentEngine. A reload made
                    // with failReload true stops here, so the fallback does not repeat.
                    if (!fromError) {
                        AdContentEngine.getInstance().loadPageChapterEndAdError(context, viewGroup);
                    }
                }
            }, HHType.BIG_BANNER, false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void releaseReadPageChapterEnd(Context context) {
        try {
            if (mCenBanner != null) {
                mCenBanner.onDestory(context);
                mCenBanner = null;
                mLoadReadPageChapterEndSuccess = false;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showReadPageBanner(Context context, ViewGroup bannerContainer, AdContent adContent, AdContentEngine.AdContentEngineListener adListener) {
        // Hides any read-page banner before a new one is requested.
        Adluomi.hideReadPageBanner();

        Adluomi.showBanner(context, bannerContainer, false, adContent, null, adListener);
    }

    public static void showBookShelfBanner(Context context, ViewGroup bannerContainer, AdContent adContent, AdContentEngine.AdContentEngineListener adListener) {

    }

    public static void hideReadPageBanner() {
    }

    public static void hideBookShelfBanner() {
    }

    private static void showBanner(final Context context, final ViewGroup bannerContainer, final boolean isBookShelfPage, final AdContent adContent, final AdView adView, final AdContentEngine.AdContentEngineListener adListener) {
    }

}
