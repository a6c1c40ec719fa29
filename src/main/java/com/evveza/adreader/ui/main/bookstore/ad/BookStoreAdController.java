/*
 * Contract for book-store ads: load right, big and three-image ads into a ViewGroup through an
 * AdBinder, close each, pause, resume, and report state.
 */
package com.evveza.adreader.ui.main.bookstore.ad;

import android.view.ViewGroup;

public interface BookStoreAdController {

    void loadRightImg(ViewGroup rightViewGroup, AdBinder adBinder);
    void loadBigImg(ViewGroup bigViewGroup, AdBinder adBinder);
    void loadThreeImg(ViewGroup threeViewGroup, AdBinder adBinder);
    boolean isShow();
    void pauseAd();
    void resumeAd();

    void closeRightImg();
    void closeBigImg();
    void closeThreeImg();

    boolean needReloadChannelInfo(BookStoreItemFragment fragment);


}
