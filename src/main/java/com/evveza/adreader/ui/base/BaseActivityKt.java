package com.evveza.adreader.ui.base;

import android.os.Bundle;

import com.evveza.adreader.activity.base.BaseActivity;

/**
 * Base of the screens that bring their whole layout: the content view is getLayoutId(), then
 * initView() finds the views and loads the data.
 */
public abstract class BaseActivityKt extends BaseActivity {

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    /**
     * The server can switch a feature off (its behaviour config); a screen whose feature is off
     * closes.
     */
    protected void setForbidBehavior(boolean forbid) {
        if (forbid) {
            showToast("该功能暂不可用");
            finish();
        }
    }
}
