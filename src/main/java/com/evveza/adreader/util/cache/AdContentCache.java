/*
 * Looks up per-book ad content in three places: an in-memory map first, then the book's .ad JSON
 * file through CacheStorage, then AppPrefs. A hit from AppPrefs is moved out of prefs and into the
 * file. Disk writes run on a shared background thread pool, while reads are synchronous. clearAll
 * only creates the cache directory and then has AppInfoHolder load device info.
 */
package com.evveza.adreader.util.cache;

import com.google.gson.Gson;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.ad.AdContentList;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdContentCache {

    private static AdContentCache instance = new AdContentCache();

    /**
     * Keyed by boxed book id and holds only non-null results, so a miss checks disk and prefs
     * again on every call.
     */
    private ConcurrentHashMap memoryCache = new ConcurrentHashMap();

    /**
     * 确保缓存目录存在并加载设备信息
     *
     */
    public void clearAll() {
        // 确保缓存目录存在
        CacheStorage.ensureCacheDir();
        // 从文件中读取设备信息
        refreshDeviceInfo();
    }


    public static AdContentCache getInstance() {
        return instance;
    }

    public AdContentList getAdContent(int bookId) {
        AdContentList adInfo = null;
        if (memoryCache.get(bookId) != null) {
            adInfo = (AdContentList) memoryCache.get(bookId);
        } else {
            adInfo = loadFromDisk(bookId);
            if (adInfo == null) {
                adInfo = AppPrefs.getAdConfList(bookId);
                if (adInfo != null) {
                    // The prefs copy is deleted before the asynchronous file write, so until that
                    // write finishes only the memory map holds this book's ads.
                    AppPrefs.removeAdConfList(bookId);
                    saveAdContent(bookId, adInfo);
                }
            }
            if (adInfo != null) {
                cacheInMemory(bookId, adInfo);
            }
        }
        return adInfo;
    }

    public void cacheInMemory(int bookId, AdContentList adInfo) {
        memoryCache.put(bookId, adInfo);
    }

    private AdContentList loadFromDisk(int bookId) {
        AdContentList adInfo = null;

        String json = CacheStorage.readAdFile(bookId);
        if (json != null && json.length() > 0) {
            try {
                Gson gson = new Gson();
                adInfo = gson.fromJson(json, AdContentList.class);
            } catch (Exception e) {
            }
        }
        return adInfo;
    }

    private static ExecutorService executor;

    private void ensureExecutor() {
        if (executor == null || executor.isTerminated()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public void saveAdContent(int bookId, final AdContentList adInfo) {
        ensureExecutor();

        // Gson runs on the worker thread, so the file gets adInfo as it is when the task runs, not
        // as it was at this call.
        executor.execute(() -> AdContentCache.this.saveToDisk(bookId, new Gson().toJson(adInfo)));
    }

    private void saveToDisk(int bookId, String json) {
        CacheStorage.writeAdFile(bookId, json);
    }

    public void removeFromDisk(int bookId) {
        CacheStorage.deleteAdFile(bookId);
    }

    // ///////////////////////////////////////////////
    // 管理设备信息

    public void refreshDeviceInfo() {
        AppInfoHolder.getInstance().getDeviceInfo();
    }

}
