/*
 * Defines the wallet screen's MVP contract. Model runs the withdrawal-center lookup and the
 * withdrawal request, each with its own RequestCallback. Presenter exposes both without callbacks,
 * and View receives each result through a success or error method, alongside showLoading and
 * hideLoading.
 */
package com.zalroro.ad.yzz.ui.contract;

import ad.sdk.core.base.RequestCallback;
import ad.sdk.core.base.mvp.BaseView;

import android.content.Context;

import com.zalroro.ad.yzz.network.bean.request.RequestWithdrawalRes;
import com.zalroro.ad.yzz.network.bean.request.WithdrawalCenterReq;
import com.zalroro.ad.yzz.network.bean.response.RequestWithdrawalReq;
import com.zalroro.ad.yzz.network.bean.response.WithdrawalCenterRes;

public interface WalletContract {
    interface Model {
        void withdrawalCenter(Context context, WithdrawalCenterReq req, RequestCallback<WithdrawalCenterRes> callback);

        void requestWithdrawal(Context context, RequestWithdrawalReq req, RequestCallback<RequestWithdrawalRes> callback);
    }

    interface Presenter {
        void withdrawalCenter(Context context, WithdrawalCenterReq req);

        void requestWithdrawal(Context context, RequestWithdrawalReq req);
    }

    interface View extends BaseView {
        void loadWithdrawalCenterSuccess(WithdrawalCenterRes res);

        void loadWithdrawalCenterError(String msg);

        void showLoading();

        void hideLoading();

        void requestWithdrawalSuccess(RequestWithdrawalRes res);

        /**
         * Errors reach the View as a message only, while RequestCallback.onFail supplies both a
         * code and a message.
         */
        void requestWithdrawalError(String errorMsg);

    }
}
