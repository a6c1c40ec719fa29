/*
 * Fetches suggestions for a word from the search-associate endpoint and hands the parsed list back
 * to its AssociateView. The constructor registers itself with the view, so creating it is all the
 * wiring needed. Requests are posted under a fixed tag, which cancel uses to drop them.
 */
package com.evveza.adreader.ui.search.associate;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.search.model.SuggestItem;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.util.HashMap;
import java.util.List;

public class AssociatePresenterImpl implements AssociatePresenter {

    AssociateView view;
    /**
     * The same value in every instance, so cancel drops all pending suggestion requests with this
     * tag, not only this presenter's.
     */
    String tag = "search_contract_associate";

    public AssociatePresenterImpl(AssociateView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void search(String word) {
        // The same map feeds both the URL builder and the form body, with the word under
        // "keyword".
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", word);
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.searchAssociate, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener() {
            @Override
            public void onFailure(int stateCode, final String message) {
                if (null != view) {
                    // Any transport failure shows a fixed network-error message instead of the
                    // message passed in.
                    view.showError(stateCode, "网络错误，请检查网络");
                }
            }

            @Override
            public void onResponse(final ApiResponse apiResponse) {
                // Code 0 marks success: the data is parsed with Gson into a suggestion list and
                // passed on with the word that produced it, so rows can record that word. Other
                // codes pass the server's code and message on.
                if (apiResponse.getCode() == 0) {
                    //成功
                    List<SuggestItem> data = AppHelper.convertObjectWithType(apiResponse.getData(), new TypeToken<List<SuggestItem>>() {
                    }.getType());
                    if (null != view) {
                        view.showAssociates(data, word);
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
