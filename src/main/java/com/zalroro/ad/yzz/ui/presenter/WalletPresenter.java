/*
 * Implements WalletContract.Presenter on BasePresenter typed to WalletContract.View and
 * WalletModel. Both operations hand the presenter and their arguments to A.V.
 * WithdrawalCenterCallback and RequestWithdrawalCallback each hold a WalletPresenter reference.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.model.impl.WalletModel;
import ad.sdk.core.base.mvp.BasePresenter;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.request.WithdrawalCenterReq;
import com.zalroro.ad.yzz.network.bean.response.RequestWithdrawalReq;
import com.zalroro.ad.yzz.ui.contract.WalletContract;

public class WalletPresenter extends BasePresenter<WalletContract.View, WalletModel> implements WalletContract.Presenter {

    @Override
    public void withdrawalCenter(Context context, WithdrawalCenterReq req) {
        A.V(-14644,this,context,req);
    }

    @Override
    public void requestWithdrawal(Context context, RequestWithdrawalReq req) {
        A.V(-14641,this,context,req);
    }
}
