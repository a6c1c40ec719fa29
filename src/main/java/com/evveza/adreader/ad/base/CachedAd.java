/*
 * Holds a loaded ad's content, type, listeners and load time, so a cache can judge age and shown
 * state before reuse. Subclasses hold SDK objects and release them in destroy.
 */
package com.evveza.adreader.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

public class CachedAd {
    public boolean cacheable;
    public AdContent content;
    public int type;
    public boolean isShown = false;
    public long loadTime;
    /** Set once AdManager2 has told a losing multi-level ad through its listener. */
    public boolean cancelled;

    public AdListener2 listener;
    public ExtendedAdListener extendedListener;

    public CachedAd(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isExpired() {
        // The window is 25 × 60 × 1000 = 1,500,000 ms. loadTime is 0 until a setter runs, so a
        // wrapper built only through the constructor is already expired.
        return System.currentTimeMillis() - loadTime >= 25 * 60 * 1000L;
    }

    /**
     * Each setter fills one listener field and stamps loadTime; the other listener field keeps its
     * old value.
     */
    public void setAd(AdContent content, int type, AdListener2 listener) {
        this.content = content;
        this.type = type;
        this.listener = listener;
        this.loadTime = System.currentTimeMillis();
    }

    public void setAdWithExtended(AdContent content, int type, ExtendedAdListener listener) {
        this.content = content;
        this.type = type;
        this.extendedListener = listener;
        this.loadTime = System.currentTimeMillis();
    }

    /**
     * No-op by default; subclasses holding SDK objects override it.
     */
    public void destroy() {}

    public interface AdListener2 {
        void onAdLoaded();

        void onAdShow(Activity activity, ViewGroup container);
    }

    public interface ExtendedAdListener extends AdListener2 {
        void onAdExpired();
    }

}
