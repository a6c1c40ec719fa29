/*
 * Loads book details from a query string, optionally with chapters and recommendations; it can
 * also cancel the request.
 */
package com.evveza.adreader.ui.detail;

public interface BookDetailPresenter {

    /**
     * 根据入参进行详情加载
     * @param query
     */
    void loadDetailByQuery(String query);

    /**
     * 根据入参进行详情加载
     * @param query
     */
    void loadDetailWithOptions(String query, boolean showChapter, boolean showRecommend);

    void cancel();
}
