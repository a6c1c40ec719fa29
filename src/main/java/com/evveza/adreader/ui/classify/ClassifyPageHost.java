/*
 * Lets classify page fragments reach their hosting activity for ids, page type, filter options,
 * book opening and toast messages.
 */
package com.evveza.adreader.ui.classify;

import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;

import java.util.List;

public interface ClassifyPageHost {
    void navigateToModule(int bookId, String version);

    void showMessage(String message);

    String getSecondClassifyId();

    String getFirstClassifyId();

    String getModuleId();

    List<BookClassify.TagFilter.FilterOption> getSelectedItems();

    int getPageType();
}
