/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.Placeholder;

/** The SDK's template view of a feed ad: shows the placeholder of the ad it is given. */
public class FeedNativeView extends FrameLayout {
    public FeedNativeView(Context context) {
        super(context);
    }

    public FeedNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdData(XAdNativeResponse ad) {
        removeAllViews();
        addView(Placeholder.view(getContext(), ad.getPlaceId()));
        getChildAt(0).setClickable(false);
    }
}
