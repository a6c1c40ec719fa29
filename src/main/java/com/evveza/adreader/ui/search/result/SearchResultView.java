/*
 * Declares what the search result screen shows: a page of results, the available filters, errors
 * and plain messages, each error or message with a code. Through BaseView it is tied to a
 * SearchResultCallback.
 */
package com.evveza.adreader.ui.search.result;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.ui.search.model.SearchResultData;

public interface SearchResultView extends BaseView<SearchResultCallback> {


    void showResults(SearchResultData data, String wd_result, int page);

    void showFilters(SearchFilters searchFilters);

    void showError(int code, String msg);

    void showMessage(int code, String msg);

}
