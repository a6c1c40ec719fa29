/*
 * Groups the ad page's three MVP roles into one contract. Model does asynchronous work and reports
 * through a callback passed with each call. Presenter exposes the same four operations without
 * callbacks, and View receives their outcomes. Each Model operation pairs with a Presenter method
 * and with success and error methods on View, so results reach the screen through View calls
 * rather than return values. Ad loading alone uses AdResultCallback; the three page requests use
 * RequestCallback typed to their response bean.
 */
package com.zalroro.ad.yzz.ui.contract;

import ad.sdk.core.base.AdResultCallback;
import ad.sdk.core.base.RequestCallback;
import ad.sdk.core.base.mvp.BaseView;

import android.content.Context;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.zalroro.ad.yzz.adapter.quick.AdMultipleItem;
import com.zalroro.ad.yzz.network.bean.request.GetPageMsgReq;
import com.zalroro.ad.yzz.network.bean.request.LeaveAdPageReq;
import com.zalroro.ad.yzz.network.bean.request.UpRpNumbersReq;
import com.zalroro.ad.yzz.network.bean.response.AdListBean;
import com.zalroro.ad.yzz.network.bean.response.GetPageMsgRes;
import com.zalroro.ad.yzz.network.bean.response.LeaveAdPageRes;
import com.zalroro.ad.yzz.network.bean.response.UpRpNumbersRes;

import java.util.List;

public interface Contract {
    interface Model {
        void loadAdData(Context context, List<AdListBean> ids, boolean isCompleteRefresh, AdResultCallback<List<AdMultipleItem>> callback);

        void upRpNumbers(Context context, UpRpNumbersReq req, RequestCallback<UpRpNumbersRes> callback);

        void leaveAdPage(Context context, LeaveAdPageReq req, RequestCallback<LeaveAdPageRes> callback);

        void getAdPageInfo(Context context, GetPageMsgReq req, RequestCallback<GetPageMsgRes> callback);
    }

    interface Presenter {
        void loadAdData(Context context, List<AdListBean> ids, boolean needAdvert);

        /**
         * type has no counterpart in Model.upRpNumbers, but a type string reappears as the first
         * argument of View.loadUpRpSuccess.
         */
        void upRpNumbers(Context context, UpRpNumbersReq req, String type);

        void leaveAdPage(Context context, LeaveAdPageReq req);

        void getAdPageInfo(Context context, GetPageMsgReq req);
    }

    interface View extends BaseView {
        void loadAdSuccess(List<AdMultipleItem> list);

        void loadAdError(String errorMsg);

        void tencentAdClosed(NativeExpressADView view);

        void showLoading();

        void hideLoading();

        void loadUpRpSuccess(String type, UpRpNumbersRes res);

        void loadUpRpError(String code, String errorMsg);

        void loadLeaveSuccess(LeaveAdPageRes res);

        void loadLeaveError(String msg);

        void loadPageMsgError(String code, String msg);

        void loadPageMsgSuccess(GetPageMsgRes res);
    }
}
