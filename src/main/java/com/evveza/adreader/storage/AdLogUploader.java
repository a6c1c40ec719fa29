/*
 * Collects ad events and sends them to a batch endpoint, either at once or by way of local files.
 * Until the first scheduled run, report uploads each list directly. After that, report appends
 * JSON lines to a shared buffer, which the periodic task, flushBuffer or an oversized buffer moves
 * into adlog.txt. Every third periodic run, uploadRetryFiles renames that log, splits it into
 * retry files of up to 1000 lines and uploads each one, deleting a file only when the server
 * answers with code 0. Read-then-clear steps on the buffer run under the AdLogUploader.class lock.
 */
package com.evveza.adreader.storage;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.bi.AdInfo;
import com.evveza.adreader.bean.bi.base.AdBase;
import com.evveza.adreader.service.api.BiApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.FileUtils;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdLogUploader {
    private static final long _2DayAgo = System.currentTimeMillis() - 3600*1000L * 48;

    /**
     * Runs the periodic flush task and the one-off drains queued by flushBuffer.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Counts periodic runs since the last retry upload. Only the scheduled task touches it, and
     * successive runs of one fixed-rate task do not overlap.
     */
    private int retryCounter = 0;
    /**
     * Holds pending JSON lines, one per AdInfo, each ending in \r\n. toString followed by
     * setLength(0) always runs under the class lock, so no line is written twice or lost between
     * the two calls.
     */
    private StringBuffer buffer;
    /**
     * Set by the first scheduled run and never cleared, so report switches for good from direct
     * upload to buffering about 60 s after the instance is created.
     */
    private boolean flushing = false;

    /**
     * Holder idiom: the JVM creates the single instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AdLogUploader instance = new AdLogUploader();
    }

    public static AdLogUploader getInstance() {
        return AdLogUploader.InstanceHolder.instance;
    }

    /**
     * Has an empty body, so the debugLog calls in this class produce no output.
     */
    public void debugLog( String data) {
    }

    /**
     * 定时任务
     */
    private void scheduleFlush() {
        // Scheduling on a shut-down pool would throw RejectedExecutionException, so the task is
        // registered only while the pool is open.
        if (!scheduler.isShutdown()) {
            // The first run comes 60 s after construction, then one every 20 s.
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    flushing = true;
                    // Drains the whole buffer into adlog.txt in one append, holding the same lock
                    // that report and flushBuffer take.
                    synchronized (AdLogUploader.class) {
                        if(buffer.length() != 0) {
                            String s = buffer.toString();
                            buffer.setLength(0);
                            appendToLogFile(s);
                        }
                    }

                    // every third run the retry files are uploaded
                    if (retryCounter < 2)
                        retryCounter++;
                    else {
                        // The counter starts at 0. Runs one and two raise it to 1 and 2, and run
                        // three resets it, so retry uploads happen about 100 s after start and
                        // then every 60 s.
                        retryCounter = 0;
                        uploadRetryFiles();
                    }

                }

            }, 60 * 1000, 20 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Wraps the items in an AdBase envelope with user, app, channel and device fields. The fresh
     * transId is also put into the request URL, so the body and the query carry the same id.
     */
    private AdBase buildAdBatch(Context context, List<AdInfo> list) {
        AdBase adBase = new AdBase();
        adBase.userId = AppPrefs.getUserId();
        adBase.appId = AppHelper.getPackageName();
        adBase.channelId = AppHelper.getChannel(context);
        adBase.platId = 2;
        adBase.version = AppHelper.getVersionName();
        adBase.appVersion = AppHelper.getVersionName();
        adBase.srcChannelId = AppInfoHolder.getInstance().getOaId();
        DeviceInfo info = AppInfoHolder.getInstance().getDeviceInfo();
        adBase.deviceId = info.deviceId;
        adBase.udid = AppInfoHolder.getInstance().getUuId();
        adBase.insTs = info.installTime;
        adBase.transId = FileUtils.generateUniqueId();
        adBase.list = list;
        return adBase;
    }

    /**
     * Sends one batch asynchronously. retryFile is the relative path the items were read from, or
     * empty for a direct report. Only a non-empty path sets isBatch=1 and gets deleted on success.
     */
    private void uploadBatch(Context context, List<AdInfo> list, String retryFile){
        // With no connection nothing is sent or saved here: a direct report's items are dropped,
        // while a retry file stays on disk for the next pass.
        if (! NetworkUtils.isConnected()) {
            return;
        }

        AdBase adBase = buildAdBatch(context, list);
        String strJsonAd = new Gson().toJson(adBase);
        // The Gson JSON goes through BiReporter.encodeString and is sent as the single form field
        // named data.
        String strJson = BiReporter.encodeString(context, strJsonAd);

        Map<String, String> params = new HashMap<>();
        params.put("data", strJson);
        int isBatch = 0;
        if (!TextUtils.isEmpty(retryFile)) {
            isBatch = 1;
        }
        String url = "https://api.example/api/advertisement/createBatch"
                + "?transId=" + adBase.transId
                + "&isBatch=" + isBatch;
        String adResourceUrl = ActionUrl.signUrl(context, url, params);

        BiApi.instance().biPostAsync(context, adResourceUrl, params, new ApiListener() {
            @Override
            public void onFailure(int type, String msg) {
                TextUtils.isEmpty(retryFile);
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 counts as success. Any other code, or onFailure, leaves the retry
                // file in place so a later pass uploads it again.
                if (response.getCode() == 0){

                    if (!TextUtils.isEmpty(retryFile)) {
                        FileUtils.deleteFile(EvveZaApplication.getContext(), retryFile);
                        debugLog("上报成功删除文件tid " + retryFile + "文件列表，删除" + retryFile + "文件之后");
                    }
                } else {
                    TextUtils.isEmpty(retryFile);
                }
            }
        });
    }



    /**
     * A temp file left by an earlier pass is split before adlog.txt is touched. Only when no temp
     * file exists is the live log renamed into its place, so new events keep landing in adlog.txt.
     */
    public void uploadRetryFiles() {
        debugLog("uploadAdData upFile 之前--->>> ");
        File upFile = FileUtils.getFile(EvveZaApplication.getContext(), "app/ad/adlog_temp.txt");
        if (upFile == null) {
            return;
        }
        debugLog("uploadAdData upFile 之后--->>> ");

        if (!upFile.exists()) {
            debugLog("uploadAdData AdFile 之前--->>> ");
            File AdFile = FileUtils.getFile(EvveZaApplication.getContext(), "app/ad/adlog.txt");
            if (AdFile == null) {
                return;
            }
            debugLog("new File之前--->>> ");
            if (AdFile.exists()) {
                FileUtils.renameFile(AdFile, upFile);
            }
        }

        debugLog("拆分文件前app/ad/adlog.txt文件列表，删除app/ad/adlog_temp.txt文件之前");
        if (upFile.exists()) {
            List<String> lines = new ArrayList<>();
            for (String line : FileUtils.readLines(upFile)) {
                lines.add(line);
                // Splits into chunks of 1000 lines: 2500 lines give files of 1000, 1000 and 500,
                // each named with its own generateUniqueId.
                if (lines.size() >= 1000) {
                    FileUtils.writeLines(EvveZaApplication.getContext(), "app/ad/adlog_retry_", FileUtils.generateUniqueId(), lines);
                    lines.clear();
                }
            }
            if (lines.size() > 0) {
                FileUtils.writeLines(EvveZaApplication.getContext(), "app/ad/adlog_retry_", FileUtils.generateUniqueId(), lines);
                lines.clear();
            }
            debugLog("拆分文件后app/ad/adlog.txt文件列表，删除app/ad/adlog_temp.txt文件之前");

            // Deleted only after every chunk has been written.
            FileUtils.deleteFile(EvveZaApplication.getContext(),"app/ad/adlog_temp.txt");
            debugLog("拆分文件后app/ad/adlog.txt文件列表，删除app/ad/adlog_temp.txt文件之后");
        }

        String[] files = FileUtils.listFiles(EvveZaApplication.getContext(), "app/ad");
        if (files != null) {
            for (String file : files) {
                // Each file whose name contains adlog_retry_ is uploaded. A file that yields no
                // AdInfo entries is skipped and stays on disk.
                if (file.contains("adlog_retry_")) {

                    String filePath = "app/ad/" + file;
                    File fileRetry = FileUtils.getFile(EvveZaApplication.getContext(), filePath);
                    List<AdInfo> list = FileUtils.readAdInfoList(fileRetry);
                    if (list.size() > 0) {
                        // Uploads are asynchronous, and this loop does not wait for any response.
                        uploadBatch(EvveZaApplication.getContext(), list, filePath);
                    }
                }
            }
        }

    }

    /**
     * Synchronized on the instance, while its callers already hold the class lock. Empty text is
     * ignored.
     */
    private synchronized void appendToLogFile(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        FileUtils.appendText(FileUtils.getFile(EvveZaApplication.getContext(), "app/ad/adlog.txt"), text);
    }

    /**
     * Queues an immediate drain on the pool. The length is checked again under the lock because
     * the periodic task or report may have emptied the buffer in the meantime.
     */
    public void flushBuffer() {
        if (buffer.length() != 0) {
            if (!scheduler.isShutdown()) {
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AdLogUploader.class) {
                            if(buffer.length() != 0) {
                                String s = buffer.toString();
                                buffer.setLength(0);
                                appendToLogFile(s);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Null or empty lists are ignored.
     */
    public void report(List<AdInfo> list) {
        if (list == null) return;
        if (list.size() == 0) return;
        if (!flushing) {
            uploadBatch(EvveZaApplication.getContext(), list, "");
        } else {
            synchronized (AdLogUploader.class) {
                for (AdInfo item : list) {
                    buffer.append(AppHelper.toJson2(item)).append("\r\n");
                }
                // Past 5000 characters the buffer is written out at once, on the caller's thread,
                // instead of waiting for the next 20 s run.
                if (buffer.length() > 5000) {
                    String s = buffer.toString();
                    buffer.setLength(0);
                    appendToLogFile(s);
                }
            }
        }
    }

    /**
     * Creates the 20-thread pool and the buffer before scheduleFlush, because it needs the pool
     * open and its task reads the buffer.
     */
    private AdLogUploader() {
        ScheduledExecutorService scheduledExecutorService = null;

        if (scheduledExecutorService == null || scheduledExecutorService.isTerminated())
            scheduler = Executors.newScheduledThreadPool(20);
        buffer = new StringBuffer();
        scheduleFlush();
    }

}
