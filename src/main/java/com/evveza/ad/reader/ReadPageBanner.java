/*
 * A view for the reading-page banner that extends YYRealView and supplies its own initView and
 * loadAd overrides.
 */
package com.evveza.ad.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.ad.base.YYRealView;
import com.evveza.ad.base.scene.YYSceneAdManager;

public class ReadPageBanner extends YYRealView {

    /**
     * This two-argument form is the one Android calls when the view is inflated from XML.
     */
    public ReadPageBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {

    }

    @Override
    public void loadAd(int siteId, YYSceneAdManager sceneAdManager) {

    }
}
