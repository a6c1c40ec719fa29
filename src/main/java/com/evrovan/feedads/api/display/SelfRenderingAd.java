/*
 * Wraps one AdInfo as a feed ad that the host app renders itself: the app reads the title, images,
 * logo and an optional video view, then registers its own views so that clicks open the landing
 * page or start an APK download. Impressions depend on visibility checks. isCovered tests the
 * registered view for hidden ancestors, clipping and opaque views drawn above it, and the
 * container's status callbacks re-run that check and call onAdShow when the view becomes
 * uncovered. onAdShow throttles itself with a 2-second handler message, fires exposure once and
 * sends impression feedback. Download status from ApkDownloader is passed on to the app's download
 * listener and to the video view's button text.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evrovan.feedads.tracking.TrackingConfig;
import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.api.callback.AdViewCallback;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.SGVideoPreloadListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.SogouVideoView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.fetch.HostSwitch;
import com.evrovan.feedads.data.fetch.RequestHelper;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.DownloaderManager;
import com.evrovan.feedads.util.CommonUtils;
import com.evrovan.feedads.util.LogoManager;
import com.evrovan.feedads.util.PreferenceHelper;
import com.evrovan.feedads.util.SdkLogger;

import java.util.List;

/**
 * Acts as its own AdInteractionListener, so clicks inside the video view and visibility checks go
 * through the same methods that forward to the app's listener.
 */
public class SelfRenderingAd
        implements SGSelfRenderingData, SGSelfRenderingData.AdInteractionListener, ApkDownloader.StatusListener {
    private Context context;
    /**
     * Source of every getter's data; the constructor reads it without a null check, so it must be
     * non-null.
     */
    private AdInfo adInfo;

    private SogouVideoView videoView;
    private VideoOption videoOption;
    private AdInteractionListener adInteractionListener;
    private SGAppDownloadListener downloadListener;
    private SGVideoAdListener sgVideoAdListener;
    /**
     * Created only when the ad has a non-empty download URL and stays null otherwise; each
     * download path checks that URL before using it.
     */
    private ApkDownloader apkDownloader;

    /**
     * Written only by the container's status callbacks; onFocusChanged requires ATTACHED before it
     * reports a show.
     */
    SGSelfRenderingContainer.ViewStatus viewStatus = SGSelfRenderingContainer.ViewStatus.INIT;
    /**
     * Last status passed to the container's onProgress callback; re-show checks compare it with
     * View.VISIBLE.
     */
    int visibility = View.VISIBLE;
    /**
     * Holds the isCovered result of the previous posted check. A show is re-fired only when that
     * result was true and the new check finds the view uncovered.
     */
    boolean lastVisible = false;
    /**
     * Becomes true on the first uncovered check in onVideoPause; until then onVideoPause shows
     * without requiring an earlier covered state.
     */
    boolean hasBeenVisible = false;
    /**
     * What the throttle message uses; nothing handles it, and it is only tested with hasMessages.
     */
    private int exposureMessage = 0x01;
    /**
     * Window focus seen by the previous onFocusChanged; it starts true, so the first focus
     * callback can never show.
     */
    boolean wasAttached = true;

    /**
     * Guards onAdExposure so that it fires at most once per instance.
     */
    private boolean exposed = false;

    private View adView = null;

    /**
     * The downloader is obtained only when a download URL exists. In that case getDownload_config
     * must be non-null, and a close_continue value of 0 is passed as true in the final argument.
     */
    public SelfRenderingAd(Context context, AdInfo adInfo, VideoOption videoOption) {
        this.adInfo = adInfo;
        this.videoOption = videoOption;
        this.context = context;
        if (!TextUtils.isEmpty(adInfo.getDurl())) {
            apkDownloader = DownloaderManager.getInstance().obtain(
                    context, this, adInfo.getApkName(), adInfo.getAccount_source(),
                    adInfo.getDownload_config().getClose_continue() == 0);
        }
    }

    /**
     * Fire-and-forget GET to the impression URL; skipped when that URL is empty.
     */
    private void sendImpFeedback() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getIurl())) {
            SdkLogger.printInfo("send imp feedback.");
            RequestHelper.getString(adInfo.getIurl());
        }
    }

    /**
     * Same as the impression request, but for the click URL.
     */
    private void sendClickFeedback() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getCurl())) {
            SdkLogger.printInfo("send click feedback.");
            RequestHelper.getString(adInfo.getCurl());
        }
    }

    /**
     * Builds the interaction query fragment from the shared TrackingConfig. It always starts with
     * '&', which appendTrackingParams relies on. ma carries eight values: down time, up time, down
     * x and y, up x and y, then screen width and height.
     */
    private String buildTrackingParams() {
        StringBuffer sb = new StringBuffer();
        TrackingConfig trackingConfig = AdManager.getInstance().config;

        // A 0,0 coordinate is only logged as a hint that touches may not have been recorded; the
        // zeros are still sent.
        if (trackingConfig.downX == 0 && trackingConfig.downY == 0) {
            SdkLogger.printInfo("请检测是否正常调用onTouch");
        }
        if (trackingConfig.upX == 0 && trackingConfig.upY == 0) {
            SdkLogger.printInfo("请检测是否正常调用onTouch");
        }

        int upTime = trackingConfig.upTime;
        // A missing up time is sent as 9999; for example, downTime 120 with upTime 0 gives
        // ma=120,9999,...
        if (upTime == 0) {
            upTime = 9999;
        }

        sb.append(
                String.format(
                        "&ml=%d&mc=%d&ma=%d,%d,%d,%d,%d,%d,%d,%d",
                        trackingConfig.ml, trackingConfig.mc, trackingConfig.downTime, upTime,
                        trackingConfig.downX, trackingConfig.downY, trackingConfig.upX, trackingConfig.upY,
                        CommonUtils.getScreenWidth(context), CommonUtils.getScreenHeight(context)));
        return sb.toString();
    }

    /**
     * For example, link host/page with params &ml=1&mc=0&ma=... becomes
     * host/page?ml=1&mc=0&ma=..., while a link that already holds '?', such as host/page?x=1, just
     * gets &ml=... appended.
     */
    private String appendTrackingParams(String link) {
        String params = buildTrackingParams();
        if (!link.contains("?")) {
            params = "?" + params.substring(1);
        }
        return link + params;
    }

    /**
     * Resumes any pending download task and releases the video, then reports close before it
     * clears the listener; clearing it first would drop the onAdClose callback.
     */
    @Override
    public void destroy() {
        if (apkDownloader != null) {
            apkDownloader.continueTask();
        }
        if (videoView != null) {
            videoView.release();
        }
        onAdClose();
        this.adInteractionListener = null;
    }

    /**
     * Reports the download click and sends click feedback first, so both happen even for ads
     * without a download URL. For download ads, the tracked link is requested with a GET, and the
     * downloader is refreshed with the current package name and URL before onAdClick starts it.
     * Any exception is logged and reported, not thrown.
     */
    public void startDownload() {
        try {
            onAdClickDownLoad();
            String link = adInfo.getLink();
            sendClickFeedback();
            if (TextUtils.isEmpty(link)) {
                // An empty landing link falls back to a host chosen by the HostSwitch status,
                // where 0 picks the first.
                if (HostSwitch.getInstance().getStatus() == 0) {
                    link = "wap.evrovan.com";
                } else {
                    link = "wap.sogo.com";
                }
            }
            String url = appendTrackingParams(link);
            // apkDownloader is non-null here, because the constructor created it under the same
            // non-empty download URL condition.
            if (!TextUtils.isEmpty(adInfo.getDurl())) {
                if (!TextUtils.isEmpty(url)) {
                    com.evrovan.feedads.data.fetch.RequestHelper.getString(url);
                }
                apkDownloader.updatePackageName(adInfo.getApkName());
                apkDownloader.setDownloadUrl(adInfo.getDurl());
                apkDownloader.onAdClick(adView, adInfo);
            }
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }

    }

    @Override
    public String getClient() {
        return adInfo.getClient();
    }

    @Override
    public String getHeadImg() {
        return adInfo.getThumb_img();
    }

    @Override
    public String[] getImgList() {
        return adInfo.getImglist();
    }

    @Override
    public Bitmap getLogo(Context context) {
        return LogoManager.getInstance().loadBitmap(context);
    }

    @Override
    public SGAppDownloadStatus getSGAppDownloadStatus() {
        // Non-download ads report ISNOTDOWNLOADAD without touching the downloader, which is null
        // for them.
        if (TextUtils.isEmpty(adInfo.getDurl())) {
            return SGAppDownloadStatus.ISNOTDOWNLOADAD;
        }
        return apkDownloader.getDownloadStatus();
    }

    @Override
    public int getTemplateId() {
        return adInfo.getTemplateid();
    }

    @Override
    public String getTitle() {
        return adInfo.getTitle();
    }

    /**
     * Builds a single SogouVideoView on the first call and returns that same instance afterwards.
     * Returns null when the ad has no video URL or when construction throws. Clicks inside the
     * video go back through onAdClick and onAdClickDownLoad to the app's listener.
     */
    @Override
    public View getVideoView() {
        if (TextUtils.isEmpty(adInfo.getVurl())) {
            return null;
        }

        try {
            if (videoView == null) {
                videoView = new SogouVideoView(context);
                videoView.setEasyPlay(true);
                videoView.setVideoOption(videoOption);
                videoView.setAdListener(AdManager.getInstance());
                videoView.setSogouViewListener(
                        new SogouVideoView.ViewListener() {
                            @Override
                            public void onClickAd() {
                                onAdClick();
                            }

                            @Override
                            public void onClickDownload() {
                                onAdClickDownLoad();
                            }
                        });
                // A listener set before the view existed is applied here; setSGVideoAdListener
                // handles the opposite order.
                if (sgVideoAdListener != null) {
                    videoView.setSgVideoAdListener(sgVideoAdListener);
                }
                if (!TextUtils.isEmpty(adInfo.getDurl())) {
                    apkDownloader.setDownloadUrl(adInfo.getDurl());
                    apkDownloader.updatePackageName(adInfo.getApkName());
                }
                // For non-download ads this passes a null downloader.
                videoView.setDownLoadApkUtil(apkDownloader);
                videoView.setAdData(adInfo);
            }

        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
            return null;
        }
        return videoView;
    }

    @Override
    public boolean isDownLoadAd() {
        return !TextUtils.isEmpty(adInfo.getDurl());
    }

    @Override
    public void onAdClick() {
        // These forwarding callbacks do nothing before registerViewForInteraction supplies a
        // listener, and nothing after destroy clears it.
        if (adInteractionListener != null) {
            adInteractionListener.onAdClick();
        }
    }

    @Override
    public void onAdClickDownLoad() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdClickDownLoad();
        }
    }

    @Override
    public void onAdClose() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdClose();
        }
    }

    @Override
    public void onAdError(SGAdError error) {
        if (adInteractionListener != null) {
            adInteractionListener.onAdError(error);
        }
    }

    @Override
    public void onAdExposure() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdExposure();
        }
    }

    /**
     * Called whenever a visibility check passes. While the throttle message is pending, which
     * lasts 2 seconds after the last accepted show, further calls return at once. Otherwise
     * exposure fires only the first time, impression feedback and onAdShow fire every time, and a
     * new 2-second window starts. For example, shows at 0 s and 1.5 s give one impression, and a
     * show at 2.5 s gives a second one.
     */
    @Override
    public void onAdShow() {
        if (handler.hasMessages(exposureMessage)) {
            return;
        }
        if (!exposed) {
            exposed = true;
            onAdExposure();
        }

        sendImpFeedback();

        if (adInteractionListener != null) {
            adInteractionListener.onAdShow();
        }

        handler.sendEmptyMessageDelayed(exposureMessage, 2000);
    }

    /**
     * Bound to the main looper. The message is never acted on; whether it is still pending is the
     * whole throttle timer.
     */
    private Handler handler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };

    @Override
    public void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void preloadSGVideo(final SGVideoPreloadListener listener) {
        // With no video URL the failure callback is called at once. The listener must be
        // non-null.
        if (TextUtils.isEmpty(adInfo.getVurl())) {
            listener.onVideoCachedFailed();
            return;
        }
        PreferenceHelper.cacheVideo(context, adInfo.getVurl(), new PreferenceHelper.VideoCacheListener() {
            @Override
            public void onCached(String videoUrl) {
                // The cached URL is stored into adInfo before the listener is notified.
                adInfo.setVideo_url(videoUrl);
                listener.onVideoCached();
            }

            @Override
            public void onCacheFailed(Exception e) {
                listener.onVideoCachedFailed();
            }
        });
    }

    /**
     * Binds the ad to the app's views and records the listener that every forwarding callback
     * uses. An SGSelfRenderingContainer gets an immediate show if it is uncovered, plus a status
     * listener that re-checks later. Any other ViewGroup shows at once without a cover check, and
     * a plain View never triggers a show here.
     */
    @Override
    public void registerViewForInteraction(View adView, List<View> clickViews, List<View> downloadViews,
                                           AdInteractionListener listener) {
        this.adInteractionListener = listener;
        this.adView = adView;
        if (adView instanceof SGSelfRenderingContainer) {
            if (!isCovered(adView)) {
                onAdShow();
            }

            ((SGSelfRenderingContainer) adView).setViewStatusListener(new AdViewCallback() {
                @Override
                public void onClose() {
                    viewStatus = SGSelfRenderingContainer.ViewStatus.ATTACHED;
                }

                @Override
                public void onVideoPlay() {
                    viewStatus = SGSelfRenderingContainer.ViewStatus.DETACHED;
                }

                @Override
                public void onVideoPause() {
                    // Posted to the view's queue so that the check runs after this callback
                    // returns. The first uncovered check shows once; later checks show only on a
                    // change from covered to uncovered while the stored status is VISIBLE.
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean covered = isCovered(adView);
                            if (!hasBeenVisible) {
                                if (!covered) {
                                    hasBeenVisible = true;
                                    onAdShow();
                                }
                            } else {
                                if (!covered && lastVisible && visibility == View.VISIBLE) {
                                    onAdShow();
                                }
                            }
                            lastVisible = covered;
                        }
                    });
                }

                @Override
                public void onVideoComplete() {
                    // Re-shows only on a change from covered to uncovered while the last reported
                    // status is VISIBLE.
                    adView.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean covered = isCovered(adView);
                            if (!covered && lastVisible && visibility == View.VISIBLE) {
                                onAdShow();
                            }
                            lastVisible = covered;
                        }
                    });
                }

                @Override
                public void onFocusChanged(boolean hasWindowFocus) {
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a change from unfocused to focused can show, and only if the
                            // view is uncovered, VISIBLE and ATTACHED.
                            if (wasAttached) {
                                //Nothing
                            } else {
                                boolean covered = isCovered(adView);
                                if (!covered && hasWindowFocus && visibility == View.VISIBLE
                                        && viewStatus == SGSelfRenderingContainer.ViewStatus.ATTACHED) {
                                    onAdShow();
                                }
                            }
                            // Recorded after the check, so the next callback compares against this
                            // focus value.
                            wasAttached = hasWindowFocus;
                        }
                    });
                }

                @Override
                public void onItemClick(@NonNull View view, int motionEvent) {
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean covered = isCovered(adView);
                            // Only a motionEvent of 0 can show, again on a change from covered to
                            // uncovered; every value still updates lastVisible.
                            if (motionEvent == 0) {
                                if (!covered && lastVisible) {
                                    onAdShow();
                                }
                            }
                            lastVisible = covered;
                        }
                    });
                }

                @Override
                public void onProgress(int status) {
                    visibility = status;
                }
            });
        } else if (adView instanceof ViewGroup) {
            onAdShow();
        }

        // Without click views the whole ad view opens the link; when click views are given, only
        // those views do.
        if (clickViews == null || clickViews.size() == 0) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink();
                }
            });

        } else {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink();
                    }
                });
            }
        }

        // Download views start a download when a download URL exists and otherwise act like click
        // views. They are bound after the click views, so a view that is in both lists keeps this
        // listener.
        if (downloadViews != null && downloadViews.size() != 0) {
            for (View view : downloadViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adInfo.getDurl())) {
                            openLink();
                        } else {
                            startDownload();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void resumeVideo() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Stored for a video view created later. An existing view gets it only when the ad has a video
     * URL and template id 105 or 205.
     */
    @Override
    public void setSGVideoAdListener(SGVideoAdListener sgVideoAdListener) {
        this.sgVideoAdListener = sgVideoAdListener;
        if (videoView != null
                && !TextUtils.isEmpty(adInfo.getVurl())
                && (adInfo.getTemplateid() == 105 || adInfo.getTemplateid() == 205)) {
            videoView.setSgVideoAdListener(sgVideoAdListener);
        }
    }

    @Override
    public void startPlayVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onFailed() {
        // The downloader status callbacks below forward to the app's download listener when one is
        // set, and some also update the video view's download button text.
        if (downloadListener != null) {
            downloadListener.onDownloadFailed();
        }
    }

    @Override
    public void onInstallReady() {
        if (downloadListener != null) {
            downloadListener.onInstalled();
        }
        if (this.videoView != null) {
            videoView.setDownloadText("立即打开");
        }
    }

    /**
     * When the ad is set up for direct download (direct_result 1) and has a download URL, a click
     * goes straight to startDownload. Otherwise it reports the click, sends click feedback,
     * appends the tracking params to the link or fallback host, and opens the result.
     * open_outside_web 0 uses the in-app WebViewActivity with url and adid extras; any other value
     * uses an ACTION_VIEW intent. Failures are logged and reported.
     */
    public void openLink() {
        try {
            if (adInfo.getDownload_config() != null
                    && adInfo.getDownload_config().getDirect_result() == 1
                    && !TextUtils.isEmpty(adInfo.getDurl())) {
                startDownload();
                return;
            }

            onAdClick();
            String link = adInfo.getLink();
            sendClickFeedback();
            if (TextUtils.isEmpty(link)) {
                if (HostSwitch.getInstance().getStatus() == 0) {
                    link = "wap.evrovan.com";
                } else {
                    link = "wap.sogo.com";
                }
            }
            String url = appendTrackingParams(link);
            if (adInfo.getStyle_config().getOpen_outside_web() == 0) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                // starting an activity from a non-Activity context without it throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.putExtra("adid", adInfo.getAdid());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }

    }

    @Override
    public void onPaused() {
        if (downloadListener != null) {
            downloadListener.onDownloadContinue();
        }
    }

    @Override
    public void onResumed() {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete();
        }

        if (this.videoView != null) {
            videoView.setDownloadText("立即安装");
        }
    }

    /**
     * Returns true if the view is hidden, clipped, or covered by a view drawn above it.
     */
    public boolean isCovered(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        Rect tempRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(tempRect);
        // The global visible rect must match the measured size on both axes; for example, a
        // 300x200 view showing only 300x150 on screen counts as covered.
        boolean cutShowH =
                (tempRect.bottom - tempRect.top) >= view.getMeasuredHeight();
        boolean cutShowV =
                (tempRect.right - tempRect.left) >= view.getMeasuredWidth();

        boolean totalViewVisible = visible && cutShowH && cutShowV;
        if (!totalViewVisible) {
            return true;
        }

        View view1 = view;
        // Walks up each ancestor in turn; any hidden ancestor makes the view count as covered.
        while (view1.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) view1.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }

            //只有排在后面的兄弟View才可能盖住当前View
            int start = indexOfChild(view1, currentParent);
            // If the child is not found, indexOfChild returns the child count and no siblings are
            // tested.
            for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View shadowView = currentParent.getChildAt(i);

                // A sibling group that has children is judged only through its descendants via
                // isCoveredBy, never by its own rect.
                if (shadowView instanceof ViewGroup) {
                    ViewGroup s = (ViewGroup) shadowView;
                    if (s.getChildCount() > 0) {
                        //有子View，递归判定子View是否遮盖
                        boolean covered = isCoveredBy((ViewGroup) shadowView, view);
                        if (covered) {
                            return true;
                        }
                        continue;
                    } else {
                        //没有子View，且背景透明，不考虑遮盖
                        if (shadowView.getBackground() == null) {
                            continue;
                        }
                    }
                }
                //背景半透明，不考虑遮盖
                if (shadowView.getBackground() instanceof ColorDrawable &&
                        ((ColorDrawable) shadowView.getBackground()).getAlpha() != 255) {
                    continue;
                }
                //是否完全不可见
                if (shadowView.getVisibility() != View.VISIBLE) {
                    continue;
                }

                Rect shadowRect = new Rect();
                shadowView.getGlobalVisibleRect(shadowRect);

                // Covered only if the sibling's visible rect fully contains the view's visible
                // rect; partial overlap never counts. For example, a sibling at 0,0-1080,500
                // contains a view at 0,100-1080,400, so the result is true.
                boolean v1 = shadowRect.left <= viewRect.left;
                boolean v2 = shadowRect.right >= viewRect.right;
                boolean v3 = shadowRect.top <= viewRect.top;
                boolean v4 = shadowRect.bottom >= viewRect.bottom;

                if (v1 && v2 && v3 && v4) {
                    return true;
                }
            }
            // Moving up to the parent means the later siblings of every ancestor, up to the root,
            // are checked.
            view1 = currentParent;
        }
        return false;

    }

    /**
     * Checks whether any child of group, searched recursively, fully spans v's visible rect. The
     * search goes on past a child with children of its own that does not cover v.
     */
    private boolean isCoveredBy(ViewGroup group, View v) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Rect viewRect = new Rect();
            v.getGlobalVisibleRect(viewRect);
            View shadowView = group.getChildAt(i);
            // Applies the same per-child rules as the sibling loop in isCovered.
            if (shadowView instanceof ViewGroup) {
                ViewGroup s = (ViewGroup) shadowView;
                if (s.getChildCount() > 0) {
                    //有子View，但在容器中被盖住了，但无法确定容器会完全盖住子View， 需要递归判读
                    if (isCoveredBy((ViewGroup) shadowView, v)) {
                        return true;
                    }
                    continue;
                } else {
                    if (shadowView.getBackground() == null) {
                        //容器的背景是透明的
                        continue;
                    }
                }
            }
            //背景半透明，不考虑遮盖
            if (shadowView.getBackground() instanceof ColorDrawable &&
                    ((ColorDrawable) shadowView.getBackground()).getAlpha() != 255) {
                continue;
            }
            //是否完全不可见
            if (shadowView.getVisibility() != View.VISIBLE) {
                continue;
            }

            Rect shadowRect = new Rect();
            shadowView.getGlobalVisibleRect(shadowRect);
            boolean v1 = shadowRect.left <= viewRect.left;
            boolean v2 = shadowRect.right >= viewRect.right;
            boolean v3 = shadowRect.top <= viewRect.top;
            boolean v4 = shadowRect.bottom >= viewRect.bottom;

            if (v1 && v2 && v3 && v4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by identity; returns the child count when child is absent.
     */
    private int indexOfChild(View child, ViewGroup group) {
        int index = 0;
        while (index < group.getChildCount()) {
            if (group.getChildAt(index) == child) {
                break;
            }
            index++;
        }
        return index;
    }

    @Override
    public void onDownloaded(String filePath) {
        if (downloadListener != null) {
            downloadListener.onStart();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (downloadListener != null) {
            downloadListener.onDownloading(progress);
        }
        if (videoView != null) {
            // For example, progress 42 shows 已下载42% on the video's download button.
            videoView.setDownloadText("已下载" + progress + "%");
        }
    }

    @Override
    public void onStarted() {
        if (downloadListener != null) {
            downloadListener.onDownloadPaused();
        }
        if (videoView != null) {
            videoView.setDownloadText("继续下载");
        }
    }
}
