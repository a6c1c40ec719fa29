/*
 * Base for activities that act as their own BaseView: a subclass supplies its view object, layout
 * id and view setup through the abstract methods. The lifecycle, proxy, loading-dialog and toast
 * methods each pass this activity and their argument to A.V or A.L with a fixed integer, and the
 * proxy getter casts the result to ActivityProxy.
 */
package com.zalroro.ad.yzz.base;

import ad.sdk.internal.core.mvp.BaseView;
import ad.sdk.internal.core.mvp.proxy.ActivityProxy;
import ad.sdk.internal.core.widget.LoadingDialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.protect.sdk.A;

import java.util.HashMap;
import java.util.Map;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public abstract class BaseActivity<V extends BaseView> extends AppCompatActivity implements BaseView {
    public ActivityProxy mProxyActivity;
    public V mView;
    public LoadingDialog loadingDialog;
    /**
     * Each instance gets its own empty HashMap, so map is non-null from construction, while
     * mProxyActivity, mView and loadingDialog start null.
     */
    public Map<String, String> map = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        A.V(-15162, this, savedInstanceState);
    }

    public abstract V createView();

    public abstract int getLayoutId();

    public abstract void initView();

    public final ActivityProxy getProxyActivity() {
        return (ActivityProxy) A.L(-15166, this, null);
    }

    public void onInit(Bundle savedInstanceState) {
        A.V(-15165, this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        A.V(-15161, this, null);
    }

    public void showLoading() {
        A.V(-15164, this, null);
    }

    public void hideLoading() {
        A.V(-15167, this, null);
    }

    public final void showToast(String msg) {
        A.V(-15168, this, msg);
    }
}
