/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

/** The app's layout of a native ad: setNativeAd reports the impression once on screen and a click on each part. */
public class NativeView extends FrameLayout {
    private final List<View> parts = new ArrayList<>();

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        parts.add(view);
    }

    public void setDescriptionView(View view) {
        parts.add(view);
    }

    public void setCallToActionView(View view) {
        parts.add(view);
    }

    public void setImageView(View view) {
        parts.add(view);
    }

    public void setMediaView(MediaView view) {
        parts.add(view);
    }

    public void setNativeAd(NativeAd ad) {
        if (ad.listener == null) return;
        Placeholder.whenShown(this, ad.listener::onAdImpression);
        Placeholder.onClick(parts, v -> ad.listener.onAdClicked());
    }
}
