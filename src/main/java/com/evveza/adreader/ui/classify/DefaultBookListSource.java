/*
 * Turns filter arguments into form bodies for the tag-classify second-page endpoint, posts them
 * asynchronously and reports the parsed list to a BookListCallback. All three load methods funnel
 * into loadPage, so they share one page counter and one page size. Every request is tagged with
 * this instance's string form, which lets release cancel whatever is still in flight after it
 * drops the callback.
 */
package com.evveza.adreader.ui.classify;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchBean;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DefaultBookListSource implements BookListSource {
    private BookListCallback listener;
    /**
     * page starts at 1 and is changed only by loadPage; pageSize is sent as "psize" and also
     * decides when the list has ended.
     */
    private int page = 1, pageSize = 20;

    public DefaultBookListSource(BookListCallback callback) {
        listener = callback;
    }

    @Override
    public void loadBooksFilteredByTags(String tagTypeId, String classifyId, String classifySecondList, String tagList, String orderBy, boolean refresh, boolean append) {
        HashMap<String, String> body = new HashMap<>();
        body.put("classify", classifyId);
        body.put("classifySecondList", classifySecondList);
        body.put("tagList", tagList);
        body.put("tagTypeId", tagTypeId);
        body.put("orderBy", orderBy);
        body.put("fullFlag", "-1");
        loadPage(body, refresh, append);
    }

    /**
     * The same fields as loadBooksFilteredByTags, but the values are crossed over: the
     * classifySecondList argument is sent as "tagList", and tagList as "classifySecondList".
     */
    @Override
    public void loadBooksFilteredByTagsAlt(String tagTypeId, String classifyId, String classifySecondList, String tagList, String orderBy, boolean refresh, boolean append) {
        HashMap<String, String> body = new HashMap<>();
        body.put("classify", classifyId);
        body.put("classifySecondList", tagList);
        body.put("tagTypeId", tagTypeId);
        body.put("tagList", classifySecondList);
        body.put("orderBy", orderBy);
        body.put("fullFlag", "-1");
        loadPage(body, refresh, append);
    }

    /**
     * The third argument goes to "classifySecondList" when pageType is 0 and to "tagList"
     * otherwise. fullFlag becomes "1" or "-1".
     */
    @Override
    public void loadBooksByTagType(String tagTypeId, String classifyId, String tagList, int pageType, String orderBy, boolean fullFlag, boolean refresh, boolean append) {
        HashMap<String, String> body = new HashMap<>();
        body.put("classify", classifyId);
        body.put("tagTypeId", tagTypeId);
        if (pageType == 0)
            body.put("classifySecondList", tagList);
        else
            body.put("tagList", tagList);
        body.put("fullFlag", fullFlag ? "1" : "-1");
        body.put("orderBy", orderBy);
        loadPage(body, refresh, append);
    }

    /**
     * Example: a refresh sets page to 1; a following call with neither flag sends page 2; an
     * append call after that sends page 2 again.
     */
    private void loadPage(HashMap<String, String> body, final boolean refresh, boolean append) {
        // The page number is kept as is when append is set; otherwise refresh restarts at 1 and anything else moves on
        if (!append) {
            if (refresh) {
                page = 1;
            } else {
                page++;
            }
        }
        body.put("psize", String.valueOf(pageSize));
        body.put("page", String.valueOf(page));
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.tagClassifySecondPage, body);
        // Object.toString gives a per-instance string here, so release can cancel only this
        // source's requests.
        ApiEngine.postFormASyncWithTag(String.valueOf(this), url, body, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    // isFirstPage reads the shared counter when the failure arrives, so a load
                    // started in between changes what is reported.
                    listener.onLoadFailed(code, msg, page == 1);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 is parsed. Any other code is delivered as an empty, ended list
                // through onBooksLoaded, not through onLoadFailed.
                if (response.getCode() == 0 && listener != null) {
                    Type type = new TypeToken<BookVaultConditionSearchBean>() {
                    }.getType();
                    BookVaultConditionSearchBean searchBean = AppHelper.convertObjectWithType(response.getData(), type);
                    if (searchBean == null || searchBean.getList() == null || searchBean.getList().size() == 0) {
                        listener.onBooksLoaded(null, refresh, true);
                    } else {
                        // With pageSize 20, a page of 20 books leaves isEnd false, while 13 books
                        // sets it true; an empty or missing list is reported as null with isEnd
                        // true.
                        boolean isEnd = searchBean.getList().size() < pageSize;
                        listener.onBooksLoaded(searchBean.getList(), refresh, isEnd);
                    }
                } else if (listener != null) {
                    listener.onBooksLoaded(null, refresh, true);
                }
            }

        }, true);
    }

    @Override
    public void release() {
        if (listener != null) {
            listener = null;
        }

        HttpClient.getInstance().cancelByTag(String.valueOf(this));
    }
}
