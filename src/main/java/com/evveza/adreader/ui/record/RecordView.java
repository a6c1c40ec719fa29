/*
 * Callbacks a presenter uses to hand the record screen a page of records, or an error, for a
 * refresh or a load-more.
 */
package com.evveza.adreader.ui.record;

import com.evveza.adreader.ui.BaseView;
import com.evveza.adreader.ui.record.m.BaseRecord;

import java.util.List;

public interface RecordView extends BaseView<RecordPresenter> {

    void showRecords(List<? extends BaseRecord> records, boolean isRefresh, boolean noMore);
    void showError(int errorCode, String errorMsg, int showMode, boolean isRefresh);
}
