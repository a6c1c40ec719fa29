package com.evveza.adreader.activity;

import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.service.api.action.ActionListener;

class BookInfoActionListener implements ActionListener {
    final ReadActivity activity;
    final String sourceKey;

    BookInfoActionListener(ReadActivity activity, String sourceKey) {
        this.activity = activity;
        this.sourceKey = sourceKey;
    }

    @Override
    public void onResponse(int code, Object data) {
        if (data != null) {
            // The cast assumes any non-null data is a BookInfo; anything else throws
            // ClassCastException here.
            BookInfo bookInfo = (BookInfo) data;
            activity.bookShelfItem.setAuthor(bookInfo.getAuthor());
            activity.bookShelfItem.setCopyrightName(bookInfo.getCopyrightName());
        } else {
            activity.bookShelfItem.setAuthor("");
            activity.bookShelfItem.setCopyrightName("");
        }
        activity.runOnUiThread(() -> {
            // When pageController is null, none of the five setup calls run.
            if (null != activity.pageController) {
                activity.pageController.openBook(activity.bookShelfItem, sourceKey);
                activity.initCatalogTabs();
                activity.bindDLBookService();
                activity.catalogView.selectChapter(activity.bookShelfItem.getChapterIndex(), false);
                activity.taskTimer.begin();
            }
        });
    }
}
