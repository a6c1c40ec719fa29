/*
 * Fetches rank data through BookSelectedApi and reports it to a RankListView: the rank config, one
 * page of a rank's books, or a second-level tab. In each request, a response with code 0 is
 * converted by AppHelper into its model and passed to the success callback. A non-zero code or a
 * transport failure goes to the matching error callback instead. No thread switching happens here;
 * the fragment posts its own handling to the UI thread.
 */
package com.evveza.adreader.ui.main.rankList;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.rankList.model.RankData;
import com.evveza.adreader.ui.main.rankList.model.RankTab;
import com.evveza.adreader.util.AppHelper;

import java.lang.reflect.Type;
import java.util.List;

public class RankListPresenter {
    /**
     * Set once in the constructor; only loadRankList checks it for null.
     */
    private RankListView view;

    public RankListPresenter(RankListView view) {
        this.view = view;
    }

    /**
     * Sends the last-read book id from BookShelfManager along with the two ids. hasContent is
     * reported true only for a server error code, and false on a transport failure.
     */
    public void loadRankList(int classifyId, int rankId) {
        if (view == null) {
            return;
        }
        BookSelectedApi.instance().getRankListConfigData(EvveZaApplication.getContext(), classifyId, rankId, BookShelfManager.getInstance().getLastReadBookId(),
                new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        view.onRankListError(false, code, message);
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() == 0) {
                            Type type = new TypeToken<RankData>() {
                            }.getType();
                            RankData data = AppHelper.convertObjectWithType(response.getData(), type);
                            view.onRankListLoaded(data);
                        } else {
                            view.onRankListError(true, response.getCode(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * Page numbers count from 1, and only page 1 is flagged as the first page.
     */
    public void loadBookList(String value, int type, int rankId, int page, int pageSize) {
        BookSelectedApi.instance().getBookRankListDataNew(EvveZaApplication.getContext(),
                value, type, rankId, page, pageSize, new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        view.onListError(false, code, message);
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() == 0) {
                            // The anonymous TypeToken subclass keeps the List element type, which
                            // a plain List.class would lose to erasure.
                            Type type = new TypeToken<List<BookVaultRankListBean>>() {
                            }.getType();
                            List<BookVaultRankListBean> list = AppHelper.convertObjectWithType(response.getData(), type);
                            view.onBookListLoaded(list, page == 1);
                        } else {
                            // Unlike loadRankList, a server error code here also reports
                            // hasContent false.
                            view.onListError(false, response.getCode(), response.getMsg());
                        }
                    }
                });
    }

    public void loadSecondPage(int classifyId, int navTabId, int navTabType) {
        BookSelectedApi.instance().getRankListSecondPage(EvveZaApplication.getContext(), classifyId,
                navTabId, navTabType, new ApiListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        view.onSecondPageError(false, code, message);
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() == 0) {
                            // RankTab is not generic, so the plain-class convertObject is enough
                            // here.
                            RankTab data = AppHelper.convertObject(response.getData(), RankTab.class);
                            view.onSecondPageLoaded(data);
                        } else {
                            view.onSecondPageError(false, response.getCode(), response.getMsg());
                        }
                    }
                });
    }

}
