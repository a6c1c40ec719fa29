/*
 * Runs an ad's app-install flow: a click opens the installed app, hands a cached APK to the system
 * installer, opens a store page, or resolves the ad link in an off-screen WebView until it yields
 * a file download. FileDownloader writes into cache/cacheapk; on finish the file is copied to
 * cache/apk and an install intent is sent through a FileProvider URI. A timer then polls for the
 * package, clears stored entries and reports stats. A random id per download keys the static
 * parameter map and the SharedPreferences entries. updatePackageName should run before clicks so
 * file names and status match.
 */
package com.evrovan.feedads.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrovan.feedads.adpage.AdPageStats;
import com.evrovan.feedads.api.notification.DownloadNotifier;
import com.evrovan.feedads.api.opensdk.SGAdDownloadNetworkType;
import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.common.CommonDialog;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.AppSignature;
import com.evrovan.feedads.util.CommonUtils;
import com.evrovan.feedads.util.ConfirmDialogHelper;
import com.evrovan.feedads.util.SdkLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Each instance tracks one app package, with its own file name, status and flags; networkType and
 * downloadParams are static and shared by every instance.
 */
public class ApkDownloader {
    private static final String blankB = "";
    /**
     * Download policy read by checkNetworkAndDownload. ALWAYS starts at once. WIFI starts at once
     * only for network value 1 and asks otherwise. Any other value, including null before it is
     * set, always asks first.
     */
    public static SGAdDownloadNetworkType networkType;
    private static final String blankC = "";
    private static final String blankE = "";
    private static final String blankF = "";
    private static final String blankG = "";
    private static final String blankI = "";
    /**
     * Preference file holding, per APK file name, the id of the finished download and the ad
     * parameters recorded at its start, so installApk can rebuild downloadParams later.
     */
    private static final String downloadPrefsName = "dowanload_sp";
    /**
     * Maps keys derived from a download id to the ad parameters sent with each stats report.
     * putParams or installApk fill it, and removeParams clears it once install polling ends.
     */
    private static Map<String, String> downloadParams = new HashMap<>();
    /**
     * True from FileDownloader's onStart until onFinish or onError; while it is set, onAdClick
     * never starts a second download.
     */
    private boolean downloading = false;
    private boolean paused = false;
    /**
     * Null until beginDownload runs, which is why the pause, resume, stop and cancel helpers check
     * it first.
     */
    private FileDownloader downloadTask;
    /**
     * Starts as the ad link. The WebView download listener overwrites it with the final file URL,
     * so later calls download directly from that URL.
     */
    private String downloadUrl;
    /**
     * Null until updatePackageName sets it from what is on disk; download callbacks and install
     * polling then advance it.
     */
    private SGAppDownloadStatus downloadStatus;
    private StatusListener statusListener;
    private Context context;
    private String packageName;
    private String adName = "";
    /**
     * Name of the APK in both cache folders. It is a timestamp name from the constructor until
     * updatePackageName replaces it with the package name plus .apk, which keeps one package's
     * files at the same path across instances.
     */
    private String apkFileName;
    /**
     * Timer callbacks run on a background thread; this handler moves install callbacks onto the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When false, clicks during a running download are ignored; the flag is also passed to every
     * notification update.
     */
    private boolean reportEnabled = false;

    public ApkDownloader(Context context) {
        this.context = context;
        apkFileName = System.currentTimeMillis() + ".apk";
        // The display name defaults to the file name until setAdName is called.
        this.adName = apkFileName;
    }

    /**
     * A finished download is copied into cache/apk, so a file there means the APK is ready to
     * install.
     */
    private boolean hasApkInCache() {
        return new File(context.getCacheDir().getAbsolutePath() + "/apk", apkFileName).exists();
    }

    /**
     * FileDownloader writes into cache/cacheapk, and copyApkToCache deletes the file there after
     * copying, so a file still present means a download started but was not moved out.
     */
    private boolean hasPartialDownload() {
        return new File(context.getCacheDir().getAbsolutePath() + "/cacheapk", apkFileName).exists();
    }

    private void deleteCachedApk() {
        File file = new File(context.getCacheDir().getAbsolutePath() + "/apk", apkFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Drops the entries putParams stored for this id; install polling calls it when it stops.
     */
    public static void removeParams(String downloadId) {
        downloadParams.remove(downloadId + "");
        downloadParams.remove(downloadId + "_sgacc");
        downloadParams.remove(downloadId + "");
    }

    private boolean isInstalled(String pkgName) {
        return AppSignature.isInstalled(context, pkgName);
    }

    private void pauseTask() {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    private void resumeTask() {
        if (downloadTask != null) {
            downloadTask.resume();
        }
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public void stopTask() {
        if (downloadTask != null) {
            downloadTask.stopAll();
        }
    }

    public void setAdName(String adName) {
        this.adName = adName;
        if (TextUtils.isEmpty(adName)) {
            this.adName = adName;
        }
    }

    /**
     * Reads the stored progress for the current file name from the download_file preferences, 0
     * when none exists. The key includes apkFileName, so the value read changes after
     * updatePackageName.
     */
    public int getDownloadProgress() {
        return context.getSharedPreferences("download_file", Context.MODE_PRIVATE)
                .getInt("curr_progress" + apkFileName, 0);
    }

    public void continueTask() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public SGAppDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void startDownload() {
        // Same path as an ad click but with no view and no ad, so no deep link or store page is
        // tried, and an installed app is opened through its launcher intent.
        onAdClick(null, null);
    }

    /**
     * Prefers the ad's deep link when some activity can handle it; otherwise it launches the
     * package's launcher entry from the package manager.
     */
    private void openDeepLink(AdInfo feedAd) {
        if (feedAd != null && !TextUtils.isEmpty(feedAd.getDeep_link())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(feedAd.getDeep_link());
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean result = AppSignature.canResolve(context, intent);
            if (result) {
                context.startActivity(intent);
                return;
            }
        }

        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * Status is decided in priority order: installed beats a finished cached APK, which beats a
     * partial download. For example, an app installed while its APK still sits in cache/apk
     * reports INSTALLED.
     */
    public void updatePackageName(String pkgName) {
        packageName = pkgName;
        // Both cache checks below build their paths from this name, so it has to be set before
        // them.
        apkFileName = pkgName + ".apk";
        if (isInstalled(pkgName)) {
            downloadStatus = SGAppDownloadStatus.INSTALLED;
        } else if (hasApkInCache()) {
            downloadStatus = SGAppDownloadStatus.WAITINSTALL;
        } else if (hasPartialDownload()) {
            downloadStatus = SGAppDownloadStatus.DOWNLOADPART;
        } else {
            downloadStatus = SGAppDownloadStatus.ISNOTDOWNLOADAD;
        }
    }

    private void beginDownload(final StatusListener listener) {
        try {
            // A fresh random id per download ties together the listener's onDownloaded call, the
            // parameter map, the stored preferences and the stats reports.
            final String downloadId = UUID.randomUUID().toString();
            // FileDownloader writes into this folder, so it is created before the task is built.
            File file = new File(context.getCacheDir().getAbsolutePath() + "/cacheapk");
            if (!file.exists()) {
                file.mkdirs();
            }

            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
            // Each callback updates the notification inside its own try, so a notification failure
            // does not skip the state changes that follow.
            downloadTask = new FileDownloader(context, downloadUrl, file.getAbsolutePath(), apkFileName, new FileDownloader.DownloadListener2() {

                @Override
                public void onStart(String dir, long fileSize) {
                    try {
                        // Type 1 at 0 percent marks the start; formatSize supplies the total size
                        // text.
                        DownloadNotifier.getInstance().showNotification(context, packageName, adName, formatSize(fileSize), 1, 0, reportEnabled);
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }

                    downloading = true;
                    if (listener != null) {
                        // The id reaches the caller here; onAdClick's listener uses it to record
                        // ad parameters and register this downloader.
                        listener.onDownloaded(downloadId + "");
                    }
                    downloadStatus = SGAppDownloadStatus.DOWNLOADPART;
                }

                @Override
                public void onResume(String dir, long fileSize, long downloadedSize) {
                    try {
                        // Percent is downloaded over total times 100, truncated: 3 MB of 12 MB
                        // gives 25. The division is in float, so a zero total with nothing
                        // downloaded gives NaN, which casts to 0.
                        DownloadNotifier.getInstance().showNotification(context, packageName, adName, formatSize(downloadedSize) + "/" + formatSize(fileSize), 3, (int) (100 * (downloadedSize / (float) fileSize)), reportEnabled);
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }
                    if (listener != null) {
                        listener.onPaused();
                    }
                    // Map lookups yield null when putParams has not run for this id; the report is
                    // sent either way.
                    AdPageStats.report(downloadParams.get(downloadId + ""),
                            downloadParams.get(downloadId + "_sgacc"),
                            downloadParams.get(downloadId + ""), "");
                }

                @Override
                public void onPause(String dir, long fileSize, long downloadedSize) {
                    try {
                        DownloadNotifier.getInstance().showNotification(context, packageName, adName, formatSize(downloadedSize) + "/" + formatSize(fileSize), 2, (int) (100 * (downloadedSize / (float) fileSize)), reportEnabled);
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }
                    paused = false;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    AdPageStats.report(downloadParams.get(downloadId + ""),
                            downloadParams.get(downloadId + "_sgacc"),
                            downloadParams.get(downloadId + ""), "");
                }

                @Override
                public void onProgress(String dir, long fileSize, long downloadedSize, int progress) {
                    try {
                        // Same notification type as onStart, now with the current percentage.
                        DownloadNotifier.getInstance().showNotification(context, packageName, adName, formatSize(downloadedSize) + "/" + formatSize(fileSize), 1, (int) (100 * (downloadedSize / (float) fileSize)), reportEnabled);
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }
                    paused = true;

                    if (listener != null) {
                        // The progress passed on comes straight from FileDownloader, not from the
                        // percentage computed above.
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onFinish(String filePath, String dir, long fileSize) {
                    try {
                        // Type 4 at 100 percent; the text says the download is complete and
                        // tapping installs it.
                        DownloadNotifier.getInstance().showNotification(context, packageName, adName, formatSize(fileSize) + "  下载完成，点击安装。" ,4, 100, reportEnabled);
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }
                    downloading = false;
                    // The task is cancelled before the copy, which reads and then deletes the file
                    // at filePath.
                    downloadTask.cancel();
                    // The copy also launches the installer, so the installer intent has already
                    // been sent by the time the status below is set.
                    copyApkToCache(filePath, downloadId + "", listener);
                    downloadStatus = SGAppDownloadStatus.WAITINSTALL;
                }

                @Override
                public void onError() {
                    // Only the running flag is reset; downloadStatus keeps its last value.
                    downloading = false;
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
            // Setup or start failures land in the catch, are logged and reported, and leave
            // downloading false.
            downloadTask.start2();
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }

    }

    public String getAdName() {
        return adName;
    }

    public void setListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void onAdClick(final View view, AdInfo feedAd) {
        try {
            // Checks run in order: installed app, finished APK, running download, store page, then
            // the WebView. Each earlier match returns before the later ones run.
            if (isInstalled(packageName)) {
                openDeepLink(feedAd);
                return;
            }
            if (hasApkInCache()) {
                // The callback clears this package's registration and notification only when a
                // status listener is set.
                installApk(new InstallCallback() {

                    @Override
                    public void onInstalled() {
                        if (statusListener != null) {
                            statusListener.onInstallReady();
                            DownloaderManager.getInstance().remove(packageName);
                            DownloadNotifier.getInstance().cancelNotification(context, packageName);
                        }
                    }
                });
                return;
            }
            // A running download is never restarted; without reportEnabled the click does nothing.
            if (downloading) {
                if (!reportEnabled) {
                    return;
                } else {
                    if (paused) {
                        pauseTask();
                    } else {
                        resumeTask();
                    }
                }
                return;
            }

            if (tryOpenStore(feedAd)) {
                return;
            }
            // With no link there is nothing to resolve, so the click ends here.
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }

            // An off-screen WebView resolves the ad link until it turns into a file download.
            final WebView webView = new WebView(context.getApplicationContext());
            webView.requestFocusFromTouch();
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // JavaScript, DOM storage and the database are enabled so pages that redirect through
            // script can run in this hidden view.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.supportMultipleWindows();
            settings.setSupportMultipleWindows(false);
            settings.setAllowFileAccess(true);
            settings.setNeedInitialFocus(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            // Requests made while resolving the link carry the SDK's user agent.
            settings.setUserAgentString(CommonUtils.getUserAgent(context));
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later, HTTPS pages may not load HTTP subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, final String contentDisposition, String mimetype, long contentLength) {
                    // Fires when a loaded URL turns out to be a file rather than a page.
                    SdkLogger.printInfo("" + url + "; contentDisposition:" + contentDisposition + "; mimetype:" + mimetype);
                    try {
                        // The final URL replaces the ad link, so beginDownload, reached through
                        // checkNetworkAndDownload, fetches the file directly.
                        downloadUrl = url;
                        Uri uri = Uri.parse(url);
                        // Ad parameters are read from the download URL's query; missing ones come
                        // back null.
                        final String adId = uri.getQueryParameter("");
                        final String promoId = uri.getQueryParameter("sgacc");
                        final String rsId = uri.getQueryParameter("");
                        SdkLogger.printInfo("" + adId + ";" + promoId + ";" + rsId);
                        // Passing the clicked view lets the network dialogs attach to it.
                        checkNetworkAndDownload(view, new StatusListener() {

                            @Override
                            public void onDownloaded(String downloadId) {

                                // Runs when FileDownloader starts. It reports, fills the shared
                                // map and stores the same values keyed by id and file name, so
                                // installApk can restore them later.
                                AdPageStats.report(adId, promoId, rsId, "");
                                putParams(downloadId, adId, promoId, rsId);
                                SharedPreferences spf = context.getSharedPreferences(downloadPrefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = spf.edit();
                                editor.putString(downloadId + "" + apkFileName, adId);
                                editor.putString("_sgacc" + downloadId + apkFileName, promoId);
                                editor.putString(downloadId + "" + apkFileName, rsId);
                                // commit writes synchronously, so the values are stored before
                                // this method returns.
                                editor.commit();
                                if (statusListener != null) {
                                    statusListener.onDownloaded(downloadId);
                                }
                                // Registers this downloader under its package; both install
                                // callbacks remove it again.
                                DownloaderManager.getInstance().put(packageName, ApkDownloader.this);
                            }

                            @Override
                            public void onPaused() {
                                if (statusListener != null) {
                                    statusListener.onPaused();
                                }
                            }

                            @Override
                            public void onResumed() {
                                if (statusListener != null) {
                                    statusListener.onResumed();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (statusListener != null) {
                                    statusListener.onFailed();
                                }
                            }

                            @Override
                            public void onInstallReady() {
                                if (statusListener != null) {
                                    statusListener.onInstallReady();
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                if (statusListener != null) {
                                    statusListener.onProgress(progress);
                                }
                            }

                            @Override
                            public void onStarted() {
                                if (statusListener != null) {
                                    statusListener.onStarted();
                                }
                            }
                        });
                        // The WebView is destroyed right after the handoff, since it only existed
                        // to resolve the link.
                        webView.destroy();
                    } catch (Exception e) {
                        SdkLogger.printThrowable(e);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    SdkLogger.printInfo("-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode
                            + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Pages with certificate errors are not loaded.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Schemes other than http, https and ftp go to the system instead. Returning
                    // true stops the WebView from loading them; false lets it follow web
                    // redirects.
                    if (!url.startsWith("http") && !url.startsWith("ftp")) {

                        if (url.startsWith("intent://")) {
                            try {
                                // Clearing component and selector leaves only action, data and
                                // categories to choose the target, so the page cannot name a
                                // specific component.
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= 15) {
                                    intent.setSelector(null);
                                }
                                // NEW_TASK lets startActivity work when context is not an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                SdkLogger.printThrowable(e);
                                SdkLogger.reportThrowable(e);
                            }
                            return true;
                        }

                        try {
                            // Any other scheme is opened with ACTION_VIEW; failures are logged,
                            // and the URL is still consumed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            SdkLogger.printThrowable(e);
                            SdkLogger.reportThrowable(e);
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Loading is asynchronous; nothing more happens until the download listener or the URL
            // override fires.
            webView.loadUrl(downloadUrl);


        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }
    }

    public boolean tryOpenStore(AdInfo feedAd) {
        // The store page opens only when the ad has is_store equal to 1, a store URL and a
        // handling activity. Otherwise it returns false and onAdClick falls back to downloading.
        if (feedAd != null && feedAd.getIs_store() == 1 && !TextUtils.isEmpty(feedAd.getStore_url())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(feedAd.getStore_url()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean result = AppSignature.canResolve(context, intent);

            if (result) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private void checkNetworkAndDownload(View view, StatusListener statusListener) {
        try {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            // This local shadows the static policy field, which the branches below read through
            // this.networkType.
            int networkType = CommonUtils.getNetworkType(context);
            // Value 0 shows a message that there is no network and to check it. The dialog has no
            // confirm action, so nothing downloads.
            if (networkType == 0) {
                ConfirmDialogHelper.show(view, "", "您当前处于无网络环境，无法下载，请检查网络", "", "", null, null);
            } else if (this.networkType == SGAdDownloadNetworkType.NETWORK_STATE_ALWAYS) {
                beginDownload(statusListener);
            } else if (this.networkType == SGAdDownloadNetworkType.NETWORK_STATE_WIFI) {
                // Under the Wi-Fi policy, value 1 downloads directly. Any other connected value
                // asks first and downloads only on confirm.
                if (networkType == 1) {
                    beginDownload(statusListener);
                } else {
                    ConfirmDialogHelper.show(view, "", "", "", "", null, new CommonDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            beginDownload(statusListener);
                        }
                    });
                }
            } else {
                // Any other policy, including null, always asks; this branch only picks the
                // message text.
                String string = "";
                if (networkType == 1) {
                    string = "";
                } else {
                    string = "";
                }
                ConfirmDialogHelper.show(view, "", string, "", "", null, new CommonDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        beginDownload(statusListener);
                    }
                });

            }
        } catch (Exception e) {
            SdkLogger.printThrowable(e);
            SdkLogger.reportThrowable(e);
        }
    }

    /**
     * Starts a download straight from downloadUrl after the network check, skipping the installed,
     * cached and WebView steps. Its listener only forwards events, so no ad parameters are
     * recorded and nothing registers with DownloaderManager.
     */
    public void onDownloadClick(View view) {
        checkNetworkAndDownload(view, new StatusListener() {

            @Override
            public void onDownloaded(String downloadId) {
                if (statusListener != null) {
                    statusListener.onDownloaded(downloadId);
                }
            }

            @Override
            public void onPaused() {
                if (statusListener != null) {
                    statusListener.onPaused();
                }
            }

            @Override
            public void onResumed() {
                if (statusListener != null) {
                    statusListener.onResumed();
                }
            }

            @Override
            public void onFailed() {
                if (statusListener != null) {
                    statusListener.onFailed();
                }
            }

            @Override
            public void onInstallReady() {
                if (statusListener != null) {
                    statusListener.onInstallReady();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (statusListener != null) {
                    statusListener.onProgress(progress);
                }
            }

            @Override
            public void onStarted() {
                if (statusListener != null) {
                    statusListener.onStarted();
                }
            }
        });
    }

    /**
     * Moves the finished file from cache/cacheapk into cache/apk under apkFileName, then starts
     * the install.
     */
    private void copyApkToCache(String inputFileName, final String downloadId, final StatusListener listener) {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        File inputFile = null;
        File outputPath = null;
        File outputFile = null;
        try {
            inputFile = new File(inputFileName);
            outputPath = new File(context.getCacheDir().getAbsolutePath() + "/apk");
            if (!outputPath.exists()) {
                outputPath.mkdirs();
            }
            outputFile = new File(context.getCacheDir().getAbsolutePath() + "/apk", apkFileName);

            // FileOutputStream truncates an existing file, so a leftover APK with the same name is
            // overwritten.
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            srcChannel = new FileInputStream(inputFile).getChannel();
            dstChannel = new FileOutputStream(outputFile).getChannel();
            // Asks for the whole file in one call, from position 0 for the source's size; for
            // example, a 12 MB file is requested as 12 MB.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());

            // The source is deleted after the copy, so hasPartialDownload no longer sees it.
            inputFile.delete();

            AdPageStats.report(downloadParams.get(downloadId + ""),
                    downloadParams.get(downloadId + "_sgacc"),
                    downloadParams.get(downloadId + ""), "");

            // Storing the id under the file name lets installApk, even on a later click, find
            // which parameters belong to this APK.
            context.getSharedPreferences(downloadPrefsName, Context.MODE_PRIVATE)
                    .edit()
                    .putString("dowanload_id" + apkFileName, downloadId)
                    .commit();
            if (listener != null) {
                listener.onResumed();
            }
            // The callback clears registration and notification once polling sees the package
            // installed.
            installApk(new InstallCallback() {
                @Override
                public void onInstalled() {
                    DownloaderManager.getInstance().remove(packageName);
                    DownloadNotifier.getInstance().cancelNotification(context, packageName);
                    listener.onInstallReady();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.reportThrowable(e);
        } finally {
            // Channels are closed whether the copy worked or not; a failure while closing is only
            // printed.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void installApk(final InstallCallback callback) {
        // Rebuilds the shared parameter map from preferences before launching the installer, so
        // reports can carry the parameters even when the download ran in an earlier process.
        final SharedPreferences spf = context.getSharedPreferences(downloadPrefsName, Context.MODE_PRIVATE);
        final String downloadId = spf.getString("dowanload_id" + apkFileName, "");
        // Empty stored values leave the map unchanged.
        if (!TextUtils.isEmpty(spf.getString(downloadId + "" + apkFileName, ""))) {
            downloadParams.put(downloadId + "", spf.getString(downloadId + "" + apkFileName, ""));
        }
        if (!TextUtils.isEmpty(spf.getString("_sgacc" + downloadId + apkFileName, ""))) {
            downloadParams.put(downloadId + "_sgacc", spf.getString("_sgacc" + downloadId + apkFileName, ""));
        }
        if (!TextUtils.isEmpty(spf.getString(downloadId + "" + apkFileName, ""))) {
            downloadParams.put(downloadId + "", spf.getString(downloadId + "" + apkFileName, ""));
        }

        final File file = new File(new File(context.getCacheDir().getAbsolutePath() + "/apk", apkFileName).getAbsolutePath());
        Intent intent;
        Uri uri;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is this app's package name plus .sg_fileprovider. A matching provider
            // must be declared with a path covering cache/apk, or getUriForFile throws and the
            // install is skipped.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".sg_fileprovider", file);

            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
            // Polling starts only after the intent was sent; if startActivity throws, no polling
            // happens.
            watchInstall(file, downloadId, callback);

        } catch (Exception e) {
            SdkLogger.printThrowable2(e);
            SdkLogger.reportThrowable(e);
        }


    }

    // Checks once a second, up to 180 times, whether the package from the APK has been installed.
    private void watchInstall(final File installFile, final String downloadId, final InstallCallback callback) {

        try {
            // A one-element array lets the TimerTask increment a counter created in this method.
            final int[] count = new int[1];
            // Reads the package name from the APK file itself, so polling checks that package
            // rather than the packageName field. An unreadable file returns before any timer is
            // made.
            PackageInfo insPackageInfo = context.getPackageManager().getPackageArchiveInfo(Uri.fromFile(installFile).getPath(), PackageManager.GET_ACTIVITIES);
            if (insPackageInfo == null) {
                return;
            }
            final String packageName = insPackageInfo.applicationInfo.packageName;
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, once per tick.
                    count[0]++;
                    final boolean isInStalled = AppSignature.isInstalled(context, packageName);
                    if (isInStalled) {
                        if (callback != null) {
                            // The callback is posted to the main thread because it touches
                            // listeners and notifications.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onInstalled();
                                }
                            });
                        }
                        // With no parameters for this id, polling stops without further cleanup.
                        // Otherwise the cached APK is deleted, the status is set to INSTALLED, the
                        // stored entries are removed and a report is sent.
                        if (downloadParams.get(downloadId + "") == null) {
                            timer.cancel();
                            removeParams(downloadId);
                        } else {
                            deleteCachedApk();
                            downloadStatus = SGAppDownloadStatus.INSTALLED;
                            SharedPreferences spf = context.getSharedPreferences(downloadPrefsName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            editor.remove("dowanload_id" + apkFileName);
                            editor.remove(downloadId + "" + apkFileName);
                            editor.remove("_sgacc" + downloadId + apkFileName);
                            editor.remove(downloadId + "" + apkFileName);
                            editor.commit();


                            AdPageStats.report(downloadParams.get(downloadId + ""),
                                    downloadParams.get(downloadId + "_sgacc"),
                                    downloadParams.get(downloadId + ""), "");
                        }
                    }

                    // Stops on install or after 180 ticks. The first tick is at 5 s and the rest
                    // follow each second, so the last check comes about 184 s after scheduling.
                    if (isInStalled || count[0] >= 180) {
                        timer.cancel();
                        removeParams(downloadId);
                    }
                }
            };
            // First run after 5000 ms, then every 1000 ms.
            timer.schedule(timerTask, 5000, 1000);

        } catch (Exception e) {
            SdkLogger.printThrowable2(e);
            // On failure, the map entries for this id are dropped, since no polling will clear
            // them.
            removeParams(downloadId);
            SdkLogger.reportThrowable(e);
        }
    }

    /**
     * Stores values under keys derived from downloadId; a later call with the same id overwrites
     * them.
     */
    public static void putParams(String downloadId, String adId, String promoId, String rsId) {
        downloadParams.put(downloadId + "", adId);
        downloadParams.put(downloadId + "_sgacc", promoId);
        downloadParams.put(downloadId + "", rsId);
    }

    /**
     * Picks a scale by dividing by 1024 until the value is under 1024. 5,242,880 bytes fails the
     * first two tests (5,242,880 and 5,120) and passes the third with 5.0. Sizes of 1024^4 bytes
     * or more stay in the last branch, so 2 TB gives 2048.
     */
    public static String formatSize(float sizeInByte) {
        float KByteSize = 1024;
        if (sizeInByte < KByteSize) {
            return String.format("" + "", sizeInByte, "");
        } else if ((sizeInByte / KByteSize) < KByteSize) {
            return String.format("" + "", (sizeInByte / KByteSize), "");
        } else if ((sizeInByte / KByteSize / KByteSize) < KByteSize) {
            return String.format("" + "", (sizeInByte / KByteSize / KByteSize), "");
        } else {
            return String.format("" + "", (sizeInByte / KByteSize / KByteSize / KByteSize), "");
        }
    }

    /**
     * Called on the main thread once polling sees the package installed.
     */
    public interface InstallCallback {
        void onInstalled();
    }

    /**
     * beginDownload calls these from FileDownloader events; the wrappers in onAdClick and
     * onDownloadClick forward them to the listener given to setListener.
     */
    public interface StatusListener {
        void onStarted();

        void onProgress(int progress);

        void onDownloaded(String downloadId);

        void onPaused();

        void onResumed();

        void onFailed();

        void onInstallReady();
    }
}
