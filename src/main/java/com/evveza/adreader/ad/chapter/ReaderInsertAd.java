/*
 * Decides when an in-reader insert ad is due and triggers it through the ad manager's welfare ad.
 * onListLoaded reads the first-show page, the maximum show count and the page interval from the
 * loaded list; callers count pages with incrementPageCount, ask shouldShowAd, then call load.
 * Render, close and show-error events go to the ReadAdListener, and renders add one to the shared
 * ScreenPopAdShowTime count, which closeIfShown saves.
 */
package com.evveza.adreader.ad.chapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.cache.AdAction;
import com.evveza.adreader.ad.cache.AdManager2;
import com.evveza.adreader.ad.cache.AdSlot;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.ui.read.ScreenPopAdShowTime;

import java.util.List;

public class ReaderInsertAd extends AdSlot {
    private Activity activity;

    private boolean firstShow = true;
    private int firstShowPage;
    private int interval;
    private int times;
    private int pageCount;

    public ReaderInsertAd() {
        super(50);
        ScreenPopAdShowTime.getInstance();
    }

    @Override
    public void onListLoaded(AdContentList list) {
        if (list != null) {
            List<AdContent> contentList = list.getAdContentList();
            if (contentList == null) {
                // Falls back to the default list only when the main list is null; an empty main
                // list is kept and leaves interval unchanged.
                contentList = list.getDefaultAdContentList();
            }
            this.firstShowPage = list.getFirstShowPage();
            this.times = list.getTimes();
            if (contentList != null && contentList.size() > 0) {
                // The interval comes from the first entry's time value alone.
                this.interval = contentList.get(0).getTime();
            }
        }
    }

    @Override
    public void onShowError(AdContent content) {
        // On a show error the welfare ad is requested again without clearing the page count, and
        // the listener receives onAdClosed just as for a normal close.
        AdManager2.getInstance().showWelfareAd(activity, null, false, null);
        if (listener != null) {
            listener.onAdClosed(content);
        }
    }

    @Override
    public void onRendered(AdContent content, ViewGroup container, View ignored) {
        this.shown = true;
        // 记录展示次数
        int showTime = ScreenPopAdShowTime.getInstance().getShowTime();
        showTime++;
        ScreenPopAdShowTime.getInstance().setShowTime(showTime);
        if (listener != null) {
            listener.onAdShown(content);
        }
    }

    private boolean shown;

    @Override
    public void onClosed(AdContent content) {
        if (listener != null) {
            listener.onAdClosed(content);
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: firstShowPage 3, interval 5, times 2: false until pageCount reaches 3, then true
     * once; afterwards true whenever pageCount is at least 5, which stays so until load(false) or
     * resetPageCount zeroes it. Once the shared count reaches times, or if times or interval is
     * zero, it is always false.
     */
    public boolean shouldShowAd() {
        if (times == 0 || interval == 0) {
            return false;
        }
        if (ScreenPopAdShowTime.getInstance().getShowTime() >= times) {
            return false;
        }
        if (firstShow) {
            if (pageCount < firstShowPage) return false;
            firstShow = false;
            return true;
        } else {
            if (pageCount >= interval) return true;
        }
        return false;
    }

    public void load(boolean noClear) {
        if (activity == null) return;
        if (!noClear) {
            pageCount = 0;
        }
        AdManager2.getInstance().showWelfareAd(activity, null, noClear, new AdAction() {
            @Override
            public void run() {
            }
        });
    }

    public void resetPageCount() {
        pageCount = 0;
    }

    public void closeIfShown() {
        if (shown) {
            // 保存展示次数
            ScreenPopAdShowTime.getInstance().saveShowTime();
            shown = false;
        }
    }

    ReadAdListener listener;

    public void setListener(ReadAdListener listener) {
        this.listener = listener;
    }

    public void incrementPageCount() {
        pageCount++;
    }

    public interface ReadAdListener {
        void onAdClosed(AdContent content);

        void onAdShown(AdContent content);

        void onAdClicked(AdContent content);
    }
}
