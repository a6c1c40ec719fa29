/*
 * Fetches one bookstore section for a channel and passes the outcome to BookStoreView. The
 * constructor registers this object as the view's presenter, loadPage posts the channel id, and
 * the callback maps the reply to loadSuccess, loadErrorNoData or loadErrorNoNet.
 */
package com.evveza.adreader.ui.bookstore;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.bookstore.bean.BookStoreSection;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;

public class BookStorePresenterImpl implements BookStorePresenter {

    /**
     * Request tag given to ApiEngine with each loadPage post.
     */
    String tag = "bspa_info";
    BookStoreView view;

    public BookStorePresenterImpl(BookStoreView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadPage(int chanId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is sent as a string and is used both to build the URL and as the form body; for
        // example chanId 3 becomes "3".
        params.put("chanId", chanId+"");
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.bookStorePageSignle, params);
        ApiEngine.postFormASyncWithTag(tag, url, params, new ApiListener(){
            @Override
            public void onFailure(int code, String msg) {
                // Transport failures go to loadErrorNoNet with the engine's own code and message.
                BookStoreView currentView = view;
                if (currentView != null) {
                    currentView.loadErrorNoNet(code, msg);
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // A code of 0 whose data converts to null still ends in loadErrorNoData, with code
                // 0 and the fixed message; a non-zero code passes the server's code and message
                // through unchanged.
                if (response.getCode() == 0) {
                    BookStoreSection section = AppHelper.convertObjectWithType(response.getData(), new TypeToken<BookStoreSection>() {}.getType());
                    BookStoreView currentView = view;
                    if (currentView != null) {
                        if (section != null) {
                            currentView.loadSuccess(section);
                        } else {
                            currentView.loadErrorNoData(response.getCode(), "data is null");
                        }
                    }
                } else {
                    BookStoreView currentView = view;
                    if (currentView != null) {
                        currentView.loadErrorNoData(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }

}
