package com.evveza.adreader.ad.cache.policy;

import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.read.ChapterAdsCfg;

/**
 * Shows ads by some policy, counts each show through recordShown, and frees its resources in
 * release.
 */
public interface AdPolicy {
    /**
     * 展示广告
     * @param rootView
     * @param parentView
     * @param bookId
     * @param chapterId
     * @param limitFree
     * @param adsCfg
     * @param adContent
     * @param adSlot
     * @param selectPosition
     * @param action
     * @return
     */
    public boolean show(ViewGroup rootView, ViewGroup parentView, int bookId, int chapterId, boolean limitFree,
                        ChapterAdsCfg adsCfg, AdContent adContent, AdSlot3 adSlot,
                        int selectPosition, AdAction action);

    /**
     * 记录广告展示
     * @param adContent
     */
    public void recordShown(AdContent adContent);

    /**
     * 释放
     */
    public void release();
}
