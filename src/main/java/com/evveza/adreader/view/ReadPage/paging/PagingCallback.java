/*
 * Declares the calls the paging code makes back into the reading screen: ad banner container
 * control, chapter and count refreshes, chapter lookup, a flip permission check and opening
 * recommendations.
 */
package com.evveza.adreader.view.ReadPage.paging;

import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.read.ChapterAdsCfg;

public interface PagingCallback {
    void hideAdBannerRootContainer();

    void showAdBannerRootContainer();

    void startAdBanner();

    void refreshChapterCount();

    void refreshChapter(boolean showLoading, int failCode, ChapterAdsCfg chapterAdsCfg);

    ChapterInfo getChapterInfoFromList(int bookId, int index);

    boolean isCanFlipChapter(int bookId, int index, int type);

    void goRecommend();
}
