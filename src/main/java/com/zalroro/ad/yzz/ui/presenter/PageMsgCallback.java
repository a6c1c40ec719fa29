/*
 * Handles the page-information request result for a Presenter, passing itself with the failure
 * code and message, or with the success payload, to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.RequestCallback;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.GetPageMsgRes;

public class PageMsgCallback implements RequestCallback {
    public final Presenter presenter;

    public PageMsgCallback(Presenter presenter) {
        this.presenter = presenter;
    }

    public void onSuccess(GetPageMsgRes res) {
        A.V(-14631,this,res);
    }

    @Override
    public void onFail(String code, String msg) {
        // Failures carry both a code and a message, matching the two parameters of
        // View.loadPageMsgError.
        A.V(-14632,this,code,msg);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14626,this,data);
    }
}
