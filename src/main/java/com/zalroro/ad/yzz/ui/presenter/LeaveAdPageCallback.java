/*
 * Handles the leave-ad-page request result for a Presenter; success and failure each hand the
 * callback and its arguments to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.RequestCallback;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.LeaveAdPageRes;

public class LeaveAdPageCallback implements RequestCallback {
    public final Presenter presenter;

    public LeaveAdPageCallback(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * This is not an interface override: RequestCallback dispatches to onSuccess(Object), so this
     * typed overload runs only on direct calls.
     */
    public void onSuccess(LeaveAdPageRes res) {
        A.V(-14653,this,res);
    }

    @Override
    public void onFail(String code, String msg) {
        A.V(-14654,this,code,msg);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14656,this,data);
    }
}
