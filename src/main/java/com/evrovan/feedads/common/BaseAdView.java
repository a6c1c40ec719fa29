/*
 * Abstract FrameLayout base for ad views. setAdData stores an AdInfoList, may obtain an
 * ApkDownloader for the first item, and then calls the subclass hooks initView and onAdDataSet.
 * Clicks enter through onItemClick or onDownloadClick, which set the shared position index used by
 * every item lookup; the click is then fed back, touch parameters are appended to the link, and
 * either a page opens or the downloader is configured. Layout, scroll, visibility and focus
 * callbacks each post an isVisibleOnScreen check and call reportExposure on certain
 * hidden-to-shown or focus-regained transitions, throttled by a main-looper message. Downloader
 * status callbacks are forwarded to an optional SGAppDownloadListener.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.anticheat.AnticheatInfo;
import com.evrovan.feedads.api.callback.BaseInteractionListener;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.api.touch.TouchTracker;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.fetch.HostSwitch;
import com.evrovan.feedads.data.fetch.RequestHelper;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.DownloaderManager;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.util.CommonUtils;
import com.evrovan.feedads.util.SdkLogger;

public abstract class BaseAdView extends FrameLayout
        implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, ApkDownloader.StatusListener {

    public enum ViewState {
        INIT, ATTACHED, DETACHED
    }

    /**
     * Index into adInfoList.getAdInfos() used by click handling, feedback and download status;
     * onItemClick and onDownloadClick overwrite it, and it stays set afterward.
     */
    protected int position = 0;
    /**
     * Only cancelable writes this flag in this class.
     */
    protected boolean clickable = true;
    protected BaseInteractionListener adListener;
    protected Context context;
    /**
     * Null until setAdData runs; every method except sendImpressionFeedback expects it to be set.
     */
    protected AdInfoList adInfoList;
    protected String adTag;
    /**
     * Created lazily, by setAdData for the first item or by handleDownloadClick for the clicked
     * item, and then reused; later clicks only repoint it to a new package, URL and item.
     */
    protected ApkDownloader downloader;
    private SGAppDownloadListener downloadListener;
    /**
     * ATTACHED between attach and detach; the focus check reports only in that state.
     */
    private ViewState state = ViewState.INIT;
    /**
     * Cached by onWindowVisibilityChanged; the layout, scroll and focus checks do not report
     * unless it is VISIBLE.
     */
    private int windowVisibility = VISIBLE;
    /**
     * Set when a posted check finds isVisibleOnScreen true (view hidden, clipped or covered) and
     * cleared after a check that finds it shown, so most reports need a hidden check followed by a
     * shown one.
     */
    private boolean wasVisible = false;
    /**
     * Until the first layout check finds the view shown, onGlobalLayout may report without the
     * hidden-then-shown transition; after that it follows the scroll rule.
     */
    private boolean initialLayoutDone = false;
    /**
     * The what code of the throttle message; while such a message is pending, reportExposure does
     * nothing.
     */
    private int messageWhat = 1;
    /**
     * Starts true, so a focus-triggered report needs the window to lose focus and then regain it.
     */
    private boolean windowFocused = true;
    /**
     * Limits onAdExposure to once per view, while onAdShow and impression feedback can repeat.
     */
    private boolean exposureReported = false;

    public BaseAdView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Builds "&ml=…&mc=…&ma=…" from the tracked touch: ma holds the touch time, duration, down x
     * and y, up x and y, and then screen width and height, in that order. The result always starts
     * with '&', which appendAnticheatParam relies on.
     */
    private String getAnticheatParam() {
        StringBuffer buffer = new StringBuffer();
        AnticheatInfo anticheatParam = TouchTracker.getInstance().anticheatInfo;

        // Zero coordinates only log a line; the string is still built with the zeros.
        if (anticheatParam.downX == 0 && anticheatParam.downY == 0) {
            SdkLogger.printInfo("请检测是否正常调用onTouch");
        }
        if (anticheatParam.upX == 0 && anticheatParam.upY == 0) {
            SdkLogger.printInfo("请检测是否正常调用onTouch");
        }

        // A zero duration is sent as 9999.
        int touchDuration = anticheatParam.touchDuration == 0 ? 9999 : anticheatParam.touchDuration;

        buffer.append(String.format("&ml=%d&mc=%d" + "&ma=%d,%d,%d,%d,%d,%d,%d,%d",
                anticheatParam.ml,
                anticheatParam.mc,

                anticheatParam.touchTime, touchDuration, anticheatParam.downX, anticheatParam.downY, anticheatParam.upX, anticheatParam.upY, CommonUtils.getScreenWidth(getContext()), CommonUtils.getScreenHeight(getContext())));

        return buffer.toString();
    }

    /**
     * An item with an empty durl reports ISNOTDOWNLOADAD without asking the downloader; otherwise
     * the downloader's status is returned, and the item at position decides which branch runs.
     */
    protected SGAppDownloadStatus getSGAppDownloadStatus() {
        return TextUtils.isEmpty(adInfoList.getAdInfos().get(position).getDurl()) ? SGAppDownloadStatus.ISNOTDOWNLOADAD : downloader.getDownloadStatus();
    }

    /**
     * setAdData calls this and then onAdDataSet each time data is set, after any downloader has
     * been obtained and with adInfoList already assigned.
     */
    protected abstract void initView(Context context);

    protected abstract void onAdDataSet();

    /**
     * Same order as handleError (hide, notify, onAdFinished), but with onAdClose as the callback.
     */
    protected void close() {
        this.setVisibility(GONE);
        if (adListener != null) adListener.onAdClose();
        onAdFinished();
    }

    public abstract void onAdFinished();

    @com.evrovan.feedads.KeepApi
    public BaseAdView cancelable(boolean flag) {
        clickable = flag;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passing through this view, including ones a child consumes, is recorded with
        // TouchTracker before normal dispatch.
        TouchTracker.record(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        state = ViewState.ATTACHED;
        // Registered on attach and removed on detach, so layout and scroll checks run only while
        // attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        state = ViewState.DETACHED;
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The check is posted, so it runs after this callback returns, on the view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                boolean isVisible = isVisibleOnScreen(BaseAdView.this);
                // Before the first shown check, a hidden result only sets wasVisible. The first
                // shown result marks the initial layout done and reports at once, whatever the
                // window visibility.
                if (!initialLayoutDone) {
                    if (isVisible) {
                        wasVisible = true;
                        return;
                    }
                    initialLayoutDone = true;
                } else {
                    if (isVisible) {
                        wasVisible = true;
                        return;
                    }
                    // Later, a shown result reports only if the previous check was hidden and the
                    // window is VISIBLE; otherwise the flag is just cleared.
                    if (!wasVisible || windowVisibility != VISIBLE) {
                        wasVisible = false;
                        return;
                    }
                }
                reportExposure();
                wasVisible = false;
            }
        });
    }

    @Override
    public void onScrollChanged() {
        // Same rule as the later layout checks. For example, a hidden check sets wasVisible, the
        // next shown check with the window VISIBLE reports, and a third shown check finds the flag
        // cleared and does nothing.
        post(new Runnable() {

            @Override
            public void run() {
                boolean isVisible = isVisibleOnScreen(BaseAdView.this);
                if (isVisible) {
                    wasVisible = true;
                    return;
                }
                if (!wasVisible || windowVisibility != VISIBLE) {
                    wasVisible = false;
                    return;
                }
                reportExposure();
                wasVisible = false;
            }
        });
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        final int visi = visibility;
        post(new Runnable() {

            @Override
            public void run() {
                boolean isVisible = isVisibleOnScreen(BaseAdView.this);
                // A hidden result, or a new visibility other than VISIBLE, only stores the flag.
                // Unlike the other checks, windowVisibility is not consulted here.
                if (isVisible || visi != VISIBLE) {
                    wasVisible = isVisible;
                    return;
                }
                if (!wasVisible) {
                    return;
                }
                reportExposure();
                wasVisible = false;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        final boolean hasFocus = hasWindowFocus;
        post(new Runnable() {

            @Override
            public void run() {
                // Reports only when focus comes back (stored false, new true), the view is shown,
                // the window is VISIBLE and the view is attached; every path then stores the new
                // focus value.
                if (windowFocused || isVisibleOnScreen(BaseAdView.this) || !hasFocus) {
                    windowFocused = hasFocus;
                    return;
                }
                if (windowVisibility != VISIBLE || state != ViewState.ATTACHED) {
                    windowFocused = hasFocus;
                    return;
                }
                reportExposure();
                windowFocused = hasFocus;
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only caches the value for later checks; nothing is reported from here.
        windowVisibility = visibility;
    }

    /**
     * Sends a GET to the current item's curl when it is non-empty; the return value is not used.
     */
    public void sendClickFeedback() {
        if (!TextUtils.isEmpty(adInfoList.getAdInfos().get(position).getCurl())) {
            SdkLogger.printInfo("send click feedback.");
            RequestHelper.getString(adInfoList.getAdInfos().get(position).getCurl());
        }
    }

    public void handleDownloadClick() {

        try {
            // Order: download-click callback, click feedback, link fallback, then the touch
            // parameters.
            if (adListener != null)  adListener.onAdClickDownLoad();

            String link = adInfoList.getAdInfos().get(position).getLink();
            this.sendClickFeedback();

            if(TextUtils.isEmpty(link)){
                // An empty link is replaced by one of two hosts chosen by HostSwitch status: 0
                // picks the first, any other value the second.
                if (HostSwitch.getInstance().getStatus() == 0) {
                    link = "wap.feedhost.example";
                } else {
                    link = "wap.feedhost-alt.example";
                }
            }

            String dealLickUrl =  appendAnticheatParam(link);

            // The link is pinged and the downloader set up only when the clicked item has a durl.
            // The downloader is configured from the clicked item.
            if(!TextUtils.isEmpty(adInfoList.getAdInfos().get(position).getDurl())) {

                if (!TextUtils.isEmpty(dealLickUrl)) RequestHelper.getString(dealLickUrl);

                AdInfo clicked = adInfoList.getAdInfos().get(position);
                // Only the first click passes the package, account source and the close_continue
                // == 0 flag to obtain; later clicks reuse that downloader and update only the
                // package name, URL and listener item.
                if (downloader == null) {
                    downloader = DownloaderManager.getInstance().obtain(
                            context,
                            this,
                            clicked.getApkName(),
                            clicked.getAccount_source(),
                            clicked.getDownload_config().getClose_continue() == 0);
                }
                downloader.updatePackageName(clicked.getApkName());
                downloader.setDownloadUrl(
                        clicked.getDurl());
                downloader.setListener(this, clicked);
            }
        } catch (Exception e) {
            // Any exception here is printed and reported; listeners already notified are not told
            // of the failure.
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }

    }

    public void handleAdClick() {

        try {
            // Direct-download items (download_config present, direct_result 1, non-empty durl) go
            // to handleDownloadClick and raise onAdClickDownLoad instead of onAdClick.
            if (adInfoList.getAdInfos().get(position).getDownload_config() != null && adInfoList.getAdInfos().get(position).getDownload_config().getDirect_result() == 1 && !TextUtils.isEmpty(adInfoList.getAdInfos().get(position).getDurl())) {

                handleDownloadClick();
            } else {
                if (adListener != null) adListener.onAdClick();

                String link = adInfoList.getAdInfos().get(position).getLink();
                this.sendClickFeedback();


                if(TextUtils.isEmpty(link)){
                    if (HostSwitch.getInstance().getStatus() == 0) {
                        link = "wap.feedhost.example";
                    } else {
                        link = "wap.feedhost-alt.example";
                    }
                }

                String dealLickUrl =  appendAnticheatParam(link);

                // An open_outside_web value of 0 opens the link in WebViewActivity with extras
                // "url" and "adid". Any other value first calls onNext on a splash listener, then
                // hands the URL to an ACTION_VIEW intent.
                if(adInfoList.getAdInfos().get(position).getStyle_config().getOpen_outside_web() == 0){
                    Intent adPage = new Intent(getContext(), WebViewActivity.class);
                    // NEW_TASK is required when startActivity is called from a context that is not
                    // an Activity, and getContext() may be such a context.
                    adPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adPage.putExtra("url", dealLickUrl);
                    adPage.putExtra("adid", adInfoList.getAdInfos().get(position).getAdid());
                    getContext().startActivity(adPage);
                }else {

                    if(adListener != null && adListener instanceof SGSplashAd.AdInteractionListener){
                        SGSplashAd.AdInteractionListener listener = (SGSplashAd.AdInteractionListener)adListener;
                        listener.onNext();
                    }

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(dealLickUrl));
                    getContext().startActivity(intent);
                }

            }
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }
    }

    public void setAdData(AdInfoList data) {
        try {
            adInfoList = data;
            // A downloader is obtained only when none exists and the first item has a durl; new
            // data whose first item differs keeps the earlier downloader.
            if (downloader == null && !TextUtils.isEmpty(data.getAdInfos().get(0).getDurl())) {
                downloader = DownloaderManager.getInstance().obtain(
                        context,
                        this,
                        data.getAdInfos().get(0).getApkName(),
                        data.getAdInfos().get(0).getAccount_source(),
                        data.getAdInfos().get(0).getDownload_config().getClose_continue() == 0);

                downloader.updatePackageName(data.getAdInfos().get(0).getApkName());

            }
            // adTag is the view's toString and is set between the two subclass hooks.
            initView(context);
            adTag = this.toString();
            onAdDataSet();

            // bg_color is applied only to a single-item list whose value is not -999999999;
            // multi-item lists keep their current background.
            if (data.getAdInfos().size() == 1 && data.getAdInfos().get(0).getStyle_config().getBg_color() != -999999999) {
                setBackgroundColor(data.getAdInfos().get(0).getStyle_config().getBg_color());
            }
        } catch (Exception e) {
            // Any failure here, including one from the subclass hooks, hides the view through
            // handleError with ADDRAWERROR.
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
            handleError(
                    new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
        }
    }

    /**
     * A link without '?' has the leading '&' swapped for '?', so "page" becomes
     * "page?ml=…&mc=…&ma=…", while "page?a=1" becomes "page?a=1&ml=…". A null link throws.
     */
    private String appendAnticheatParam(String link) {
        String param = getAnticheatParam();
        if (!link.contains("?")) {
            param = "?" + param.substring(1);
        }
        return link + param;
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setSgAdBaseInteractionListener(BaseInteractionListener listener) {
        adListener = listener;
    }

    public void setSgAppDownloadListener(SGAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Each downloader callback forwards to the matching SGAppDownloadListener method when one is
     * set. onResumed maps to onDownloadContinue and onInstallReady to onInstalled, and the url
     * argument is dropped.
     */
    @Override
    public void onStarted(String url) {
        if(this.downloadListener != null) this.downloadListener.onStart();
    }

    @Override
    public void onPaused() {
        if(this.downloadListener != null) this.downloadListener.onDownloadPaused();
    }

    @Override
    public void onResumed() {
        if(this.downloadListener != null) this.downloadListener.onDownloadContinue();
    }

    @Override
    public void onCompleted() {
        if(this.downloadListener != null) this.downloadListener.onDownloadComplete();
    }

    @Override
    public void onProgress(int progress) {
        if(this.downloadListener != null) this.downloadListener.onDownloading(progress);
    }

    @Override
    public void onInstallReady() {
        if(this.downloadListener != null) this.downloadListener.onInstalled();
    }

    @Override
    public void onFailed() {
        if(this.downloadListener != null) this.downloadListener.onDownloadFailed();
    }

    /**
     * While a message with code messageWhat is pending, calls do nothing; otherwise it sends
     * feedback and onAdShow, then queues that message for 2000 ms. For example, calls at 0 ms and
     * 1500 ms give one report, and a call at 2100 ms gives a second one.
     */
    private void reportExposure() {
        if (!handler.hasMessages(messageWhat)) {
            if (!exposureReported) {
                exposureReported = true;
                if (adListener != null) adListener.onAdExposure();
            }
            sendImpressionFeedback();
            if (adListener != null) {
                adListener.onAdShow();
            }
            handler.sendEmptyMessageDelayed(messageWhat, 2000);
        }
    }

    /**
     * Sends the iurl of every item in the list, not just the one at position, and skips null items
     * and empty URLs.
     */
    private void sendImpressionFeedback() {
        if (adInfoList == null) return;
        for (AdInfo i : adInfoList.getAdInfos()) {
            if (i != null
                    && !TextUtils.isEmpty(i.getIurl())) {
                SdkLogger.printInfo("send imp feedback.");
                RequestHelper.getString(i.getIurl());
            }
        }
    }

    /**
     * A child covers the target when it is visible, not a translucent ColorDrawable, and its
     * visible rect contains the target's. Non-empty groups are searched recursively, and the search
     * goes on when they do not cover the target.
     */
    private boolean isCoveredBy(ViewGroup targetViewGroup, View targetView) {
        for (int i = 0; i < targetViewGroup.getChildCount(); i++) {
            Rect myRect = new Rect();
            targetView.getGlobalVisibleRect(myRect);
            View child = targetViewGroup.getChildAt(i);
            // A child group that has children is searched instead of tested itself, so its own
            // background never counts.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                if (isCoveredBy((ViewGroup) child, targetView)) return true;
            } else {
                // A childless group without a background is skipped, but a leaf view without a
                // background is still tested and can cover the target.
                if (child instanceof ViewGroup && child.getBackground() == null) continue;
                // Only ColorDrawable backgrounds are checked for alpha; any other kind of
                // background counts as opaque.
                if (child.getBackground() != null && child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getAlpha() != 0xff) {
                    continue;
                }
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                Rect itsRect = new Rect();
                child.getGlobalVisibleRect(itsRect);

                // Containment is inclusive: a target at (0,0,100,100) is covered by a child at
                // (0,0,100,120) but not by one at (0,1,100,120).
                if (itsRect.left <= myRect.left && itsRect.right >= myRect.right && itsRect.top <= myRect.top && itsRect.bottom >= myRect.bottom) {
                    return true;
                }
            }

        }
        return false;
    }

    // Returns true when the view is hidden, not fully on screen, or covered by an opaque sibling.
    public boolean isVisibleOnScreen(View targetView) {
        // A view that is not VISIBLE returns true at once.
        if (targetView.getVisibility() != View.VISIBLE) return true;
        Rect targetRect = new Rect();
        boolean bl = targetView.getGlobalVisibleRect(targetRect);
        // Clipping counts: with a measured height of 200 and a visible rect 150 tall, blv is false
        // and the method returns true.
        boolean blv = (targetRect.bottom - targetRect.top) >= targetView.getMeasuredHeight();
        boolean blw = (targetRect.right - targetRect.left) >= targetView.getMeasuredWidth();

        if (!(bl && blv && blw)) {
            return true;
        }

        View parentViewGroup = targetView;
        // Walks up through each ViewGroup ancestor; any ancestor that is not VISIBLE makes the
        // method return true.
        while (parentViewGroup.getParent() instanceof ViewGroup) {
            ViewGroup childViewGroup = (ViewGroup) parentViewGroup.getParent();
            if (childViewGroup.getVisibility() != View.VISIBLE) {
                return true;
            }

            // Only siblings after the current branch are tested, because in default drawing order
            // later children draw above earlier ones. If the branch is not found, index equals the
            // child count and no sibling is tested.
            int index = indexOfChild(parentViewGroup, childViewGroup);
            for (int i = index + 1; i < childViewGroup.getChildCount(); i++) {
                Rect traverseChildRect = new Rect();
                targetView.getGlobalVisibleRect(traverseChildRect);
                View sibingView = childViewGroup.getChildAt(i);

                if (sibingView instanceof ViewGroup && ((ViewGroup) sibingView).getChildCount() > 0) {
                    if (isCoveredBy((ViewGroup) sibingView, targetView)) {
                        return true;
                    }
                } else {
                    // Empty groups without background and translucent siblings do not cover the view
                    if (sibingView instanceof ViewGroup && sibingView.getBackground() == null) {
                        continue;
                    }

                    if (sibingView.getBackground() != null && sibingView.getBackground() instanceof ColorDrawable && ((ColorDrawable) sibingView.getBackground()).getAlpha() != 255) {
                        continue;
                    }

                    if (sibingView.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    Rect siblingRect = new Rect();
                    sibingView.getGlobalVisibleRect(siblingRect);

                    if (siblingRect.left <= traverseChildRect.left
                            && siblingRect.right >= traverseChildRect.right
                            && siblingRect.top <= traverseChildRect.top
                            && siblingRect.bottom >= traverseChildRect.bottom) {
                        return true;
                    }
                }
            }
            // Moves one level up; the walk ends with false once the parent is not a ViewGroup.
            parentViewGroup = childViewGroup;
        }
        return false;
    }

    /**
     * Compares children by reference and returns the child count when the target is absent.
     */
    private int indexOfChild(View target, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) == target) return i;
        }
        return viewGroup.getChildCount();
    }

    /**
     * Hides the view, passes the error to the listener if one is set, then calls onAdFinished.
     */
    protected void handleError(SGAdError error) {
        this.setVisibility(GONE);
        if (adListener != null) adListener.onAdError(error);
        onAdFinished();
    }

    /**
     * Main-looper handler whose handleMessage does nothing; its queued messages serve only as the
     * two-second marker that reportExposure checks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public void onItemClick(int position) {
        // The tapped index is stored before handling, so feedback and the link come from that
        // item, and later status lookups keep using it.
        this.position = position;
        handleAdClick();
    }

    public void onDownloadClick(int position) {
        this.position = position;
        handleDownloadClick();
    }
}
