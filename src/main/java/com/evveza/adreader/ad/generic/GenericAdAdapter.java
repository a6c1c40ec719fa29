/*
 * Adapter for the generic ad provider that forwards init and overlay display unchanged to
 * BaseAdProvider, so every other slot type uses the base class behaviour.
 */
package com.evveza.adreader.ad.generic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.ad.base.BaseAdProvider;
import com.evveza.adreader.bean.ad.AdContent;

public class GenericAdAdapter extends BaseAdProvider {
    @Override
    public void init(Context context, Activity activity, String appId) {
        super.init(context, activity, appId);
    }

    @Override
    public void showOverlay(Activity activity, AdContent config, ViewGroup rootView, View disableBtn, boolean isHorizontal, int adRenderType) {
        super.showOverlay(activity, config, rootView, disableBtn, isHorizontal, adRenderType);
    }
}
