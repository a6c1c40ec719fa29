/*
 * Loads and reports video ads for slot 28 on behalf of an optional VideoAdListener. loadVideoAd
 * stores the position id and action config, so that the error callbacks can retry through
 * showCornerAd with the failed content and no animation. Close, list-loaded, ready and download
 * callbacks are forwarded to the listener when one is set, with the ready callback forwarded only
 * for site 28 content.
 */
package com.evveza.adreader.ad.chapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;

public class VideoAdController extends AdSlot {

    /**
     * Both values are stored by loadVideoAd and reused by each retry. Retrying before loadVideoAd
     * has run passes nulls.
     */
    private String positionId;
    private AdAction adConfig;

    public VideoAdController() {
        super(28);
    }

    private VideoAdListener listener;

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadVideoAd(String positionId, boolean animation, AdAction adConfig) {
        this.positionId = positionId;
        this.adConfig = adConfig;
        AdManager2.getInstance().showCornerAd(positionId, null, animation, adConfig);
    }

    @Override
    public void onClosed(AdContent content) {
        if (this.listener != null) {
            listener.adClosed(content);
        }
    }

    @Override
    public void onListLoaded(AdContentList result) {
        if (this.listener != null) {
            listener.adConfLoaded(result);
        }
    }

    /**
     * Both error paths retry the same position without animation, passing the content that failed.
     */
    @Override
    public void onError(Context activity, AdContent content, boolean showImmediately) {
        AdManager2.getInstance().showCornerAd(positionId, content, false, adConfig);
    }

    @Override
    public void onShowError(AdContent content) {
        AdManager2.getInstance().showCornerAd(positionId, content, false, adConfig);
    }

    /**
     * Content from any site other than 28 is ignored here.
     */
    @Override
    public void onReady(Context activity, AdContent content) {
        if (content.getSiteId() == 28) {
            if (this.listener != null) {
                listener.onVideoCompleted(activity, content);
            }
        }
    }

    /**
     * The download callback is reported to the listener as onVideoSkipped.
     */
    @Override
    public void onDownload(Context activity, AdContent content) {
        if (this.listener != null) {
            listener.onVideoSkipped(activity, content);
        }
    }

    /**
     * Uses the content's own width and height when positive, and 690 by 338 otherwise.
     */
    @Override
    public ViewSize measureSize(AdContent content, ViewGroup container) {
        int w = 690;
        int h = 338;
        if (content.getWidth() > 0) {
            w = content.getWidth();
        }
        if (content.getHeight() > 0) {
            h = content.getHeight();
        }
        return new ViewSize(w, h);
    }
}
