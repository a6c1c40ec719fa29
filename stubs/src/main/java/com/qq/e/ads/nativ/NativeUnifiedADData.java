/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.Arrays;
import java.util.List;

import standin.Placeholder;

/**
 * One self-rendered placeholder ad (an image ad, pattern 1, three images for the three-image layouts).
 * bindAdToView reports the exposure once the container is on screen and each click on the click views.
 */
public class NativeUnifiedADData {
    public static final int PATTERN_IMAGE = 1;
    public static final int PICTURE_WIDTH = 320;
    public static final int PICTURE_HEIGHT = 180;
    private final String posId;
    private final String imageUrl;
    private NativeADEventListener listener;
    private boolean destroyed;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
        this.imageUrl = Placeholder.imageUrl(posId);
    }

    public String getTitle() {
        return Placeholder.title(posId);
    }

    public String getDesc() {
        return Placeholder.DESCRIPTION;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public String getImgUrl() {
        return imageUrl;
    }

    public List<String> getImgList() {
        return Arrays.asList(imageUrl, imageUrl, imageUrl);
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    public int getPictureWidth() {
        return PICTURE_WIDTH;
    }

    public int getPictureHeight() {
        return PICTURE_HEIGHT;
    }

    /** No bidding price comes with the request, so there is no level to report. */
    public String getECPMLevel() {
        return "";
    }

    public boolean isAppAd() {
        return false;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return null;
    }

    /** Asked before app downloads only; the placeholder ads download nothing. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /** Image ads have no video to cache. */
    public void preloadVideo(VideoPreloadListener listener) {
        Placeholder.post(() -> listener.onVideoCacheFailed(-1, "not a video ad"));
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        Placeholder.whenShown(container, () -> {
            if (listener != null && !destroyed) listener.onADExposed();
        });
        Placeholder.onClick(clickViews, v -> {
            if (listener != null && !destroyed) listener.onADClicked();
        });
    }

    /** Shows the placeholder in the media view and reports its click (an image ad: no playback events). */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
        View view = Placeholder.view(mediaView.getContext(), posId);
        view.setOnClickListener(v -> mediaListener.onVideoClicked());
        mediaView.removeAllViews();
        mediaView.addView(view);
        Placeholder.post(mediaListener::onVideoInit);
    }

    public void resume() {
        // an image ad has no video to resume
    }

    public void stopVideo() {
        // an image ad has no video to stop
    }

    public void destroy() {
        destroyed = true;
    }
}
