/*
 * Handles the withdrawal-center lookup result for a WalletPresenter; onFail and both onSuccess
 * overloads pass the callback and their arguments to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.RequestCallback;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.WithdrawalCenterRes;

public class WithdrawalCenterCallback implements RequestCallback {
    public final WalletPresenter presenter;

    public WithdrawalCenterCallback(WalletPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only onSuccess(Object) overrides RequestCallback, so calls through the interface land there
     * rather than on this typed overload.
     */
    public void onSuccess(WithdrawalCenterRes res) {
        A.V(-14646,this,res);
    }

    @Override
    public void onFail(String code, String msg) {
        A.V(-14651,this,code,msg);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14645,this,data);
    }
}
