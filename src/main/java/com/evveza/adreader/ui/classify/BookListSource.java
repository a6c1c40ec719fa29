/*
 * Loads pages of books matching classify and tag filters; in DefaultBookListSource, refresh
 * restarts paging, append keeps the current page, and release stops delivery.
 */
package com.evveza.adreader.ui.classify;

public interface BookListSource {
    void loadBooksFilteredByTags(String tagTypeId, String classifyId, String classifySecondList, String tagList, String orderBy, boolean refresh, boolean append);

    void loadBooksFilteredByTagsAlt(String tagTypeId, String classifyId, String classifySecondList, String tagList, String orderBy, boolean refresh, boolean append);

    void loadBooksByTagType(String tagTypeId, String classifyId, String classifySecondList, int pageType, String orderBy, boolean fullFlag, boolean refresh, boolean append);

    void release();
}
