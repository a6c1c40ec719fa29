/*
 * Caches loaded ads in lists keyed by an integer stage. add files an ad under the current stage.
 * advance and pollNext first purge, then step the stage forward by one before reading; pollBest
 * and peekPreferred read the current stage. removeExpired drops ads that are not cacheable, have
 * expired or come from certain providers, across every stage. Callers set the public stage and
 * threshold fields directly, and reset returns both to 0.
 */
package com.evveza.adreader.ad.cache;

import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.display.SplashAdSession;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdQueue {
    /**
     * Key of the list that add fills and that isReady, peekPreferred and pollBest read.
     */
    public int stage = 0;
    /**
     * Minimum number of ads the current stage needs before isReady is true.
     */
    public int threshold = 0;
    /** Compared with the splash list's modeConcurrentMultiLevelPos before the queue is used. */
    public int multiLevelPos = 0;
    private Map<Integer, List<CachedAd>> adsByStage = new HashMap<>();

    /**
     * With threshold 2, one stored ad gives false and two give true. An empty list is never ready,
     * but a stage with no list at all counts as ready.
     */
    public synchronized boolean isReady() {
        List<CachedAd> list = this.adsByStage.get(this.stage);
        if (list != null) {
            return list.size() < this.threshold || list.size() == 0 ? false : true;
        }
        return true;
    }

    /**
     * Needs isReady and at least one cacheable ad in the current stage. A stage with no list
     * passes isReady but then returns false here.
     */
    public synchronized boolean hasFinished() {
        if (!isReady()) {
            return false;
        }
        List<CachedAd> list = this.adsByStage.get(this.stage);
        if (list != null) {
            Iterator<CachedAd> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().cacheable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Purges with advance true, so toutiao ads go too, then moves the stage on (for example from 0
     * to 1). Returns the contents stored there without removing them; the list is empty if nothing
     * is stored.
     */
    public synchronized List<AdContent> advance() {
        removeExpired(true);
        this.stage++;
        List<AdContent> list = new ArrayList<>();
        List<CachedAd> stored = this.adsByStage.get(this.stage);
        if (stored != null && stored.size() > 0) {
            for (CachedAd cachedAd : stored) {
                list.add(cachedAd.content);
            }
        }
        return list;
    }

    /**
     * Each call moves the stage on by one before looking, so repeated calls walk through stages.
     * Removes and returns the oldest ad by loadTime in the new stage, or null.
     */
    public synchronized CachedAd pollNext() {
        CachedAd cachedAd;
        removeExpired(true);
        this.stage++;
        List<CachedAd> list = this.adsByStage.get(this.stage);
        cachedAd = null;
        if (list != null && list.size() > 0) {
            // oldest first
            Collections.sort(list, (a, b) -> {
                return Long.compare(a.loadTime, b.loadTime);
            });
            Iterator<CachedAd> it = list.iterator();
            if (it.hasNext()) {
                cachedAd = it.next();
                it.remove();
            }
        }
        return cachedAd;
    }

    /**
     * Returns the first SplashAdSession in the current stage without removing it and without
     * purging; null if there is none.
     */
    public synchronized CachedAd peekPreferred() {
        List<CachedAd> list = this.adsByStage.get(this.stage);
        if (list != null && list.size() > 0) {
            for (CachedAd cachedAd : list) {
                if (cachedAd instanceof SplashAdSession) {
                    return cachedAd;
                }
            }
            return null;
        }
        return null;
    }

    public synchronized CachedAd pollBest() {
        CachedAd cachedAd;
        // Purging with advance false keeps toutiao ads, and the stage is not moved.
        removeExpired(false);
        List<CachedAd> list = this.adsByStage.get(this.stage);
        cachedAd = null;
        if (list != null && list.size() > 0) {
            // highest type first, newest first on ties
            Collections.sort(list, (a, b) -> {
                // For types 1 and 3, the type-3 ad comes first; two type-3 ads loaded at 100 and
                // 200 order as 200 then 100.
                int byType = b.type - a.type;
                return byType != 0 ? byType : Long.compare(b.loadTime, a.loadTime);
            });
            Iterator<CachedAd> it = list.iterator();
            if (it.hasNext()) {
                cachedAd = it.next();
                it.remove();
            }
        }
        return cachedAd;
    }

    /**
     * The ad goes under the current stage, and a new list is created for a stage's first ad.
     */
    public synchronized void add(CachedAd cachedAd) {
        if (this.adsByStage.containsKey(this.stage)) {
            List<CachedAd> list = this.adsByStage.get(this.stage);
            if (list != null) {
                list.add(cachedAd);
            }
        } else {
            List<CachedAd> arrayList = new ArrayList<>();
            arrayList.add(cachedAd);
            this.adsByStage.put(this.stage, arrayList);
        }
    }

    public synchronized void removeExpired(boolean advance) {
        // Walks every stage, not only the current one. getCp() must not return null for any cached
        // content, since equals is called on it directly.
        for (Map.Entry<Integer, List<CachedAd>> entry : this.adsByStage.entrySet()) {
            Iterator<CachedAd> it = entry.getValue().iterator();
            while (it.hasNext()) {
                CachedAd cachedAd = it.next();
                String cp = cachedAd.content.getCp();
                // these providers are never kept in the cache
                if (!cachedAd.cacheable || cachedAd.isExpired() || cp.equals("huawei") || cp.equals("jingzhuntong") || cp.equals("sogou") || (cp.equals("toutiao") && advance) || cp.equals("vivo") || cp.equals("xiaomi") || cp.equals("yueyoutuishu")) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Lists for other stages that survive the purge stay in the map and are read again once the
     * stage climbs back to them.
     */
    public synchronized void reset() {
        removeExpired(true);
        this.threshold = 0;
        this.stage = 0;
    }
}
