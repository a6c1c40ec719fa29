/*
 * Callbacks that put an AdContent onto a View and react when the ad closes.
 */
package com.evveza.adreader.ui.main.bookstore.ad;

import android.view.View;

import com.evveza.adreader.bean.ad.AdContent;

public interface AdBinder {
    void bindAd(AdContent data, View view);
    void onClose();
}
