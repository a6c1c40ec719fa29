/*
 * Loads paged lists of user records of four kinds for a RecordView: the type number 0 to 3 picks
 * both the endpoint in buildUrl and the element class used to parse the response, and type 3 is
 * limited to one book. A single page counter is shared by every type. The refresh methods reset it
 * to 1, the load methods reuse it, and each successful non-empty response advances it by one.
 * Every request is posted under the tag user_record, and each new load first cancels that tag.
 * Results and errors go back to the view with a flag that is true while the counter still points
 * at page 1.
 */
package com.evveza.adreader.ui.record;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.record.m.BookConsumeRecord;
import com.evveza.adreader.ui.record.m.ChapterConsumeRecord;
import com.evveza.adreader.ui.record.m.PageResult;
import com.evveza.adreader.ui.record.m.RechargeRecord;
import com.evveza.adreader.ui.record.m.SendRecord;
import com.evveza.adreader.util.net.HttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordPresenterImpl implements RecordPresenter {
    RecordView view;
    /**
     * Next page to request, starting at 1; shared by all record types, reset only by the refresh
     * methods and advanced only after a non-empty successful page.
     */
    private int page = 1;

    public RecordPresenterImpl(RecordView view) {
        this.view = view;
        // The presenter registers itself with the view as soon as it is built.
        view.setPresenter(this);
    }

    /**
     * Reads page at call time, so a caller must reset page before building; psize is fixed at 20,
     * the same size loadRecords compares against to detect a short page.
     */
    private HashMap buildParams(int recordType, String bookId) {
        HashMap params = new HashMap();
        params.put("page", page + "");
        params.put("psize", String.valueOf(20));
        // chapter records are listed per book
        if (recordType == 3) {
            params.put("bookId", bookId + "");
        }
        return params;
    }

    /**
     * Type numbers outside 0 to 3 keep the getVipRecordList default, the same endpoint as type 0.
     */
    private String buildUrl(int recordType, HashMap<String, String> params) {
        ActionType type = ActionType.getVipRecordList;
        if (recordType == 0) {
            type = ActionType.getVipRecordList;
        } else if (recordType == 1) {
            type = ActionType.getRechargeRecordList;
        } else if (recordType == 2) {
            type = ActionType.getBookConsRecordList;
        } else if (recordType == 3) {
            type = ActionType.getBookChapterConsRecordList;
        }

        return ActionUrl.getUrl(EvveZaApplication.getContext(), type, params);
    }

    private void loadRecords(int recordType, HashMap params) {
        // Cancels anything already posted under the user_record tag before posting a new request,
        // so a refresh replaces a load that is still running.
        cancel();
        ApiListener listener = new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (view != null) {
                    view.showError(code, msg, recordType, page == 1);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Code 0 is success; any other code passes a null list with the third flag false,
                // while transport failures go to showError instead.
                if (response.getCode() == 0) {
                    // The untyped data is turned back into JSON text and parsed again with a
                    // TypeToken, so the list elements become the record class for this type.
                    String json = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(response.getData());

                    Type type;
                    if (recordType == 0) {
                        type = new TypeToken<PageResult<ArrayList<SendRecord>>>() { }.getType();
                    } else if (recordType == 1) {
                        type = new TypeToken<PageResult<ArrayList<RechargeRecord>>>() { }.getType();
                    } else if (recordType == 2) {
                        type = new TypeToken<PageResult<ArrayList<BookConsumeRecord>>>() { }.getType();
                    } else {
                        // Any type other than 0, 1 and 2 parses as chapter records.
                        type = new TypeToken<PageResult<ArrayList<ChapterConsumeRecord>>>() { }.getType();
                    }
                    PageResult<ArrayList> result = new Gson().fromJson(json, type);
                    if (view != null) {
                        // A null result or an empty list passes null and true to the view and
                        // leaves page unchanged.
                        if (result == null || result.list == null || result.list.size() == 0) {
                            // 处理空数据情况
                            view.showRecords(null, page == 1, true);
                        } else {
                            // The third argument is true for a short page: 13 items on page 1
                            // passes true, 20 items passes false; in both cases page then moves
                            // from 1 to 2.
                            view.showRecords((List) result.list, page == 1, result.list.size() < 20);
                            if (result.list.size() > 0) {
                                page++;
                            }
                        }
                    }
                } else {
                    if (view != null) {
                        view.showRecords(null, page == 1, false);
                    }
                }
            }
        };

        // The same params map feeds the url builder and the form body.
        ApiEngine.postFormASyncWithTag("user_record", buildUrl(recordType, params), params, listener, true);
    }

    @Override
    public void refreshByType(int recordType) {
        // Reset happens before buildParams reads page, so the request asks for page 1.
        page = 1;
        loadRecords(recordType, buildParams(recordType, null));
    }

    @Override
    public void loadByType(int recordType) {
        // Keeps the current page, continuing from the last successful load of any type.
        loadRecords(recordType, buildParams(recordType, null));
    }

    @Override
    public void refreshByBook(String bookId) {
        page = 1;
        // Type 3 is the only type whose form carries bookId.
        loadRecords(3, buildParams(3, bookId));
    }

    @Override
    public void loadMoreByBook(String bookId) {
        loadRecords(3, buildParams(3, bookId));
    }

    @Override
    public void cancel() {
        HttpClient.getInstance().cancelByTag("user_record");
    }

}
