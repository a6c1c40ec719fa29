/*
 * Base for an ad placement bound to a site id. Building one registers it with AdManager, which
 * later calls the on hooks and requestViews for events about that site. Subclasses override the
 * empty hooks they need.
 */
package com.evveza.adreader.ad.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;

public class AdSlot {
    /**
     * Site id under which this slot registers. At 0, isBlocked, block and register do nothing,
     * though the constructor still registers.
     */
    protected int slotId;

    public static class ViewSize {
        public int height;
        public int width;

        /**
         * Takes width first, while the fields list height first.
         */
        public ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Registration happens during construction, before any subclass constructor body runs.
     */
    public AdSlot(int slotId) {
        this.slotId = slotId;
        AdManager.getInstance().register(this, this.slotId);
    }

    /**
     * Uses the container's current size, which is 0 by 0 before layout.
     */
    public ViewSize measureSize(AdContent adContent, ViewGroup viewGroup) {
        return new ViewSize(viewGroup.getWidth(), viewGroup.getHeight());
    }

    public boolean isBlocked() {
        if (this.slotId != 0) {
            return AdManager.getInstance().isBlocked(this, this.slotId);
        }
        return false;
    }

    public void block() {
        if (this.slotId != 0) {
            AdManager.getInstance().block(this, this.slotId);
        }
    }

    /**
     * AdManager removes only the first entry for this slot, whatever its site id.
     */
    public void unregister() {
        AdManager.getInstance().unregister(this);
    }

    public void register() {
        if (this.slotId != 0) {
            AdManager.getInstance().register(this, this.slotId);
        }
    }

    public void onLoaded(AdContent adContent) {
    }

    public void onClosed(AdContent adContent) {
    }

    public void onListLoaded(AdContentList adContentList) {
    }

    public void onError(Context context, AdContent adContent, boolean showImmediately) {
    }

    public void onShowError(AdContent adContent) {
    }

    public void onReady(Context context, AdContent adContent) {
    }

    public void onRewardPlay(Context context, AdContent adContent) {
    }

    public void onRendered(AdContent adContent, ViewGroup viewGroup, View view) {
    }

    /**
     * The default null is handed straight back by AdManager.requestViews.
     */
    public View[] requestViews(AdContent adContent, ViewGroup viewGroup, AdSlot3 adBid) {
        return null;
    }

    public void onDownload(Context context, AdContent adContent) {
    }
}
