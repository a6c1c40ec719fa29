/*
 * Callbacks through which the start-page presenter delivers hot-search data or an error.
 */
package com.evveza.adreader.ui.search.home;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.search.model.HotSearchData;

public interface HomeView extends BaseView<HomePresenter> {
    void showData(HotSearchData data);

    void showError(int code, String msg);
}
