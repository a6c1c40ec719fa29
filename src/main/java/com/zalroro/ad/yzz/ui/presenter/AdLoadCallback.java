/*
 * Receives ad-loading results for a Presenter held in a final field, and hands each callback and
 * its argument to A.V.
 */
package com.zalroro.ad.yzz.ui.presenter;

import ad.sdk.core.base.AdResultCallback;

import com.baidu.protect.sdk.A;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.zalroro.ad.yzz.adapter.quick.AdMultipleItem;

import java.util.List;

public class AdLoadCallback implements AdResultCallback {

    public final Presenter presenter;

    public AdLoadCallback(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Calls made through the raw AdResultCallback interface bind to onSuccess(Object), so this
     * List overload runs only when the caller holds an AdLoadCallback.
     */
    public void onSuccess(List<AdMultipleItem> list) {
        A.V(-14629,this,list);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-14630,this,data);
    }

    @Override
    public void onFail(String msg) {
        A.V(-14635,this,msg);
    }

    public void CloseAd(NativeExpressADView adView) {
        A.V(-14636,this,adView);
    }
}
