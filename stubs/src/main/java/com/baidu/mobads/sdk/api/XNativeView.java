/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.Placeholder;

/** The SDK's media view of a native ad: render() shows the placeholder of the ad it was given. */
public class XNativeView extends FrameLayout {
    private NativeResponse item;

    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeItem(NativeResponse item) {
        this.item = item;
    }

    /** The placeholder plays no sound. */
    public void setVideoMute(boolean mute) {
    }

    /** Download frames are for app ads; the placeholder ads download nothing. */
    public void setUseDownloadFrame(boolean use) {
    }

    public void render() {
        if (item == null) return;
        removeAllViews();
        addView(Placeholder.view(getContext(), ((XAdNativeResponse) item).getPlaceId()));
        getChildAt(0).setClickable(false);
    }
}
