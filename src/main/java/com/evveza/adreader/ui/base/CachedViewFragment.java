/*
 * Subclasses supply getLayoutId. The view from BaseFragment's onCreateView is discarded in favour
 * of the cached rootView, so the same view hierarchy is reused each time the view is recreated.
 */
package com.evveza.adreader.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 框架抽象Fragment：根布局只在第一次onCreateView时inflate并缓存，
 * 之后再次创建视图时将缓存的根布局从原父容器移除后复用
 */
public abstract class CachedViewFragment extends BaseFragment {

    public String title;
    /** 用于缓存根布局 */
    protected View rootView;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            // A view may have only one parent, so the cached root is detached from its old
            // container before the fragment manager adds it again. Adding an attached view throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(getLayoutId(), null);
        }

        return rootView;
    }
    
    protected abstract int getLayoutId();
}
