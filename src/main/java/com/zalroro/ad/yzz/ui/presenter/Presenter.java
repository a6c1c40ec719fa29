/*
 * Implements Contract.Presenter on BasePresenter typed to Contract.View and AdPageModel, so the
 * view and model types come from the base class. Each of the four operations hands the presenter
 * and its arguments to A.V. The callback classes in this package hold a Presenter reference, which
 * gives them a route back to it.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.model.impl.AdPageModel;
import ad.sdk.core.base.mvp.BasePresenter;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.request.GetPageMsgReq;
import com.zalroro.ad.yzz.network.bean.request.LeaveAdPageReq;
import com.zalroro.ad.yzz.network.bean.request.UpRpNumbersReq;
import com.zalroro.ad.yzz.network.bean.response.AdListBean;
import com.zalroro.ad.yzz.ui.contract.Contract;

import java.util.List;

public class Presenter extends BasePresenter<Contract.View, AdPageModel> implements Contract.Presenter {


    @Override
    public void loadAdData(Context context, List<AdListBean> ids, boolean isCompleteRefresh) {
        A.V(-14649,this,context,ids,isCompleteRefresh);
    }

    @Override
    public void upRpNumbers(Context context,UpRpNumbersReq req, String type) {
        A.V(-14652,this,context,req,type);
    }

    @Override
    public void leaveAdPage(Context context, LeaveAdPageReq req) {
        A.V(-14650,this,context,req);
    }

    @Override
    public void getAdPageInfo(Context context, GetPageMsgReq req) {
        A.V(-14655,this,context,req);
    }
}
