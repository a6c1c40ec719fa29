/*
 * Handles the withdrawal request result for a WalletPresenter, passing itself with the response,
 * or with the failure code and message, to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.RequestCallback;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.request.RequestWithdrawalRes;

public class RequestWithdrawalCallback implements RequestCallback {
    /**
     * Final and set only in the constructor, so the callback stays bound to a single
     * WalletPresenter.
     */
    public final WalletPresenter presenter;

    public RequestWithdrawalCallback(WalletPresenter presenter) {
        this.presenter = presenter;
    }

    public void onSuccess(RequestWithdrawalRes res) {
        A.V(-14647,this,res);
    }

    @Override
    public void onFail(String code, String msg) {
        A.V(-14648,this,code,msg);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14642,this,data);
    }
}
