/*
 * Callbacks the suggestion presenter uses to deliver a parsed suggestion list, or an error code
 * and message, to its screen.
 */
package com.evveza.adreader.ui.search.associate;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.search.model.SuggestItem;

import java.util.List;

public interface AssociateView extends BaseView<AssociatePresenter> {
    /**
     *
     * @param data 联想数据
     * @param word 联想词
     */
    void showAssociates(List<SuggestItem> data, String word);

    void showError(int code, String msg);
}
