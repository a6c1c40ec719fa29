/*
 * Picks, caches and shows ads for the app's screens. For each numbered placement it asks
 * AdContentLoader for an AdContent, then hands that content to a provider class chosen at run time
 * from the content's cp value. One lazily created instance keeps the last content for each
 * placement. The show, release and night queries only read those fields, so the matching preload
 * or load call must run first. Async loads store their result inside a loader callback and then
 * move to the UI thread through the Activity passed in as context. Stored reward-video content
 * also holds back chapter and banner ads through a time check.
 */
package com.evveza.adreader.service.advertisement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.service.AdContentLoader;
import com.evveza.adreader.service.analytics.AdAnalytics;
import com.evveza.adreader.service.config.AdConfig;
import com.evveza.adreader.service.model.AdContent;
import com.evveza.adreader.util.AppLog;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.view.dlg.AlertWindow;

import java.lang.reflect.Method;

public class AdContentEngine {

    /**
     * The one shared engine, created on the first getInstance call.
     */
    private static AdContentEngine mAdContentEngine;

    /**
     * Last content received for each placement. Each is null until its load stores a result, and
     * initReadPageAd sets the read-page fields back to null.
     */
    private AdContent mSplashAdContent = null;
    private AdContent mResumeAdContent = null;
    private AdContent mReadPageChapterEndAdContent = null;
    private AdContent mReadPageChapterAdContent = null;
    private AdContent mReadPageBannerAdContent = null;
    private AdContent mRewardVideoAdContent = null;
    private AdContent mEmbedAdContent = null;
    private AdContent mBookShelfBannerAdContent = null;
    private AdContent mBookShelfHeaderAdContent = null;

    /**
     * Numeric placement ids passed to the loader as the site argument; showTopBarIconAd also
     * compares one against AdContent.getSiteId.
     */
    public enum SiteId {
        SplashSite(1),
        BookShelfBannerSite(2),
        ChapterEndSite(3),  //章节页广告
        ReadPageBannerEndSite(5), //阅读页广告
        ResumeSite(6),
        BookShelfBottomIconSite(7),
        StartPopupWindowSite(8),
        TopBarIconSite(9),
        EmbedSite(10),
        BookShelfBookSite(11),
        NewUserPopWindowSite(12),
        BookShelHeaderSite(13),
        RewardVideo(14),
        ChapterSite(15),
        /**
         * Added to a base id when a load is an error retry. For example, ChapterEndSite gives 3 +
         * 0x00FF0000 = 0x00FF0003. Every base id here is below 0x10000, so the sum keeps the base
         * id in its low bits.
         */
        ErrorFlag(0x00FF0000);

        private int id;

        SiteId(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }

    /**
     * Synchronous lookup that stores nothing, so each call asks the loader again for the
     * shelf-book placement.
     */
    public AdContent bookShelfBookAdContent(Context context) {
        AdContent adContent = AdContentLoader.getInstance().getAdContent(context, SiteId.BookShelfBookSite.id());
        return adContent;
    }
    public AdContent readPageBannerAdContent() {
        return mReadPageBannerAdContent;
    }

    /**
     * Only a getCanClosed value of exactly 1 counts as closable. Null content counts as not
     * closable, so an icon whose content has another value stays visible after a click.
     */
    public boolean canClose(AdContent adContent) {
        if(adContent==null)return false;
        return adContent.getCanClosed()==1;
    }

    public AdContent rewardVideoAdContent() {
        return mRewardVideoAdContent;
    }

    public AdContent embedAdContent() {
        return mEmbedAdContent;
    }

    /**
     * Double-checked lazy creation. The outer test skips the lock once the engine exists, and the
     * inner test inside the lock keeps two threads that both saw null from building two engines.
     */
    public static AdContentEngine getInstance() {
        if (mAdContentEngine == null) {
            synchronized (AdContentEngine.class) {
                if (mAdContentEngine == null) {
                    mAdContentEngine = new AdContentEngine();
                }
            }
        }
        return mAdContentEngine;
    }

    public AdContent getSplashAdContent() {
        return mSplashAdContent;
    }

    public AdContent getResumeAdContent() {
        return mResumeAdContent;
    }

    public AdContent getBookShelfBannerAdContent() {
        return mBookShelfBannerAdContent;
    }

    public AdContent getReadPageChapterEndAdContent() {
        return mReadPageChapterEndAdContent;
    }

    public AdContent getReadPageChapterAdContent() {
        return mReadPageChapterAdContent;
    }

    /**
     * True only when splash content is stored and its cp equals the literal here; before
     * preloadSplashAd succeeds it is always false.
     */
    public boolean splashAdCanBack() {
        return mSplashAdContent != null && "luomi".equals(mSplashAdContent.getCp());
    }

    /**
     * Uses the loader's synchronous overload, so the caller waits for the result. The returned
     * flag tells whether showSplashAd will have content to dispatch.
     */
    public boolean preloadSplashAd(Context context) {
        mSplashAdContent = AdContentLoader.getInstance().getAdContent(context, SiteId.SplashSite.id());
        return mSplashAdContent != null;
    }

    /**
     * Needs preloadSplashAd first. With a null field, getCp throws inside the try and the method
     * returns false, the same result as a cp with no matching provider class or showSplash method.
     */
    public boolean showSplashAd(Context context, ViewGroup adContainerView, TextView skipView, AdContentEngineListener listener) {
        try {
            // Each ad provider is implemented by a class named "Ad" + cp in this package, called by reflection
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mSplashAdContent.getCp());
            Method method = adEngine.getMethod("showSplash", new Class[]{Context.class, ViewGroup.class, TextView.class, AdContent.class, AdContentEngineListener.class});
            // The Class object is passed as the receiver, which Method.invoke ignores only for
            // static methods. Each provider's showSplash must therefore be static; an instance
            // method would throw IllegalArgumentException and fall into the catch.
            method.invoke(adEngine, context, adContainerView, skipView, mSplashAdContent, listener);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean preloadResumeAd(Context context) {
        mResumeAdContent = AdContentLoader.getInstance().getAdContent(context, SiteId.ResumeSite.id());
        return mResumeAdContent != null;
    }

    /**
     * Same dispatch as showSplashAd: it reuses the provider's showSplash entry point with the
     * resume content, and prints the stack trace on failure.
     */
    public boolean showResumeAd(Context context, ViewGroup adContainerView, TextView skipView, AdContentEngineListener listener) {
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mResumeAdContent.getCp());
            Method method = adEngine.getMethod("showSplash", new Class[]{Context.class, ViewGroup.class, TextView.class, AdContent.class, AdContentEngineListener.class});
            method.invoke(adEngine, context, adContainerView, skipView, mResumeAdContent, listener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the read-page contents so their show, release and night checks report nothing until a
     * new load arrives. Reward-video and shelf contents are kept, so the reward time gate keeps
     * working across this reset.
     */
    public void initReadPageAd() {
        mReadPageChapterEndAdContent = null;
        mReadPageChapterAdContent = null;
        mReadPageBannerAdContent = null;
        mEmbedAdContent = null;
    }

    /**
     * Error retries use the flagged site id. The callback stores the content and calls the private
     * overload directly inside the callback, without the runOnUiThread step the chapter and banner
     * paths use.
     */
    public void preloadReadPageChapterEndAd(Context context, ViewGroup adRootView, boolean isError) {
        int siteID = SiteId.ChapterEndSite.id();
        if (isError) {
            siteID = SiteId.ChapterEndSite.id() + SiteId.ErrorFlag.id();
        }
        AdContentLoader.getInstance().getAdContent(context, siteID, adContent -> {
            try {
                AppLog.log("mReadPageChapterEndAdContent adContent: %s", adContent);
                // If the cast throws, the empty catch drops the failure and the field keeps its
                // previous value.
                mReadPageChapterEndAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                preloadReadPageChapterEndAd(context, adRootView, mReadPageChapterEndAdContent, isError);
            } catch (Exception e) {
            }
        });
    }

    public void preloadReadPageChapterAd(Context context, ViewGroup adRootView, boolean isError, int bookId, int bookSiteId) {
        preloadReadPageChapterAd(context, adRootView, isError, bookId, bookSiteId, null);
    }

    /**
     * Returns at once while checkRewardtime fails, so inside the reward interval no chapter ad is
     * even requested. Unlike the end-of-chapter path, this uses loadAdContent with the book id and
     * book site id.
     */
    public void preloadReadPageChapterAd(Context context, ViewGroup adRootView, boolean isError, int bookId, int bookSiteId, AdContentEngineListener adContentEngineListener) {
        if (!checkRewardtime(context)) {
            return;
        }

        int siteID = SiteId.ChapterSite.id();
        if (isError) {
            siteID = SiteId.ChapterSite.id() + SiteId.ErrorFlag.id();
        }
        {
            AdContentLoader.getInstance().loadAdContent(context, siteID, adContent -> {
                try {
                    AppLog.log("mReadPageChapterAdContent adContent: %s", adContent);
                    mReadPageChapterAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                    // A null result leaves the field null, so showReadPageChapterAd later returns
                    // false. If context is not an Activity, the cast below throws and the empty
                    // catch hides it.
                    if (mReadPageChapterAdContent == null) {
                        return;
                    }
                    ((Activity) context).runOnUiThread(() -> preloadReadPageChapterAd(context, adRootView, mReadPageChapterAdContent, isError, bookId, bookSiteId, adContentEngineListener));
                } catch (Exception e) {
                }
            }, bookId, bookSiteId);
        }
    }

    /**
     * Retries the end-of-chapter load with the error flag added to the site id.
     */
    public void loadPageChapterEndAdError(Context context, ViewGroup adRootView) {
        preloadReadPageChapterEndAd(context, adRootView, true);
    }

    /**
     * Retries the chapter load with the error flag and no listener; the reward time gate still
     * applies.
     */
    public void loadPageChapterAdError(Context context, ViewGroup adRootView, int bookId, int bookSiteId) {
        preloadReadPageChapterAd(context, adRootView, true, bookId, bookSiteId);
    }

    /**
     * Calls the provider's static loadReadPageChapterEnd(Context, ViewGroup, AdContent, boolean).
     * Null content or a missing provider ends in the catch, which prints the trace.
     */
    private void preloadReadPageChapterEndAd(Context context, ViewGroup adRootView, AdContent adContent, boolean isError) {
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("loadReadPageChapterEnd", new Class[]{Context.class, ViewGroup.class, AdContent.class, boolean.class});
            method.invoke(adEngine, context, adRootView, adContent, isError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter types use primitive int and boolean, and they must match the provider's
     * signature exactly for getMethod to find it. Failures are only logged.
     */
    private void preloadReadPageChapterAd(Context context, ViewGroup adRootView, AdContent adContent, boolean isError, int bookId, int bookSiteId, AdContentEngineListener adContentEngineListener) {
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("loadReadPageChapter", new Class[]{Context.class, ViewGroup.class, AdContent.class, boolean.class, int.class, int.class, AdContentEngineListener.class});
            method.invoke(adEngine, context, adRootView, adContent, isError, bookId, bookSiteId, adContentEngineListener);
        } catch (Exception e) {
            AppLog.log("preloadReadPageChapterAd error %s", e.getMessage());
        }
    }

    /**
     * Returns the provider's own boolean, unboxed from invoke's Object result. False also covers
     * no stored content and any reflection failure.
     */
    public boolean showReadPageChapterEndAd(Context context, ViewGroup adRootView) {
        if (mReadPageChapterEndAdContent == null) {
            return false;
        }
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mReadPageChapterEndAdContent.getCp());
            Method method = adEngine.getMethod("showReadPageChapterEnd", new Class[]{Context.class, ViewGroup.class, AdContent.class});
            return (boolean) method.invoke(adEngine, context, adRootView, mReadPageChapterEndAdContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes when no reward-video content is stored, or when now minus the content's time times
     * 1000 is greater than the configured interval. The comparison is in milliseconds, with
     * getTime read as seconds. Example: time 1000 gives 1,000,000 ms; at now = 1,300,000 ms the
     * gap is 300,000, which passes with interval 200,000 and fails with 400,000.
     */
    private boolean checkRewardtime(Context context) {
        long time = AdConfig.getRewardVideoInterval(context);
        boolean showAd = mRewardVideoAdContent == null || (System.currentTimeMillis() - (mRewardVideoAdContent.getTime() * 1000)) > time;
        AppLog.log("RewardVideo lastTime -> %d, show ad ->%b", time, showAd);
        return showAd;
    }

    /**
     * Checks the gate again at show time, because a chapter ad preloaded before reward content was
     * stored must still be held back inside the interval.
     */
    public boolean showReadPageChapterAd(Context context, ViewGroup adRootView) {
        if (mReadPageChapterAdContent == null) {
            return false;
        }
        if (!checkRewardtime(context)) {
            return false;
        }

        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mReadPageChapterAdContent.getCp());
            Method method = adEngine.getMethod("showReadPageChapter", new Class[]{Context.class, ViewGroup.class, AdContent.class});
            return (boolean) method.invoke(adEngine, context, adRootView, mReadPageChapterAdContent);
        } catch (Exception e) {
            AppLog.log("showReadPageChapterAd error %s", e.getMessage());
        }
        return false;
    }

    /**
     * Releases through the provider named by the stored content; the field itself is not cleared
     * here.
     */
    public void releaseReadPageChapterEndAd(Context context) {
        try {
            if (mReadPageChapterEndAdContent == null) {
                return;
            }
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mReadPageChapterEndAdContent.getCp());
            Method method = adEngine.getMethod("releaseReadPageChapterEnd", new Class[]{Context.class});
            method.invoke(adEngine, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the end-of-chapter release, but also passes the container to the provider's
     * releaseReadPageChapter.
     */
    public void releaseReadPageChapterAd(Context context, ViewGroup adContainerView) {
        try {
            if (mReadPageChapterAdContent == null) {
                return;
            }
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + mReadPageChapterAdContent.getCp());
            Method method = adEngine.getMethod("releaseReadPageChapter", new Class[]{Context.class, ViewGroup.class});
            method.invoke(adEngine, context, adContainerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void releaseBookShelfBannerAd(Context context, ViewGroup adContainerView) {

    }

    /**
     * Empty body; calling it has no effect.
     */
    public void releaseReadPageBannerAd(Context context, ViewGroup adContainerView) {

    }

    /**
     * Gated by the reward interval like the chapter ad. The listener gets 1 as soon as the
     * loader's answer is stored, before the provider runs and even when the content is null, so 1
     * means the load finished, not that a banner appeared. 0 is sent only when the callback
     * throws, for example when context is not an Activity.
     */
    public void showReadPageBannerAd(Context context, ViewGroup adRootView, AdContentEngineListener adEngineListener, boolean isError, int bookId, int bookSiteId) {
        if (!checkRewardtime(context)) {
            return;
        }

        int siteId = SiteId.ReadPageBannerEndSite.id();
        if (isError) {
            siteId = SiteId.ReadPageBannerEndSite.id() + SiteId.ErrorFlag.id();
        }
        AdContentLoader.getInstance().loadAdContent(context, siteId, adContent -> {
            try {
                AppLog.log("showReadPageBannerAd adContent: %s", adContent);
                mReadPageBannerAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                if (adEngineListener != null) {
                    adEngineListener.adStatus(1);
                }
                ((Activity) context).runOnUiThread(() -> showReadPageBannerAd(context, adRootView, mReadPageBannerAdContent, adEngineListener, isError, bookId, bookSiteId));
            } catch (Exception e) {
                if (adEngineListener != null) {
                    adEngineListener.adStatus(0);
                }
            }
        }, bookId, bookSiteId);
    }

    /**
     * Not gated by checkRewardtime. Storing this result is what starts the gate, since
     * checkRewardtime reads this field's time. Status codes work as in showReadPageBannerAd.
     */
    public void showRewardVideoAd(Context context, AdContentEngineRewardVideoListener adEngineListener, boolean isError) {
        int siteId = SiteId.RewardVideo.id();
        if (isError) {
            siteId = SiteId.RewardVideo.id() + SiteId.ErrorFlag.id();
        }
        AppLog.log("showRewardVideoAd adContent: %d", siteId);
        AdContentLoader.getInstance().getAdContent(context, siteId, adContent -> {
            try {
                mRewardVideoAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);

                if (adEngineListener != null) {
                    adEngineListener.adStatus(1);
                }
                ((Activity) context).runOnUiThread(() -> showRewardVideoAd(context, mRewardVideoAdContent, adEngineListener, isError));
            } catch (Exception e) {
                if (adEngineListener != null) {
                    adEngineListener.adStatus(0);
                }
            }
        });
    }

    /**
     * Same flow as the reward path, but with no reward gate. The result goes into mEmbedAdContent,
     * which initReadPageAd clears.
     */
    public void showEmbedAd(Context context, ViewGroup adRootView, AdContentEngineListener adEngineListener, boolean isError) {
        int siteId = SiteId.EmbedSite.id();
        if (isError) {
            siteId = SiteId.EmbedSite.id() + SiteId.ErrorFlag.id();
        }
        AdContentLoader.getInstance().getAdContent(context, siteId, adContent -> {
            try {
                mEmbedAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);

                if (adEngineListener != null) {
                    adEngineListener.adStatus(1);
                }
                ((Activity) context).runOnUiThread(() -> showEmbedAd(context, adRootView, mEmbedAdContent, adEngineListener, isError));
            } catch (Exception e) {
                e.printStackTrace();
                if (adEngineListener != null) {
                    adEngineListener.adStatus(0);
                }
            }
        });
    }


    /**
     * Banner retry with the error flag; still subject to the reward gate.
     */
    public void showReadPageBannerAdError(Context context, ViewGroup adRootView, AdContentEngineListener adEngineListener, int bookId, int bookSiteId) {
        showReadPageBannerAd(context, adRootView, adEngineListener, true, bookId, bookSiteId);
    }

    /**
     * Embed retry with the error flag.
     */
    public void showEmbedAdError(Context context, ViewGroup adRootView, AdContentEngineListener adEngineListener) {
        showEmbedAd(context, adRootView, adEngineListener, true);
    }

    /**
     * This and the three checks below only test whether content is stored; no property of the
     * content is read.
     */
    public boolean isReadPageBannerSupportNight() {
        return mReadPageBannerAdContent != null;
    }

    public boolean isReadPageChapterEndSupportNight() {
        return mReadPageChapterEndAdContent != null;
    }

    public boolean isReadPageChapterSupportNight() {
        return mReadPageChapterAdContent != null;
    }

    public boolean isEmbeSupportNight() {
        return mEmbedAdContent != null;
    }

    /**
     * Target of the banner's UI-thread step. It returns quietly for null content, so an empty load
     * shows nothing even though status 1 was already sent.
     */
    private void showReadPageBannerAd(Context context, ViewGroup adRootView, AdContent adContent, AdContentEngineListener adEngineListener, boolean isError, int bookId, int bookSiteId) {
        if (adContent == null) {
            return;
        }
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("showReadPageBanner", new Class[]{Context.class, ViewGroup.class, AdContent.class, AdContentEngineListener.class, boolean.class, int.class, int.class});
            method.invoke(adEngine, context, adRootView, adContent, adEngineListener, isError, bookId, bookSiteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider's showRewardVideo gets no container view, only the context, content, listener
     * and error flag.
     */
    private void showRewardVideoAd(Context context, AdContent adContent, AdContentEngineRewardVideoListener adEngineListener, boolean isError) {
        if (adContent == null) {
            return;
        }
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("showRewardVideo", new Class[]{Context.class, AdContent.class, AdContentEngineRewardVideoListener.class, boolean.class});
            method.invoke(adEngine, context, adContent, adEngineListener, isError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Embed dispatch to the provider's static showEmbed. Null content returns before any lookup.
     */
    private void showEmbedAd(Context context, ViewGroup adRootView, AdContent adContent, AdContentEngineListener adEngineListener, boolean isError) {
        if (adContent == null) {
            return;
        }
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("showEmbed", new Class[]{Context.class, ViewGroup.class, AdContent.class, AdContentEngineListener.class, boolean.class});
            method.invoke(adEngine, context, adRootView, adContent, adEngineListener, isError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method never calls the listener itself; it is only handed to the provider. Any failure
     * in the callback is swallowed.
     */
    public void showBookShelfBannerAd(Context context, ViewGroup adRootView, AdContentEngineListener adEngineListener) {
        AdContentLoader.getInstance().getAdContent(context, SiteId.BookShelfBannerSite.id(), adContent -> {
            try {
                mBookShelfBannerAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                ((Activity) context).runOnUiThread(() -> showBookShelfBannerAd(context, adRootView, mBookShelfBannerAdContent, adEngineListener));
            } catch (Exception e) {
            }
        });
    }
    /**
     * Returns whatever getBookShelfHeaderAd last stored, possibly null; the null case only logs.
     */
    public AdContent getBookShelfHeaderAdContent(){
        if (mBookShelfHeaderAdContent==null){
            Log.i("getBookShelfHeader","sssss");
        }
        return  mBookShelfHeaderAdContent;
    }

    /**
     * Clears the field before the synchronous load, so if the loader throws, the field stays null
     * instead of keeping the old header content.
     */
    public void getBookShelfHeaderAd(Context context) {
            mBookShelfHeaderAdContent = null;
        Log.i("getBookShelfHeader","00000");
            mBookShelfHeaderAdContent = AdContentLoader.getInstance().getAdContent(context, SiteId.BookShelHeaderSite.id());
        Log.i("getBookShelfHeader","00001");
    }

    /**
     * Shelf banner dispatch to the provider's static showBookShelfBanner. Null content returns
     * before any lookup.
     */
    private void showBookShelfBannerAd(Context context, ViewGroup adRootView, AdContent adContent, AdContentEngineListener adEngineListener) {
        if (adContent == null) {
            return;
        }
        try {
            Class<?> adEngine = Class.forName(AdContentEngine.class.getPackage().getName() + ".Ad" + adContent.getCp());
            Method method = adEngine.getMethod("showBookShelfBanner", new Class[]{Context.class, ViewGroup.class, AdContent.class, AdContentEngineListener.class});
            method.invoke(adEngine, context, adRootView, adContent, adEngineListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content fields are reused here: getPlaceId is the image URL for Glide and getAppKey is the
     * click URL. An impression event is tracked when the icon is bound, and a click event after
     * the page opens.
     */
    public void showBookShelfIconAd(Context context, View adView) {
        AdContentLoader.getInstance().getAdContent(context, SiteId.BookShelfBottomIconSite.id(), adContent -> {
            try {
                AdContent mAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                if (mAdContent == null) {
                    return;
                }

                ((Activity) context).runOnUiThread(() -> {
                    AdAnalytics.trackAdEvent(context, mAdContent.getSiteId(), mAdContent.getCp(), false);
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.b);
                    // This runs later on the UI thread, outside the surrounding try, so an
                    // exception here, such as adView not being an ImageView, is not caught by it.
                    Glide.with(context).load(mAdContent.getPlaceId()).apply(options).into((ImageView) adView);
                    adView.setOnClickListener(v -> {
                        String url = mAdContent.getAppKey();
                        // For this one cp value the device id is appended with an ampersand, so
                        // the app-key URL must already carry a query string. Both branches open
                        // WebViewActivity with the "closed" tag.
                        if ("tuia".equals(mAdContent.getCp())) {
                            url += ("&device_id=" + AppUtils.getDeviceId(context));
                            WebViewActivity.start((Activity) context, url, "closed", "");
                        } else {
                            WebViewActivity.start((Activity) context, url, "closed", "");
                        }
                        AdAnalytics.trackAdEvent(context, mAdContent.getSiteId(), mAdContent.getCp(), true);
                        // Hides the icon after a click only when canClose allows it.
                        if (canClose(mAdContent)){
                            adView.setVisibility(View.GONE);
                        }
                    });
                });
            } catch (Exception e) {
            }
        });
    }

    /**
     * Both popup placements share showPopWindowAd; only the site id differs.
     */
    public void showNewUserPopWindowAd(Context context, AlertWindow.AlertWindowCallback callback) {
        AdContentLoader.getInstance().getAdContent(context, SiteId.NewUserPopWindowSite.id(), adContent -> showPopWindowAd(context, adContent, callback));
    }

    public void showStartPopWindowAd(Context context, AlertWindow.AlertWindowCallback callback) {
        AdContentLoader.getInstance().getAdContent(context, SiteId.StartPopupWindowSite.id(), adContent -> showPopWindowAd(context, adContent, callback));
    }

    /**
     * A null cast result shows nothing, and this method never calls the callback itself. Failures
     * before the UI-thread step are printed.
     */
    private void showPopWindowAd(Context context, Object adContent, AlertWindow.AlertWindowCallback callback) {
        try {
            AdContent mAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
            if (mAdContent == null) {
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                AdAnalytics.trackAdEvent(context, mAdContent.getSiteId(), mAdContent.getCp(), false);
                AlertWindow.show((Activity) context, mAdContent.getAppKey(), callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content whose getSiteId is not 9 is dropped without any status. Status 1 is sent before
     * binding, and this method never sends 0.
     */
    public void showTopBarIconAd(Context context, ImageView adView, AdContentEngineListener adEngineListener) {
        AdContentLoader.getInstance().getAdContent(context, SiteId.TopBarIconSite.id(), adContent -> {
            try {
                AdContent mAdContent = (AdContent) AppUtils.cast(adContent, AdContent.class);
                if (mAdContent == null || mAdContent.getSiteId() != SiteId.TopBarIconSite.id()) {
                    return;
                }

                if (adEngineListener != null) {
                    adEngineListener.adStatus(1);
                }

                ((Activity) context).runOnUiThread(() -> {
                    AdAnalytics.trackAdEvent(context, mAdContent.getSiteId(), mAdContent.getCp(), false);
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.b);
                    Glide.with(context).load(mAdContent.getPlaceId()).apply(options).into(adView);
                    // The view is only made visible once content arrives; otherwise its visibility
                    // is left as the caller set it.
                    adView.setVisibility(View.VISIBLE);
                    adView.setOnClickListener(v -> {
                        String url = mAdContent.getAppKey();
                        // Opens with the "account" tag, where the shelf icon uses "closed".
                        WebViewActivity.start((Activity) context, url, "account", "");
                        AdAnalytics.trackAdEvent(context, mAdContent.getSiteId(), mAdContent.getCp(), true);
                    });
                });
            } catch (Exception e) {
            }
        });
    }

    /**
     * Status codes sent by the load paths above: 1 after the loader's result is stored, 0 when the
     * load callback throws. Providers receive the same listener object.
     */
    public interface AdContentEngineListener {
        void adStatus(int adStatus);
    }

    public interface AdContentEngineResult {
        void setAdContent(AdContent adContent);
    }

    /**
     * getMethod looks up showRewardVideo with exactly this type, so providers must declare it
     * rather than AdContentEngineListener.
     */
    public interface AdContentEngineRewardVideoListener {
        void adStatus(int adStatus);
    }
}
