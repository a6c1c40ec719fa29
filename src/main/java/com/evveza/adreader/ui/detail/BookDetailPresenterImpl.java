/*
 * Loads full book details for a URL-style query string and reports the result to BookDetailView2.
 * Both loaders parse the query into form params and rename the first book-id key to its API name.
 * When offline they post a delayed error; otherwise they send a request to the getBookDetailFull
 * action and map the reply to loadDetailSuccess or an error type. The tag field is shared state:
 * requests are sent under it and cancel() cancels by it. loadDetailWithOptions replaces it with
 * the query's MD5, and later calls, loadDetailByQuery included, keep that value.
 */
package com.evveza.adreader.ui.detail;

import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.qq.e.comm.util.Md5Util;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class BookDetailPresenterImpl implements BookDetailPresenter {

    /**
     * Starts as "bookDetail" and is overwritten by each loadDetailWithOptions call.
     */
    private String tag = "bookDetail";

    BookDetailView2 view;

    public BookDetailPresenterImpl(BookDetailView2 view) {
        this.view = view;
    }

    /**
     * params hold the raw query values, so the trace is URL-decoded here; a null map or a missing
     * key gives "".
     */
    private String getBookTrace(Map<String, String> params) {
        if (params != null && params.containsKey(BookDetailActivity.KEY_BOOK_TRACE)) {
            return AppHelper.urlDecode(params.get(BookDetailActivity.KEY_BOOK_TRACE));
        } else {
            return "";
        }
    }

    /**
     * query must be non-null, because split runs before the try.
     */
    @Override
    public void loadDetailByQuery(String query) {
        final String queryTrace = query;
        final HashMap<String, String> params = new HashMap<String, String>();
        // Example: "KEY_BOOK_ID=12&src=x&flag" becomes {KEY_BOOK_ID_API=12, src=x}. "flag" has no
        // value and is skipped, and "a=b=c" keeps only b. A repeated key overwrites the earlier
        // one, and a second KEY_BOOK_ID keeps its own name because set is already true.
        String[] pairs = query.split("&");
        try {
            String value = null;
            boolean set = false;
            for (String pair : pairs) {
                if (!TextUtils.isEmpty(pair)) {
                    String[] valArray = pair.split("=");
                    String key = valArray[0];
                    if (!set && BookDetailActivity.KEY_BOOK_ID.equals(valArray[0])) {
                        key = BookDetailActivity.KEY_BOOK_ID_API;
                        set = true;
                    }
                    // "k=" splits to ["k"], because trailing empty strings are dropped, so the
                    // pair is skipped.
                    if (valArray.length >= 2) {
                        value = valArray[1];
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When NetworkUtils.isConnected() is false, no request is sent, and error 2 is posted after 200 ms
        // on this thread's Looper. The calling thread must have one.
        if (!NetworkUtils.isConnected()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookDetailView2 currentView = view;
                    if (currentView != null) {
                        // 2: 无网络
                        currentView.loadErrorPage(2, queryTrace);
                    }
                }
            }, 200);
            return;
        }

        // The same map builds the URL and is posted as the form body.
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getBookDetailFull, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                BookDetailView2 currentView = view;
                if (currentView != null) {
                    // Any transport failure becomes error type 1, and the raw query is passed
                    // back.
                    currentView.loadErrorPage(1, queryTrace);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Success needs code 0 and non-null data; if the conversion yields null, the
                // result is also error type 1.
                if (response.getCode() == 0 && response.getData() != null) {
                    BookDetailFull found = AppHelper.convertObject(response.getData(), BookDetailFull.class);
                    BookDetailView2 currentView = view;
                    if (currentView == null) {
                        return;
                    }
                    if (found != null) {
                        // getBook() is assumed non-null on any converted result.
                        if (found.getBook().getStatus() == 2) {
                            // 4: 书籍已下架
                            view.loadErrorPage(4, queryTrace);
                        } else {
                            // On success the view gets the decoded trace, not the raw query.
                            view.loadDetailSuccess(found, getBookTrace(params));
                        }
                    } else {
                        currentView.loadErrorPage(1, queryTrace);
                    }
                } else {
                    BookDetailView2 currentView = view;
                    if (currentView != null) {
                        currentView.loadErrorPage(1, queryTrace);
                    }
                }
            }
        }, true);
    }

    @Override
    public void loadDetailWithOptions(String query, boolean showChapter, boolean showRecommend) {
        // The tag becomes per-query, so cancel() afterwards targets this request rather than
        // "bookDetail".
        tag = Md5Util.encode(query);
        final String queryTrace = query;
        final HashMap<String, String> params = new HashMap<String, String>();
        // These are written before parsing, so the same keys in the query override them; for
        // example, showChapter=true with "needChapter=0" in the query sends "0".
        params.put("needChapter", showChapter ? "1" : "0");
        params.put("needRecommend", showRecommend ? "1" : "0");

        String[] pairs = query.split("&");
        try {
            String value = null;
            boolean set = false;
            for (String pair : pairs) {
                if (!TextUtils.isEmpty(pair)) {
                    String[] valArray = pair.split("=");
                    String key = valArray[0];
                    if (!set && BookDetailActivity.KEY_BOOK_ID.equals(valArray[0])) {
                        key = BookDetailActivity.KEY_BOOK_ID_API;
                        set = true;
                    }
                    if (valArray.length > 1) {
                        value = valArray[1];
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline handling matches loadDetailByQuery: no request is sent, and error type 2 follows
        // after 200 ms on the calling thread's Looper.
        if (!NetworkUtils.isConnected()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookDetailView2 currentView = view;
                    if (currentView != null) {
                        // 2: 无网络
                        currentView.loadErrorPage(2, queryTrace);
                    }
                }
            }, 200);
            return;
        }

        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getBookDetailFull, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                BookDetailView2 currentView = view;
                if (currentView != null) {
                    currentView.loadErrorPage(1, queryTrace);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // The reply is mapped the same way as in loadDetailByQuery: types 1 and 4, or
                // success with the decoded trace.
                if (response.getCode() == 0 && response.getData() != null) {
                    BookDetailFull found = AppHelper.convertObject(response.getData(), BookDetailFull.class);
                    BookDetailView2 currentView = view;
                    if (currentView == null) {
                        return;
                    }
                    if (found != null) {
                        if (found.getBook().getStatus() == 2) {
                            // 4: 书籍已下架
                            view.loadErrorPage(4, queryTrace);
                        } else {
                            view.loadDetailSuccess(found, getBookTrace(params));
                        }
                    } else {
                        currentView.loadErrorPage(1, queryTrace);
                    }
                } else {
                    BookDetailView2 currentView = view;
                    if (currentView != null) {
                        currentView.loadErrorPage(1, queryTrace);
                    }
                }
            }
        }, true);
    }


    /**
     * Cancels only requests under the current tag value. A request sent earlier under a tag that
     * has since been replaced is not cancelled.
     */
    @Override
    public void cancel() {
        if (tag != null) {
            HttpClient.getInstance().cancelByTag(tag);
        }
    }
}
