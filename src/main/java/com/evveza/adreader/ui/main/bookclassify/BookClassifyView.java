/*
 * View contract for the classify screen: it receives the full classify list to build tabs, or an
 * error code and message.
 */
package com.evveza.adreader.ui.main.bookclassify;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;

import java.util.List;

public interface BookClassifyView extends BaseView<BookClassifyPresenter> {

    void showClassifyList(List<BookClassify> classifyList);

    void loadError(int code, String msg);
}
