/*
 * Singleton for book endpoints: detail, recommendations, first-book reporting and auto-buy state.
 * Each call builds its URL with ActionUrl.getUrl from the same map it posts. setFirstBook posts
 * only while no sex type is stored, then saves the sex type the server returns.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.user.UserSex;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.UserSex2;
import com.evveza.adreader.util.AppHelper;

import java.util.HashMap;
import java.util.Map;

public class BookApi {

    private static volatile BookApi mApi;

    private BookApi() {
    }

    public static BookApi instance() {
        if (mApi == null) {
            synchronized (BookApi.class) {
                if (mApi == null) {
                    mApi = new BookApi();
                }
            }
        }
        return mApi;
    }

    /**
     * The caller's map is used unchanged, both to build the URL and as the form body.
     */
    public void getBookDetail(Context context, Map<String, String> param, final ApiListener listener) {
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.getBookDetailFull , param), param, listener, null, true);
    }

    public void getBookRecommendList(Context context, String bookId, String sexType, String dropMode, final ApiListener listener) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId);
                // sexType is sent as templateId and dropMode as ignoredIdList.
                put("templateId", sexType);
                put("ignoredIdList", dropMode);
            }
        };

        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.getBookRecommendList , params), params, listener, null, true);
    }

    public void setFirstBook(Context context, String bookId) {
        final String name = AppPrefs.getSexTypeName();
        // Runs only when no sex type is stored or it equals UNKNOWN; once a value is saved, later
        // calls send nothing.
        if (name == null || name.equals(UserSex2.UNKNOWN.getName())) {
            Map<String, String> params = new HashMap<String, String>() {
                {
                    put("bookId", bookId);
                }
            };
            ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.firstBook, params), params, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getCode() == 0) {
                        UserSex sex = null;
                        try {
                            // A conversion failure is printed and leaves sex null, so nothing is
                            // saved.
                            sex = AppHelper.convertObject(response.getData(), UserSex.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sex != null) {
                            AppPrefs.saveSexTypeName(sex.getSex());
                        }
                    }
                }

                // Failures are ignored; the stored value stays unknown, so the next call posts
                // again.
                @Override
                public void onFailure(int code, String msg) {
                }
            }, null, true);

        }

    }

    public void updateAutoBuyState(Context context, String userId, int bookId, int autoBuyState, ApiListener listener) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("usrId", userId);
                put("bookId", bookId + "");
                // The state is sent as its integer text; its allowed values are not checked here.
                put("autoBuy", autoBuyState + "");
            }
        };
        ApiEngine.postFormASync(context, ActionUrl.getUrl(context, ActionType.updateAutoBuy , params), params, listener, null, true);
    }

}
