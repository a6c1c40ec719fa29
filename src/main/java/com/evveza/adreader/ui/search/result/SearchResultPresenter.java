/*
 * Sends the two search requests, filter options and one page of keyword results, and passes the
 * replies to the view. The constructor registers itself on the view through setPresenter. Each
 * request carries a fixed tag, so cancel drops pending ones by tag. A reply with code 0 is
 * converted with a Gson TypeToken into SearchFilters or SearchResultData. Other codes and
 * transport failures go to showError for filters and to showMessage for results.
 */
package com.evveza.adreader.ui.search.result;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.search.model.SearchFilters;
import com.evveza.adreader.ui.search.model.SearchResultData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SearchResultPresenter implements SearchResultCallback {

    String resultTag = "search_contract_result";
    String conditionTag = "search_contract_condition";

    SearchResultView view;

    public SearchResultPresenter(SearchResultView view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void reset() {
        HashMap<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.searchCondition, params);
        ApiEngine.postFormASyncWithTag(conditionTag, url, params, new ApiListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                if (view != null){
                    view.showError(errorCode, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    Type type = new TypeToken<SearchFilters>() {}.getType();
                    SearchFilters searchFilters =
                            AppHelper.convertObjectWithType(response.getData(), type);
                    if (view != null){
                        view.showFilters(searchFilters);
                    }
                } else {
                    if (view != null){
                        view.showError(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }

    @Override
    public void requestPage(int pageIndex, int pageCount, String keyword,
                            int withRecommend, HashMap<String, String> params) {
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("page", pageIndex+"");
        apiParams.put("psize", pageCount+"");
        apiParams.put("keyword", keyword);
        apiParams.put("withRecommend", withRecommend+"");
        for (Map.Entry<String, String> entry : params.entrySet()){
            apiParams.put(entry.getKey(), entry.getValue());
        }
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.searchByKeyword, apiParams);
        ApiEngine.postFormASyncWithTag(resultTag, url, apiParams, new ApiListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                if (view != null){
                    view.showMessage(errorCode, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    Type type = new TypeToken<SearchResultData>() {}.getType();
                    SearchResultData resultData =
                            AppHelper.convertObjectWithType(response.getData(), type);
                    if (view != null){
                        view.showResults(resultData, keyword, pageIndex);
                    }
                } else {
                    if (view != null){
                        view.showMessage(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }

    @Override
    public void cancel() {
        if (resultTag != null) {
            HttpClient.getInstance().cancelByTag(resultTag);
        }
        if (conditionTag != null) {
            HttpClient.getInstance().cancelByTag(conditionTag);
        }
    }
}
