/*
 * Handles the upRpNumbers request result for a Presenter, passing itself with the response, or
 * with the failure code and message, to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.RequestCallback;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.UpRpNumbersRes;

public class UpRpCallback implements RequestCallback {

    public final Presenter presenter;
    /**
     * Besides the presenter, this callback keeps a position string fixed at construction; it is
     * the only extra state among these callbacks.
     */
    public final String position;

    public UpRpCallback(Presenter presenter, String position) {
        this.presenter = presenter;
        this.position = position;
    }

    public void onSuccess(UpRpNumbersRes res) {
        A.V(-14628,this,res);
    }

    @Override
    public void onFail(String code, String msg) {
        A.V(-14625,this,code,msg);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14627,this,data);
    }
}
