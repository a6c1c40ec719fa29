/*
 * Fetches one page of a feed module from the API and passes the parsed result or an error to the
 * FeedView. The constructor registers the presenter with its view. Each loadFeed call posts a form
 * request labelled with moduleTag, and the refresh flag comes back unchanged to showFeed or
 * showError.
 */
package com.evveza.adreader.ui.feedpage;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FeedPagePresenter implements FeedPresenter {

    FeedView view;
    String moduleTag = "feed_page_module";
    public FeedPagePresenter(FeedView view) {
        super();
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadFeed(String chanId, String page, String pageSize, String feedModuleId, boolean refresh) {
        // The page size goes out under the key "psize"; the same map builds the URL and is sent as
        // the form body.
        HashMap<String, String> params = new HashMap<>();
        params.put("chanId", chanId);
        params.put("page", page);
        params.put("psize", pageSize);
        params.put("feedModuleId", feedModuleId);
        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.bookStoreFeedModule, params);
        ApiEngine.postFormASyncWithTag(moduleTag, url,params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 counts as success; the data payload is converted to
                // BookStoreFeedBean through a Gson TypeToken type.
                if (response.getCode() == 0) {
                    Type type = new TypeToken<BookStoreFeedBean>(){}.getType();
                    BookStoreFeedBean feedBean = AppHelper.convertObjectWithType(response.getData(), type);
                    if (view != null) {
                        view.showFeed(feedBean, refresh);
                    }
                } else {
                    if (view != null) {
                        view.showError(refresh);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                if (view != null)
                view.showError(refresh);
            }
        }, false);
    }
}
