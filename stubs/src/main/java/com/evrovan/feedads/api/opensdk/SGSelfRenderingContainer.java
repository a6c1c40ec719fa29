/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container a self-rendered ad is registered with. */
public class SGSelfRenderingContainer extends FrameLayout {
    public SGSelfRenderingContainer(Context context) {
        super(context);
    }

    public SGSelfRenderingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
