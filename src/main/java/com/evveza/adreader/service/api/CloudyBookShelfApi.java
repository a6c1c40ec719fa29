/*
 * Keeps reading progress in step with a cloud bookshelf. updateCloudyShelf comes in two overloads:
 * the short one drops calls made within 500 ms of the last one, and the long one records the time,
 * stops for unbound users unless its flag is set, stores the report locally through AppPrefs and
 * posts the progress form. Progress lookup, paged query and pull each append a query string to a
 * fixed base URL, sign it with ActionUrl.signUrl and send a GET, printing any exception.
 * reLoadBookShelfBooks turns a pull result, or an immediate shelf-type change, into a
 * CloudShelfSyncEvent on the default EventBus.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.bus.CloudShelfSyncEvent;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CloudyBookShelfApi {
    private static final String TAG = "CloudyBookShelfApi";

    private static volatile CloudyBookShelfApi mApi;

    private CloudyBookShelfApi() {
        // The throttle window is fixed at 500 ms. The field is final, so this constructor is the
        // only place it can be set.
        intervalTime = 500;
    }

    public static CloudyBookShelfApi instance() {
        if (mApi == null) {
            synchronized (CloudyBookShelfApi.class) {
                if (mApi == null){
                    mApi = new CloudyBookShelfApi();
                }
            }
        }
        return mApi;
    }

    /**
     * Last update time in milliseconds, shared by every caller of the singleton. It starts at 0,
     * so the first throttled call always passes.
     */
    private long lastUpdateTime = 0;
    private final long intervalTime;

    public void updateCloudyShelf(Context context,
                                  CloudyBookReportBean cloudBook,
                                  int bookId,
                                  int chapterId,
                                  int offset,
                                  String updateTime,
                                  String source,
                                  ApiListener listener){
        // Example: with the last update at 1000 ms, a call at 1400 ms gives 400, which is not
        // above 500, so the call is dropped. A call at 1501 ms gives 501 and goes through, passing
        // false for the flag.
        if (System.currentTimeMillis() - lastUpdateTime > intervalTime){
            updateCloudyShelf(context, cloudBook, bookId, chapterId, offset, updateTime, source,
                    false, listener);
        }
    }


    public void updateCloudyShelf(Context context,
                                  CloudyBookReportBean cloudBook,
                                  int bookId,
                                  int chapterId,
                                  int offset,
                                  String updateTime,
                                  String source,
                                  boolean bIngoreInterval,
                                  ApiListener listener){
        // The time is stamped before the bound check, so a call that returns early still restarts
        // the 500 ms window.
        lastUpdateTime = System.currentTimeMillis();
        // The interval is checked only in the other overload. Here the flag lets an update through
        // for a user who is not bound.
        if (!AppPrefs.isUserBound() && !bIngoreInterval){
            return;
        }
        // The report is saved locally before the request is sent, whatever the outcome of that
        // request.
        if (cloudBook != null)
            AppPrefs.addCloudyBookReport(cloudBook);
        // This is an anonymous HashMap subclass filled in an instance initializer. Because of the
        // "" + concatenation, a null source or updateTime is sent as the text "null".
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("bookId", "" + bookId);
                put("chapterId", "" + chapterId);
                put("source", "" + source);
                put("offset", "" + offset);
                put("updateTime", "" + updateTime);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.updateCloudyBook, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    public void getCloudyBookProgress(Context context, int bookId, ApiListener listener){
        // For an unbound user the method returns without a request, and the listener is never
        // called.
        if (!AppPrefs.isUserBound())
            return;
        try {
            String url = "https://gateway.books.example/goway/uland/app/cloudyShelf/get?";
            // The base URL already ends in "?", so the formatted parameters are appended and the
            // whole URL is signed together.
            String param = AppUtils.format("bookId=%s", bookId);
            url = ActionUrl.signUrl(context, url + param);
            ApiEngine.getASync(context, url, listener, null, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void queryCloudyShelf(Context context, int page, int pageSize, ApiListener listener){
        try {
            String url = "https://gateway.books.example/goway/uland/app/cloudyShelf/query?";
            String param = AppUtils.format("page=%s&psize=%s", page, pageSize);
            url = ActionUrl.signUrl(context, url + param);
            ApiEngine.getASync(context, url, listener, null, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void getPullCloudyShelf(Context context, ApiListener listener){
        try {
            String url = "https://gateway.books.example/goway/uland/app/cloudyShelf/pull";
            url = ActionUrl.signUrl(context, url);
            ApiEngine.getASync(context, url, listener, null, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the progress update, deletion has no bound check or throttle. bookIds is sent as one
     * string.
     */
    public void deleteCloudyShelf(Context context, String bookIds, ApiListener listener){
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("bookIds", "" + bookIds);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.deleteCloudyBook, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    public static void reLoadBookShelfBooks(Context context, boolean changeShelfType){
        // A shelf-type change posts an event at once with no data and skips the network call.
        if (changeShelfType){
            EventBus.getDefault().post(new CloudShelfSyncEvent(true, true, null));
            return;
        }
        CloudyBookShelfApi.instance().getPullCloudyShelf(context, new ApiListener(){
            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 produces an event. Other codes, conversion errors and failures
                // (onFailure is empty) post nothing.
                if (response.getCode() == 0){
                    try {
                        QueryCloudyShelfBean resultBean = AppHelper.convertObject(
                                response.getData(), QueryCloudyShelfBean.class);
                        EventBus.getDefault().post(new CloudShelfSyncEvent(true, false, resultBean));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {}
        });
    }
}
