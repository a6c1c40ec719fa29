/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.Placeholder;

/** Shows an ad's media: the placeholder. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent content) {
        removeAllViews();
        if (content != null) addView(Placeholder.view(getContext(), content.adId));
    }
}
