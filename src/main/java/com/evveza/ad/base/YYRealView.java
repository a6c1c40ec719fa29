/*
 * Base for a FrameLayout ad container created with XML attributes; subclasses implement initView
 * for their layout and loadAd to request ads for a scene through a YYSceneAdManager.
 */
package com.evveza.ad.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.ad.base.scene.YYSceneAdManager;

public abstract class YYRealView extends FrameLayout {

    public YYRealView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 请求广告数据
     */
    public abstract void loadAd(int scene, YYSceneAdManager mAdManager);

    public abstract void initView();

}
