/*
 * Singleton for library and ranking queries. Some calls format a query string onto a fixed service
 * URL, sign it with ActionUrl.signUrl and send a GET with ApiEngine.getASync. The others post a
 * form whose URL ActionUrl.getUrl builds from an ActionType and the params. The GET variants and
 * getBookRankListDataNew catch exceptions and only print them. In that case the listener is not
 * called for a failure that happens before the request is sent.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class BookSelectedApi {

    private final String TAG = "BookSelectedApi";

    private static volatile BookSelectedApi mApi;

    private BookSelectedApi() {
    }

    public static BookSelectedApi instance() {
        if (mApi == null) {
            synchronized (BookSelectedApi.class) {
                if (mApi == null) {
                    mApi = new BookSelectedApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 得到书库列表
     * @param context 上下文
     * @param classifyId 分类ID
     * @param listener 监听
     */
    public void getBookVaultData(Context context, String classifyId, ApiListener listener) {
        try {
            // The classify id is formatted into the query before signing, so the signature covers
            // the parameters.
            ApiEngine.getASync(context, ActionUrl.signUrl(context, "https://goway.reader-service.example/goway/goread/app/classify/index?" + AppUtils.format("classify=%s", classifyId)), listener,null,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 得到指定排行榜的书库列表
     * @param context 上下文
     * @param classifyId 分类ID
     * @param rankId 排行榜ID
     * @param listener 监听
     */
    public void getBookVaultDataWithRankId(Context context, String classifyId, String rankId, ApiListener listener) {
        try {
            // Same as getBookVaultData with rankId added to the signed query.
            ApiEngine.getASync(context, ActionUrl.signUrl(context, "https://goway.reader-service.example/goway/goread/app/classify/index?" + AppUtils.format("classify=%s&rankId=%s", classifyId, rankId)), listener, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 书库顶部条件
     * @param context 上下文
     * @param classifyId 分类ID
     * @param category   标签
     * @param listener 监听
     */
    public void getBookVaultConditionData(Context context, String classifyId, String category, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("classify", classifyId);
        params.put("tag", category);
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.bookVaultCondition, params), params, listener,null, true);
    }
    /**
     *书库搜索按钮
     */
    public void getBookVaultConditionSearchData(Context context, String classifyId, String classify , String wordsRange, String orderBy,String fullFlag,String page,
                                                String tag, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        // classify is sent under classify, while classifyId goes under classifySecond.
        params.put("classify", classify);
        params.put("classifySecond", classifyId);
        params.put("wordsRange", wordsRange);
        params.put("orderBy", orderBy);
        params.put("fullFlag", fullFlag);
        params.put("tag", tag);
        params.put("page", page);
        // Page size is fixed at 20 for this search.
        params.put("psize", "20");
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.bookVaultConditionSearch, params), params, listener,null, true);
    }
    /**
     * 获得排行榜书籍列表
     * @param context 上下文
     * @param rankId 排行榜ID
     * @param page  页码
     * @param psize   每页数量
     * @param listener 监听
     */
    public void getBookRankListData(Context context, int rankId, int page, int psize, ApiListener listener) {
        try {
            // The int arguments are formatted with %s, so they appear as plain decimal text.
            ApiEngine.getASync(context, ActionUrl.signUrl(context, "https://goway.reader-service.example/goway/goread/app/rank/bookList?" + AppUtils.format("rankId=%s&page=%s&psize=%s", rankId, page, psize)), listener, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 得到二级排行榜页
     * @param context 上下文
     * @param listener 监听
     */
    public void getRankListSecondPage(Context context, int sex , int classify , int rankType, ApiListener listener ) {
        Map<String, String> params = new HashMap<>();
        // sex is sent as classify, classify as navTabId and rankType as navTabType.
        params.put("classify", "" + sex);
        params.put("navTabId", "" + classify);
        params.put("navTabType", "" + rankType);
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.rankListSecondPage, params), params, listener, null, true);
    }
    /**
     * 排行榜
     * @param context 上下文
     * @param type  类型
     * @param listener 监听
     */
    public void getBookRankListDataNew(Context context, String value, int type, int rankId, int page, int pageSize, ApiListener listener) {
        // The try wraps map building and posting, so a synchronous error is printed and the
        // listener gets nothing.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("value", value);
            params.put("type", "" + type);
            params.put("rankId", "" + rankId);
            params.put("page", "" + page);
            params.put("psize", "" + pageSize);
            ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.bookRankListNew, params), params, listener, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getRankListConfigData(Context context, int value, int sex ,int fl , ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        // fl is sent as bookId, value as classify and sex as rankId.
        params.put("bookId", "" + fl);
        params.put("classify", "" + value);
        params.put("rankId", "" + sex);
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.bookRankListConfig, params), params, listener,null, true);
    }

}
