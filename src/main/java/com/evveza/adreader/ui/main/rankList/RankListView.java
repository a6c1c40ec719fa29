/*
 * Callbacks that RankListPresenter reports to: one success method and one error method for each of
 * its three requests, namely rank config, paged book list and second-level tab data.
 */
package com.evveza.adreader.ui.main.rankList;

import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankTab;

import java.util.List;

public interface RankListView {
    void onRankListLoaded(RankData data);

    void onRankListError(boolean hasContent, int code, String message);


    void onBookListLoaded(List<BookVaultRankListBean> list, boolean isFirstPage);

    void onListError(boolean hasContent, int code, String message);

    void onSecondPageLoaded(RankTab data);

    void onSecondPageError(boolean hasContent, int code, String message);
}
