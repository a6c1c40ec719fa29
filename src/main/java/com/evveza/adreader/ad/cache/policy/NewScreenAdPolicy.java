/*
 * Drives the read-end ad for site 15 by rotating through the sub-strategies of a server-supplied
 * NewScreenAdConfig and capping how often each one is shown. The first show call fetches the
 * config asynchronously and returns false. The response stores the config, clears counts when the
 * tactics ID changed, picks a starting sub-strategy with switchToNextSite and only then asks
 * AdManager2 to show. Later show calls delegate directly to AdManager2. recordShown keeps total
 * and daily counts per sub-strategy in records and switches when a limit is hit. Records are
 * loaded from and saved to a cache file on background tasks.
 */
package com.evveza.adreader.ad.cache.policy;

import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.NewScreenAdConfig;
import com.evveza.adreader.bean.ad.NewScreenAdContentList;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.CacheStorage;
import com.evveza.adreader.util.net.HttpClient;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewScreenAdPolicy implements AdPolicy {

    private int chapterId;
    private int bookId;

    /**
     * Receives the display page number of each newly chosen sub-strategy; it may be null.
     */
    PageNumListener pageNumListener;

    /**
     * 记录每个mAdSlot的展示情况
     */
    private ConcurrentHashMap<String, AdRecord> records;

    //当前使用的子策略索引
    private int currentIndex;
    /**
     * Holds the tactics ID the current records belong to, and stays -1 until a fetched config or a
     * loaded record sets it. Each fetched config is compared with it to decide whether records are
     * cleared.
     */
    private int lastTacticsId = -1;

    /**
     * Stays null until the first successful fetch. While it is null, show keeps sending requests
     * and the limit getters return -1.
     */
    private NewScreenAdConfig config;

    public NewScreenAdPolicy(PageNumListener pageNumListener) {
        this.pageNumListener = pageNumListener;
        // This map is shared between the background load task and the callers of show and
        // recordShown.
        records = new ConcurrentHashMap<>();
        //加载记录
        loadRecords();
    }

    /**
     * 从本地缓存加载记录
     */
    private void loadRecords() {
        // Runs on the shared executor, so records may still be filling after the constructor
        // returns. A fetch that completes first changes which loaded entries survive.
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                try {
                    String json = CacheStorage.readFile("ad_sc_ex.record");
                    if(!TextUtils.isEmpty(json)) {
                        Gson gson = new Gson();
                        HashMap<String, AdRecord> map = gson.fromJson(json, new TypeToken<HashMap<String, AdRecord>>() {
                        }.getType());
                        if(map.size() > 0) {
                            if(config == null) {
                                // Before any config arrives the file takes precedence, so
                                // in-memory entries are dropped first.
                                records.clear();
                            }
                            Iterator<Map.Entry<String, AdRecord>> iterator = map.entrySet().iterator();
                            while(iterator.hasNext()) {
                                Map.Entry<String, AdRecord> entry = iterator.next();
                                String mAdSlot = entry.getKey().toString();
                                AdRecord record = entry.getValue();
                                String currentDate = AppUtils.getCurrentDate();
                                // Entries from another day are dropped, and once a config exists
                                // so are entries from another tactics ID. A null dateKey throws,
                                // and the outer catch ends the load with only the entries added so
                                // far.
                                if(!record.dateKey.equals(currentDate) || (config != null && record.tacticsId != config.tacticsId)) {
                                    iterator.remove();
                                    continue;
                                }
                                // putIfAbsent keeps counts already held in memory. lastTacticsId
                                // is taken from the file only while no config has set it.
                                if(records.putIfAbsent(mAdSlot, record) == null && config == null) {
                                    lastTacticsId = record.tacticsId;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void saveRecords() {
        // Nothing is written when records is empty, so an older file stays in place and
        // loadRecords' date and tactics filters decide what still applies.
        if(records == null || records.size() == 0) {
            return;
        }
        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.MEDIUM) {
            @Override
            public void run() {
                // Serializes the whole map, keyed by the siteCfgId string, to the same file that
                // loadRecords reads.
                Gson gson = new Gson();
                String json = gson.toJson(records);
                CacheStorage.writeFile(json, "ad_sc_ex.record");
            }
        });
    }

    /**
     * 切换到下一个子策略
     */
    private void switchToNextSite(boolean reverse) {
        // Locks on the class object, so selection is serialized across every instance, not just
        // this one.
        synchronized (NewScreenAdPolicy.class) {
            if (config == null || config.contentListConfig == null) {
                return;
            }
            // An empty list skips all three passes and leaves the current selection as it was.
            int size = config.contentListConfig.size();
            //上次子策略索引
            int index = reverse ? 0 : (this.currentIndex + 1);
            // The search starts at 0 when reverse is set, otherwise just after currentIndex,
            // wrapping modulo size. With size 3 and currentIndex 2, the order is 0, 1, 2.
            int targetIndex = -1;
            NewScreenAdContentList targetAdContentList = null;
            String targetMAdSlot = null;
            AdRecord targetRecord = null;
            // 1. 选择没达总展示次数和当日总的展示次数的子策略
            for(int i = 0; i < size; ++i) {
                // 循环
                int realIndex = (index + i) % size;
                //要展示的子策略
                NewScreenAdContentList adContentList = config.contentListConfig.get(realIndex);
                // Pass 1 takes the first entry that has no total cap (times -1), has no record
                // yet, or is under both its total and daily caps.
                String mSlot = String.valueOf(adContentList.siteCfgId);
                //不限展示次数
                if(adContentList.times == -1) {
                    targetIndex = realIndex;
                    targetAdContentList = adContentList;
                    targetMAdSlot = mSlot;
                    break;
                }
                if(records != null && records.containsKey(mSlot)) {
                    AdRecord record = records.get(mSlot);
                    if(record.showCount < adContentList.times) {
                        // A dayTimes of -1 means there is no daily cap.
                        if(record.dayShowCount < adContentList.dayTimes || adContentList.dayTimes == -1 ) {
                            targetIndex = realIndex;
                            targetAdContentList = adContentList;
                            targetMAdSlot = mSlot;
                            targetRecord = record;
                            break;
                        }
                    }
                } else {
                    targetIndex = realIndex;
                    targetAdContentList = adContentList;
                    targetMAdSlot = mSlot;
                    break;
                }
            }

            // 2. 选择没达当日总的展示次数的子策略
            if(targetIndex == -1) {
                // Pass 2 ignores the total cap and only needs the daily cap unmet, so an entry
                // whose total is used up can be chosen again the same day.
                for(int i = 0; i < size; ++i) {
                    // 循环
                    int realIndex = (index + i) % size;
                    //要展示的子策略
                    NewScreenAdContentList adContentList = config.contentListConfig.get(realIndex);
                    String mSlot = String.valueOf(adContentList.siteCfgId);
                    if(records != null && records.containsKey(mSlot)) {
                        AdRecord record = records.get(mSlot);
                        if(record.dayShowCount < adContentList.dayTimes || adContentList.dayTimes == -1) {
                            targetIndex = realIndex;
                            targetAdContentList = adContentList;
                            targetMAdSlot = mSlot;
                            targetRecord = record;
                            break;
                        }
                    } else {
                        targetIndex = realIndex;
                        targetAdContentList = adContentList;
                        targetMAdSlot = mSlot;
                        break;
                    }
                }
            }

            // 3. 选择当日不限展示次数的子策略
            if(targetIndex == -1) {
                // Pass 3 falls back to any entry with no daily cap. If none exists, targetIndex
                // stays -1 and nothing changes.
                for(int i = 0; i < size; ++i) {
                    // 循环
                    int realIndex = (index + i) % size;
                    //要展示的子策略
                    NewScreenAdContentList adContentList = config.contentListConfig.get(realIndex);
                    String mSlot = String.valueOf(adContentList.siteCfgId);
                    //不限展示次数
                    if(adContentList.dayTimes == -1) {
                        targetIndex = realIndex;
                        targetAdContentList = adContentList;
                        targetMAdSlot = mSlot;
                        break;
                    }
                }
            }
            if(targetIndex >= 0 && targetAdContentList != null) {
                currentIndex = targetIndex;
                if(targetRecord != null && !TextUtils.isEmpty(targetMAdSlot) ) {
                    // Only the total count restarts; the daily count is kept so the daily cap
                    // still applies after re-selection. An entry picked without a record gets one
                    // later from recordShown.
                    targetRecord.showCount = 0;
                    records.put(targetMAdSlot, targetRecord);
                }
                // The listener learns the new entry's page number before AdManager2 receives its
                // ad list for site 15 under this config's tactics ID.
                if(pageNumListener != null) {
                    pageNumListener.onPageNumber(targetAdContentList.mPageNumForDisplay);
                }
                //广告列表更新到manager
                AdManager2.getInstance().updateAdList(bookId, chapterId, 15, config.tacticsId, targetAdContentList.siteCfgId, targetAdContentList.adContentList);
            }
        }
    }

    /**
     * A negative dayTimes becomes Integer.MAX_VALUE, so recordShown's comparison never trips. With
     * no config or an out-of-range currentIndex it returns -1, which any count reaches, so
     * recordShown then calls switchToNextSite.
     */
    private int getDayLimit() {
        if(config != null && config.contentListConfig != null) {
            if(currentIndex >= 0 && currentIndex < config.contentListConfig.size()) {
                int dayTimes = config.contentListConfig.get(currentIndex).dayTimes;
                return dayTimes < 0 ? Integer.MAX_VALUE : dayTimes;
            }
        }
        return -1;
    }

    /**
     * Maps times the same way: a negative value becomes Integer.MAX_VALUE, and an invalid state
     * gives -1.
     */
    private int getTimesLimit() {
        if(config != null && config.contentListConfig != null) {
            if(currentIndex >= 0 && currentIndex < config.contentListConfig.size()) {
                int times = config.contentListConfig.get(currentIndex).times;
                return times < 0 ? Integer.MAX_VALUE : times;
            }
        }
        return -1;
    }
    /**
     * 展示广告
     * @param adSlot
     */
    @Override
    public boolean show(ViewGroup rootView, ViewGroup parentView, final int bookId, int chapterId, boolean limitFree,
                        ChapterAdsCfg adsCfg, AdContent adContent, AdSlot3 adSlot,
                        int selectPosition, AdAction action) {
        // These are kept for switchToNextSite, which passes them to AdManager2.updateAdList.
        this.bookId = bookId;
        this.chapterId = chapterId;
        // Each call made while config is still null sends another request, since nothing marks a
        // request as in flight.
        if(config == null) {
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("bookId", bookId + "");
                    put("chapterId", chapterId + "");
                    put("siteId", "15");
                    put("network", AppUtils.getNetworkTypeName());
                    put("ip", EvveZaApplication.mUserIp);
                    put("brand", Build.BRAND.toLowerCase());
                }
            };
            String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.adContentV2, params);
            // The request is tagged with this instance's string so release can cancel it through
            // HttpClient.
            ApiEngine.postFormASyncWithTag(String.valueOf(this), url, params, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    try {
                        if (response.getCode() == 0) {
                            NewScreenAdConfig newScreenAdConfig = (NewScreenAdConfig) AppHelper.convertObject(response.getData(), NewScreenAdConfig.class);
                            if (newScreenAdConfig != null) {
                                //更新读完标志
                                boolean needUser = response.getData().toString().contains("yueyoutuishu");
                                AdManager2.getInstance().updateReadEndFlags(needUser, 15, bookId);
                                //当这次请求到策略与这次的不一样，更新 records
                                config = newScreenAdConfig;
                                //重置子策略索引
                                currentIndex = -1;
                                // A different tactics ID invalidates all counts. With the same ID,
                                // counts loaded from the cache carry on.
                                if(lastTacticsId != config.tacticsId) {
                                    records.clear();
                                    lastTacticsId = config.tacticsId;
                                }
                                // reverse=true starts the search at the first entry, since
                                // currentIndex was just reset.
                                switchToNextSite(true);
                                // The ad is shown only here, after selection, so the false
                                // returned below means the display is pending, not refused.
                                AdManager2.getInstance().showReadEndAd(rootView, parentView, bookId, chapterId, limitFree, adsCfg, adContent, adSlot, selectPosition, action);
                            }
                        }
                    } catch (Exception ignored) {}
                }

                // A failure leaves config null, so the next show call retries the fetch.
                @Override
                public void onFailure(int errorCode, String msg) {
                }
            }, true);
            return false;
        } else {
            return AdManager2.getInstance().showReadEndAd(rootView, parentView, bookId, chapterId, limitFree, adsCfg, adContent, adSlot, selectPosition, action);
        }
    }

    @Override
    public void recordShown(AdContent adContent) {
        // Ads with no content, or with a siteCfgId that is not positive, are not counted.
        if(adContent == null) {
            return;
        }
        int siteCfgId = adContent.siteCfgId;
        if(siteCfgId > 0) {
            String mSlot = String.valueOf(siteCfgId);
            AdRecord record;
            if (records.containsKey(mSlot)) {
                record = records.get(mSlot);
            } else {
                record = new AdRecord();
                // A record created before any config has tacticsId 0 and a null dateKey.
                if(config != null) {
                    record.tacticsId = config.tacticsId;
                    record.dateKey = AppUtils.getCurrentDate();
                }
            }
            record.showCount ++;
            record.dayShowCount ++;
            records.put(mSlot, record);
            // Limits come from the entry at currentIndex, not from siteCfgId. For example, times 3
            // with dayTimes -1 switches on the third show, because the daily limit is
            // Integer.MAX_VALUE.
            if(record.showCount >= getTimesLimit() || record.dayShowCount >= getDayLimit()) {
                switchToNextSite(false);
            }
        }
    }

    @Override
    public void release() {
        // Saves first, on a background task, then cancels any pending config request.
        saveRecords();
        HttpClient.getInstance().cancelByTag(String.valueOf(this));
    }
}
