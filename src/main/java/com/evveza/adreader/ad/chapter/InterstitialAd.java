/*
 * Tracks one popup ad shown through the ad manager's main dialog ad. load() sets loading and asks
 * the manager to show it; a render or show error clears loading, a render also sets showed and
 * adds one to the shared PopAdShowTimeConfig count, and a close clears showed 50 ms later. The
 * in-memory count is only persisted by closeIfShown after a render.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.ui.main.PopAdShowTimeConfig;

public class InterstitialAd extends AdSlot {

    public boolean showed;
    public boolean loading;

    public InterstitialAd() {
        super(51);
        PopAdShowTimeConfig.getInstance();
    }

    /**
     * Set on render and cleared only by closeIfShown, independent of showed, so the count is saved
     * once per rendered ad even after showed has been reset.
     */
    private boolean shown;
    private Activity activity;
    private Handler handler = new Handler();

    @Override
    public void onListLoaded(AdContentList list) {
        if (list != null) {
            list.getTimes();
        }
    }

    @Override
    public void onShowError(AdContent content) {
        this.loading = false;
        AdManager2.getInstance().showMainDialogAd(activity, content);
    }

    @Override
    public void onClosed(AdContent content) {
        // Clear the showing flag a little later
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, isShowing() still reports true.
                showed = false;
            }
        }, 50L);
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View ignored) {
        showed = true;
        shown = true;
        // 记录展示次数
        int showTime = PopAdShowTimeConfig.getInstance().getShowTime();
        showTime++;
        PopAdShowTimeConfig.getInstance().setShowTime(showTime);
        this.loading = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return showed || loading;
    }

    public void load() {
        if (activity == null) return;
        this.loading = true;
        AdManager2.getInstance().showMainDialogAd(activity, null);
    }

    public void closeIfShown() {
        if (shown) {
            // 保存展示次数
            PopAdShowTimeConfig.getInstance().saveShowTime();
            shown = false;
        }
    }

}
