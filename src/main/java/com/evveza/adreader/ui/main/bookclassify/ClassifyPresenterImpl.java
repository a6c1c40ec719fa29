/*
 * Fetches the classification data from the mainBookClassify endpoint and passes the parsed result
 * to a view. Each constructor stores one view and registers itself on it through setPresenter, so
 * only that view's callbacks ever fire. loadClassifies hands the whole list to a list view, while
 * selectChannel picks the entry whose classifyId equals the channel and passes its second list,
 * tag types and ad block to the page view. Network failures, non-zero response codes and missing
 * data all end in the view's loadError.
 */
package com.evveza.adreader.ui.main.bookclassify;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.bookclassify.model.BookClassify;
import com.evveza.adreader.util.AppHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类 Presenter
 */
public class ClassifyPresenterImpl implements BookClassifyPresenter {
    /**
     * Only the field matching the constructor used is set; the other stays null, which is why each
     * callback checks for null before using its view.
     */
    BookClassifyView listView;
    BookClassifyTabView pageView;

    /**
     * Tags passed to ApiEngine with each request, one per kind of view.
     */
    String listTag = "book_classify_info";
    String pageTag = "book_classify_page_info_";

    public ClassifyPresenterImpl(BookClassifyView view) {
        listView = view;
        listView.setPresenter(this);
    }

    public ClassifyPresenterImpl(BookClassifyTabView view) {
        pageView = view;
        pageView.setPresenter(this);
    }

    @Override
    public void loadClassifies(String selectedClassifyId) {
        Map<String, String> paramsPublic = new HashMap<>();

        // The classify parameter is sent only when selectedClassifyId is non-empty.
        if (!TextUtils.isEmpty(selectedClassifyId)) {
            paramsPublic.put("classify", "" + selectedClassifyId);
        }

        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.mainBookClassify, paramsPublic);
        ApiEngine.postFormASyncWithTag(listTag, url, paramsPublic, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (null != listView) {
                    listView.loadError(code, msg);
                }
            }

            @Override
            public void onResponse(final ApiResponse response) {
                // Code 0 counts as success; the TypeToken keeps the generic List<BookClassify>
                // type for conversion.
                if (response.getCode() == 0) {
                    Type datas = new TypeToken<List<BookClassify>>() {
                    }.getType();
                    List<BookClassify> classifyList = AppHelper.convertObjectWithType(response.getData(), datas);
                    //类别列表
                    if (null != listView) {
                        listView.showClassifyList(classifyList);
                    }
                } else {
                    if (null != listView) {
                        listView.loadError(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }

    @Override
    public void selectChannel(int channelId) {
        Map<String, String> paramsPublic = new HashMap<>();
        // The channel id is always sent as the classify parameter, e.g. channel 7 sends "7".
        paramsPublic.put("classify", "" + channelId);

        String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.mainBookClassify, paramsPublic);
        ApiEngine.postFormASyncWithTag(pageTag, url, paramsPublic, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (null != pageView) {
                    pageView.loadError(code, msg);
                }
            }

            @Override
            public void onResponse(final ApiResponse response) {
                if (response.getCode() == 0) {
                    Type datas = new TypeToken<List<BookClassify>>() {
                    }.getType();
                    List<BookClassify> classifyList = AppHelper.convertObjectWithType(response.getData(), datas);
                    if (null != classifyList) {
                        boolean found = false;
                        // The first entry with a matching classifyId wins and the loop stops
                        // there.
                        for (BookClassify classify : classifyList) {
                            if (classify.classifyId == channelId) {
                                found = true;
                                //目录和标签内容
                                if (null != pageView) {
                                    pageView.showClassifyTabs(classify.secondClassify, classify.tagTypes,classify.adBlock);
                                }
                                break;
                            }
                        }

                        // A list without a match is reported as code 0 with a message, so the page
                        // shows the no-network view if it has no rows.
                        if ( !found ) {
                            if ( null != pageView ) {
                                pageView.loadError(0, "not search match list classifyId: " + channelId);
                            }
                        }
                    } else {
                        // A null parsed list is reported the same way, with code 0.
                        if ( null != pageView ) {
                            pageView.loadError(0, "list is null");
                        }
                    }
                } else {
                    if (null != pageView) {
                        pageView.loadError(response.getCode(), response.getMsg());
                    }
                }
            }
        }, true);
    }


}
