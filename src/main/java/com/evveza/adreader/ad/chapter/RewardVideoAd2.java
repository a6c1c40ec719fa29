/*
 * Reward-video slot for a caller-chosen slot id. load() stores the code id, source, size and tag
 * and asks the ad manager to show the default ad for this slot; those stored values are reused to
 * request the ad again on an error or show error. Callbacks for content of another site id are
 * ignored, completion sets the shared rewardCompleted flag and records a view, and close sets
 * rewardClosed and unregisters the slot.
 */
package com.evveza.adreader.ad.chapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.view.webview.WebViewAdState;

public class RewardVideoAd2 extends AdSlot {
    
    public RewardVideoAd2(int slotId) {
        super(slotId);
    }

    private VideoAdListener listener;

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(Context context, AdContent content) {
        if (content.getSiteId() == slotId) {
            WebViewAdState.rewardCompleted = true;
            AppPrefs.recordRewardVideoTimes(slotId);
            if (listener != null) listener.onVideoCompleted(context, content);
        }
    }

    @Override
    public void onClosed(AdContent content) {
        if (content.getSiteId() == slotId) {
            WebViewAdState.rewardClosed = true;
            // 及时释放
            unregister();
        }
    }

    @Override
    public void onRewardPlay(Context context, AdContent content) {
        if (content.getSiteId() == slotId) {
            if (listener != null) listener.onVideoShow(context, content);
        }
    }

    @Override
    public void onError(Context context, AdContent content, boolean showImmediately) {
        if (content.getSiteId() == slotId) {
            // onError checks the site id but onShowError does not; both request again with the
            // parameters from the last load().
            AdManager2.getInstance().showAdDefault(slotId, content, codeId, source, width, height, tag);
            if (listener != null) listener.onVideoError(content);
        }
    }

    @Override
    public void onShowError(AdContent content) {
        AdManager2.getInstance().showAdDefault(slotId, content, codeId, source, width, height, tag);
        if (listener != null) listener.onVideoError(content);
    }

    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        // Non-positive sizes fall back to 690 by 338; for example width 0 and height 400 give 690
        // by 400.
        int width = content.getWidth() > 0 ? content.getWidth() : 690;
        int height = content.getHeight() > 0 ? content.getHeight() : 338;
        return new ViewSize(width, height);
    }

    private String codeId;
    private String source;
    private String tag;
    private int width;
    private int height;

    public void load(String cid, String src, int w, int h, String tag) {
        this.codeId = cid;
        this.source = src;
        this.width = w;
        this.height = h;
        this.tag = tag;
        AdManager2.getInstance().showAdDefault(slotId, null, codeId, source, width, height, tag);
    }

}
