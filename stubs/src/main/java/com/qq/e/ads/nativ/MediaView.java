/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a video ad plays; bindMediaView puts the placeholder in it. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
