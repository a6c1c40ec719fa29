/*
 * Loads hot books and keywords for the search start page and passes the parsed result, or an
 * error, to its HomeView. The constructor registers itself with the view. Loads are posted under a
 * fixed tag that cancel uses to drop them.
 */
package com.evveza.adreader.ui.search.home;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.search.model.HotSearchData;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.util.HashMap;

public class HomePresenterImpl implements HomePresenter {

    HomeView view;
    /**
     * The same value in every instance, so cancel drops all pending start-page loads with this
     * tag.
     */
    String tag = "search_contract_index";

    public HomePresenterImpl(HomeView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadHome() {

        // No parameters are sent; the empty map still goes to both the URL builder and the form
        // body.
        HashMap<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.searchIndex, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int stateCode, final String message) {
                if (null != view) {
                    // Transport failures show a fixed network-error message rather than the
                    // message passed in.
                    view.showError(stateCode, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(final ApiResponse apiResponse) {
                // Code 0 marks success, and the data is parsed with Gson into HotSearchData, which
                // may be null; showData treats null as no content. Other codes pass the server's
                // code and message on.
                if (apiResponse.getCode() == 0) {
                    //成功
                    HotSearchData data = AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<HotSearchData>() {
                    }.getType());
                    if (null != view) {
                        view.showData(data);
                    }
                } else {
                    //显示错误
                    if (null != view) {
                        view.showError(apiResponse.getCode(), apiResponse.getMsg());
                    }
                }
            }
        }, true);
    }

    @Override
    public void cancel() {
        if (null != tag) {
            HttpClient.getInstance().cancelByTag(tag);
        }
    }
}
