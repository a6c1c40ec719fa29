/*
 * Keeps one ad-partner SDK object per resolved partner key, creates it on first request from
 * partnerClasses, and caches it in partners. Every cp that ApiCpConfig reports as an API cp
 * resolves to the single "NEW_API_KEY" entry. cacheAdIds filters a report's AdContent list in
 * place, groups the distinct levels of each cp in descending order, and stores the result for site
 * 15 in poolAdIds or for site 5 in siteFiveAdIds. The typed Baidu and Gdt helpers act only on
 * partners that getOrCreatePartner has already cached, while getYyxxqPartner creates its partner
 * through it.
 */
package com.evveza.ad.partner;

import android.app.Activity;

import lib.core.ads.AdRuntime;
import lib.core.ads.common.content.AdContent;
import lib.core.ads.common.report.ReportCallback;
import lib.core.ads.partner.api.ApiPartner;
import lib.core.ads.partner.baidu.BaiduPartner;
import lib.core.ads.partner.base.NetworkMetrics;
import lib.core.ads.partner.domob.DomobPartner;
import lib.core.ads.partner.fanwei.FanweiPartner;
import lib.core.ads.partner.gdt.GdtPartner;
import lib.core.ads.partner.hc.HcPartner;
import lib.core.ads.partner.honor.HonorPartner;
import lib.core.ads.partner.jd.JdPartner;
import lib.core.ads.partner.kuaishou.KuaishouPartner;
import lib.core.ads.partner.maplehaze.MaplehazePartner;
import lib.core.ads.partner.qtt.QttPartner;
import lib.core.ads.partner.shbz.ShbzPartner;
import lib.core.ads.partner.sigmob.SigmobPartner;
import lib.core.ads.partner.toutiao.ToutiaoPartner;
import lib.core.ads.partner.vivo.VivoPartner;
import lib.core.ads.partner.yyxxq.YyxxqPartner;
import lib.core.api.config.ApiCpConfig;
import lib.core.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDKController {
    /**
     * Keyed by resolved key, so every API cp shares the one "NEW_API_KEY" entry; only
     * getOrCreatePartner adds to it.
     */
    public HashMap<String, NetworkMetrics> partners = new HashMap<>();

    /**
     * Per-cp lists of distinct levels, highest first, replaced as a whole by cacheAdIds when
     * siteId is 15.
     */
    public HashMap<String, List<Integer>> poolAdIds = new HashMap<>();
    /**
     * Same shape as poolAdIds, replaced by cacheAdIds when siteId is 5.
     */
    public HashMap<String, List<Integer>> siteFiveAdIds = new HashMap<>();
    /**
     * Maps a resolved key to the class built through its no-arg constructor; a key missing here
     * makes getOrCreatePartner return null and cache nothing.
     */
    public final HashMap<String, Class<? extends NetworkMetrics>> partnerClasses = new HashMap<String, Class<? extends NetworkMetrics>>() {{
        put("NEW_API_KEY", ApiPartner.class);
        put("toutiao", ToutiaoPartner.class);
        put("guangdiantong", GdtPartner.class);
        put("baidu", BaiduPartner.class);
        put("kuaishou", KuaishouPartner.class);
        put("qtt", QttPartner.class);
        put("jdsdk", JdPartner.class);
        put("vivo", VivoPartner.class);
        put("galtedor", MaplehazePartner.class);
        put("hcsdk", HcPartner.class);
        put("domob", DomobPartner.class);
        put("SHBZ", ShbzPartner.class);
        put("honor", HonorPartner.class);
        put("sigmobsdk", SigmobPartner.class);
        put("fanweisdk", FanweiPartner.class);
        put("yyxxq", YyxxqPartner.class);
    }};
    public boolean enabled;

    // All API-based partners share a single SDK instance.
    private String resolveKey(String cp) {
        return ApiCpConfig.getInstance().isApiCp(cp) ? "NEW_API_KEY" : cp;
    }

    /**
     * A null callback or an empty list returns early and leaves both caches as they were; site ids
     * other than 15 and 5 still run the filtering but store nothing. Removal goes through the
     * iterator of the list from getAdContents, so that list must support remove.
     */
    public void cacheAdIds(int siteId, ReportCallback adContentList, boolean fromPool) {
        if (adContentList == null) {
            return;
        }
        List<AdContent> list = adContentList.getAdContents();
        if (list.size() <= 0) {
            return;
        }

        // Drop entries that cannot be used for this site.
        Iterator<AdContent> it = list.iterator();
        while (it.hasNext()) {
            AdContent node = it.next();
            if (node.width == 0 || node.height == 0) {
                it.remove();
                continue;
            }
            if (10 == node.contentType && !ApiCpConfig.getInstance().isApiCp(node.cp)) {
                it.remove();
                continue;
            }
            // contentType 67 is dropped only for site-15 data that came from the pool; site 5
            // keeps it.
            if (siteId == 15 && fromPool && 67 == node.contentType) {
                it.remove();
            }
        }

        // Group distinct levels by partner, highest first.
        HashMap<String, List<Integer>> adList = new HashMap<>();
        for (AdContent node : list) {
            final String type = node.cp;
            List<Integer> array = adList.get(type);
            if (array == null) {
                array = new ArrayList<>();
            }
            // The list is put back only when a level is first added, so duplicates are skipped;
            // levels 3, 5, 3, 7 for one cp give [3, 5, 7], and the sort below turns that into [7,
            // 5, 3].
            if (!array.contains(node.level)) {
                array.add(node.level);
                adList.put(type, array);
            }
        }
        for (Map.Entry<String, List<Integer>> entry : adList.entrySet()) {
            // The comparator takes its arguments in swapped order, which gives descending order.
            Collections.sort(entry.getValue(), (integer, integer2) -> Float.compare(integer2.intValue(), integer.intValue()));
        }

        if (siteId == 15) {
            // Clearing before putAll drops cps that are absent from the new report instead of
            // keeping stale lists.
            poolAdIds.clear();
            poolAdIds.putAll(adList);
        } else if (siteId == 5) {
            siteFiveAdIds.clear();
            siteFiveAdIds.putAll(adList);
        }

    }

    /**
     * Returns null when AdRuntime reports the SDK disabled, when the resolved key has no class, or
     * when creation or init throws. In the last case the error is printed and reported and nothing
     * is cached, so the next call tries again. appId and appKey matter only on first creation;
     * later calls get the cached instance whatever values they carry.
     */
    public synchronized NetworkMetrics getOrCreatePartner(AdContent adContent) {
        if (!AdRuntime.isSdkEnabled()) {
            return null;
        }
        String originKey = adContent.cp;
        String appId = adContent.appId;
        String resolvedKey = resolveKey(originKey);
        NetworkMetrics partner = partners.get(resolvedKey);
        if (partner == null) {
            try {
                Class<? extends NetworkMetrics> clazz = partnerClasses.get(resolvedKey);
                if (clazz != null) {
                    // Any exception from the constructor or from init lands in the Throwable catch
                    // below.
                    partner = clazz.newInstance();
                    partner.init(AdRuntime.getContext(), AdRuntime.getAppInfo(), appId, adContent.appKey, SettingsManager.getInstance().getAppConfig().isDebug());

                    if (SettingsManager.getInstance().getAppConfig().isDebug()) {
                        String msg = "广告商SDK初始化 " +
                                "广告商: " + originKey + " 应用ID: " + appId;
                    }

                    // Cached only after init returns normally, so a partner whose init fails is
                    // never stored.
                    partners.put(resolvedKey, partner);
                }

            } catch (Throwable e) {
                e.printStackTrace();
                AdRuntime.reportError(e);
            }
        }

        // Runs on every lookup, cached or new, so each caller of a GdtPartner gets a refreshed
        // instance.
        if (partner instanceof GdtPartner) {
            ((GdtPartner) partner).refresh();
        }
        return partner;
    }

    /**
     * Builds a placeholder AdContent with cp "yyxxq" and an empty appId, so it returns null under
     * the same conditions as getOrCreatePartner.
     */
    public YyxxqPartner getYyxxqPartner() {
        final String resolvedKey = "yyxxq";
        AdContent node = new AdContent();
        node.cp = resolvedKey;
        node.appId = "";
        return (YyxxqPartner) getOrCreatePartner(node);
    }


    /**
     * Does nothing until getOrCreatePartner has cached a partner under this key.
     */
    public void attachGdtActivity(Activity activity) {
        final String resolvedKey = "guangdiantong";
        NetworkMetrics partner = partners.get(resolvedKey);
        if (partner != null) {
            ((GdtPartner) partner).setActivity(activity);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Does nothing until a partner is cached under this key; the margins are passed through
     * unchanged.
     */
    public void showBaiduBanner(Activity activity, int rightMarginDp, int bottomMarginDp) {
        final String resolvedKey = "baidu";
        NetworkMetrics partner = partners.get(resolvedKey);
        if (partner != null) {
            ((BaiduPartner) partner).showBanner(activity, rightMarginDp, bottomMarginDp);
        }
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }
}
