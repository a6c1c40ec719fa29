/*
 * Builds and sends book-store requests. Each public method puts its arguments as strings into a
 * fresh HashMap and asks ActionUrl.getUrl for the endpoint URL, using an ActionType and that map.
 * It then passes the URL and the same map to ApiEngine.postFormASync, together with the caller's
 * listener and progress dialog. Results reach the caller only through that listener. No state is
 * kept between calls, and callers share one lazily created instance through instance().
 */
package com.evveza.adreader.service.api;

import android.app.Dialog;
import android.content.Context;

import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;

public class BookStoreApi {

    /**
     * volatile is required for the double-checked locking in instance(), so that a thread reading
     * a non-null value never sees a partly constructed object.
     */
    private static volatile BookStoreApi mApi;
    private BookStoreApi() {
    }
    /**
     * After the first creation, the outer check avoids taking the lock. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static BookStoreApi instance() {
        if (mApi == null) {
            synchronized (BookStoreApi.class) {
                if (mApi == null) {
                    mApi = new BookStoreApi();
                }
            }
        }
        return mApi;
    }

    public void getBookStoreData(Context context, final ApiListener listener, Dialog progress) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The main page always sends isFirst as "1", while getBookStoreToggleData sends whatever
        // its caller passes.
        map.put("isFirst", "1");
        // The id of the last read book goes with the request, turned into a string by
        // concatenation with "".
        map.put("bookId", BookShelfManager.getInstance().getLastReadBookId() + "");
        // The same map is used both to build the URL and as the posted form body, so any key added
        // here is sent in both places.
        String url_toggle = ActionUrl.getUrl(context, ActionType.bookStoreMain, map);
        ApiEngine.postFormASync(context, url_toggle, map, listener, progress, true);
    }

    public void getBookStoreToggleData(Context context, String chanId, String isFirst, final ApiListener listener, Dialog progress) {
        HashMap<String, String> toggle = new HashMap<String, String>();
        toggle.put("chanId", chanId);
        toggle.put("isFirst", isFirst);
        toggle.put("bookId",BookShelfManager.getInstance().getLastReadBookId() + "");
        String url_toggle = ActionUrl.getUrl(context, ActionType.bookStoreToggle, toggle);
        ApiEngine.postFormASync(context, url_toggle, toggle, listener, progress, true);
    }

    public void getFeedModuleData(Context context, String chanId, String page, String psize, String feedModuleId, final ApiListener listener, Dialog progress) {
        HashMap<String, String> feedModule = new HashMap<String, String>();
        feedModule.put("chanId", chanId);
        feedModule.put("page", page);
        feedModule.put("psize", psize);
        feedModule.put("feedModuleId", feedModuleId);
        String url_feedModule = ActionUrl.getUrl(context, ActionType.bookStoreFeedModule, feedModule);
        ApiEngine.postFormASync(context, url_feedModule, feedModule, listener, progress, true);
    }

    /**
     * The int arguments are turned into decimal strings, and priorityBookIds is put as given.
     * HashMap accepts a null value, so a null id list still reaches getUrl and the post.
     */
    public void getRankListData(Context context, int sectionId, int page, String priorityBookIds, ApiListener listener, Dialog progress) {
        HashMap<String, String> ranklist = new HashMap<String, String>();
        ranklist.put("sectionId", sectionId + "");
        ranklist.put("page", page + "");
        ranklist.put("priorityBookIds",priorityBookIds);
        String url_ranklist = ActionUrl.getUrl(context, ActionType.bookStoreRankList, ranklist);
        ApiEngine.postFormASync(context, url_ranklist, ranklist, listener, progress, true);
    }
    public void getRecommendList(Context context, int sectionId, int page,int start,int recomType,ApiListener listener, Dialog progress) {
        HashMap<String, String> recommendlist = new HashMap<String, String>();
        recommendlist.put("sectionId", sectionId + "");
        recommendlist.put("page", page + "");
        recommendlist.put("start", start + "");
        recommendlist.put("recomType", recomType + "");
        String url_recommendlist = ActionUrl.getUrl(context, ActionType.bookStoreRecommend, recommendlist);
        ApiEngine.postFormASync(context, url_recommendlist, recommendlist, listener, progress, true);
    }

    /**
     * Sends only the rankId, with the same asynchronous form-post path as the other methods.
     */
    public void getTreeBookByRankId(Context context, String rankId,
                                 final ApiListener listener, Dialog progress) {
        HashMap<String, String> feedModule = new HashMap<String, String>();
        feedModule.put("rankId",rankId);
        String url_feedTree = ActionUrl.getUrl(context, ActionType.bookStoreTreeBookByRankId, feedModule);
        ApiEngine.postFormASync(context, url_feedTree, feedModule, listener, progress, true);
    }
    
    /**
     * Reports a click on a feed item by id, module, channel and block. Any reply arrives through
     * the listener like the other calls.
     */
    public void onFeedViewClick(Context context, String id, String feedModuleId, String chanId, String blockId, final ApiListener listener, Dialog progress){
        HashMap<String, String> feedModule = new HashMap<String, String>();
        feedModule.put("id", id);
        feedModule.put("feedModuleId", feedModuleId);
        feedModule.put("chanId", chanId);
        feedModule.put("blockId", blockId);
        String url_feedClick = ActionUrl.getUrl(context, ActionType.bookStoreFeedClick, feedModule);
        ApiEngine.postFormASync(context, url_feedClick, feedModule, listener, progress, true);
    }
}
