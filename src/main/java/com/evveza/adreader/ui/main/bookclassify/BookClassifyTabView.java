/*
 * View contract for one classify tab: it receives the primary classify list, tag types and ad
 * block, or an error code and message.
 */
package com.evveza.adreader.ui.main.bookclassify;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;

import java.util.List;

public interface BookClassifyTabView extends BaseView<BookClassifyPresenter> {

    void showClassifyTabs(BookClassify.SecondClassifyList primaryClassify, List<BookClassify.TagType> tagList, BookClassify.AdBlock adBlock);

    void loadError(int code, String msg);
}
