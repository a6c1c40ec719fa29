/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.Placeholder;

/** The SDK's portrait video view: shows the placeholder (an image; play() has no video to start). */
public class FeedPortraitVideoView extends FrameLayout {
    private boolean canClickVideo;

    public FeedPortraitVideoView(Context context) {
        super(context);
    }

    public FeedPortraitVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The progress bar belongs to a playing video; the placeholder has none. */
    public void setShowProgress(boolean show) {
    }

    public void setProgressBackgroundColor(int color) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setProgressHeightInDp(int dp) {
    }

    public void setAdData(XAdNativeResponse ad) {
        removeAllViews();
        addView(Placeholder.view(getContext(), ad.getPlaceId()));
        getChildAt(0).setClickable(canClickVideo);
    }

    public void setCanClickVideo(boolean canClick) {
        canClickVideo = canClick;
        if (getChildCount() > 0) getChildAt(0).setClickable(canClick);
    }

    /** Download frames are for app ads; the placeholder ads download nothing. */
    public void setUseDownloadFrame(boolean use) {
    }

    public void setVideoMute(boolean mute) {
    }

    public void play() {
    }
}
