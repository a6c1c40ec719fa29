/*
 * Process-wide singleton that keeps a map from a string key to ApkDownloader, with helpers to look
 * up, store and remove entries.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import java.util.HashMap;

public class DownloaderManager {

    private HashMap<String, ApkDownloader> downloaders = new HashMap<String, ApkDownloader>();
    private DownloaderManager() {

    }

    public static DownloaderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Before the entry is dropped, continueTask is called on the stored downloader. A missing key
     * makes remove a no-op.
     */
    public void remove(String url) {
        if(downloaders.containsKey(url)) {
            downloaders.get(url).continueTask();
        }
        downloaders.remove(url);
    }

    /**
     * Lookup here is keyed by installPackage. A new downloader is not stored, so callers must use
     * put. isReport is applied only to a new downloader, and a reused one keeps its earlier flag.
     */
    public ApkDownloader obtain(Context context, ApkDownloader.StatusListener listener, String installPackage, String adName, boolean isReport) {
        ApkDownloader downloader;
        if(downloaders.containsKey(installPackage)) {
            downloader = downloaders.get(installPackage);
        } else {
            downloader = new ApkDownloader(context);
            downloader.setReportEnabled(isReport);
        }
        downloader.setListener(listener);
        downloader.updatePackageName(installPackage);
        downloader.setAdName(adName);
        return downloader;
    }

    public ApkDownloader get(String downloadUrl) {
        if (downloaders.containsKey(downloadUrl)) {
            return downloaders.get(downloadUrl);
        }
        return null;
    }

    public void put(String downloadUrl, ApkDownloader downloader) {
        downloaders.put(downloadUrl, downloader);
    }

    /**
     * The holder class is initialised on the first getInstance call.
     */
    private static class InstanceHolder {
        private static DownloaderManager INSTANCE = new DownloaderManager();
    }
}
