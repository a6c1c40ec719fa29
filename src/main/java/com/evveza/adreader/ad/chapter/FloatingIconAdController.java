/*
 * Shows a single inflated floating icon as the ad view for the slot id given to the constructor.
 * attach must be called first to supply the target container and inflate the icon, and loadDefault
 * or loadAd then ask the ad manager to fill that container. A failed display is retried through
 * loadAd with the failed content, and unregister hides the container and resets the slot's ad
 * list.
 */
package com.evveza.adreader.ad.chapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

public class FloatingIconAdController extends AdSlot {

    private View floatingIcon;
    private ViewGroup container;

    public FloatingIconAdController(int slotId) {
        super(slotId);
    }

    /**
     * Any exception is caught, for example if this runs before attach has set the container.
     */
    public void hideContainer() {
        try {
            container.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClosed(AdContent content) {

    }

    @Override
    public void onShowError(AdContent content) {
        loadAd(content);
    }

    /**
     * Replaces whatever the container holds with the icon inflated in attach, and registers that
     * icon as the only ad view.
     */
    @Override
    public View[] requestViews(AdContent content, ViewGroup adContainer, AdSlot3 ad) {
        container.removeAllViews();
        container.addView(this.floatingIcon);
        return new View[]{this.floatingIcon};
    }

    @Override
    public void unregister() {
        super.unregister();
        hideContainer();
        AdManager2.getInstance().resetAdList(slotId);
    }

    public void attach(ViewGroup target) {
        container = target;
        floatingIcon = LayoutInflater.from(container.getContext())
                .inflate(R.layout.ad_floating_icon, null, false);
    }

    /**
     * Passes null content, which leaves the ad manager to choose what to show.
     */
    public void loadDefault() {
        AdManager2.getInstance().showSplashOrBackup(null, container,slotId);
    }

    public void loadAd(AdContent content) {
        AdManager2.getInstance().showSplashOrBackup(content, container,slotId);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View adView) {

    }
}
