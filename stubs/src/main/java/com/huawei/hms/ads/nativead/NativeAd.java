/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

import android.net.Uri;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/** The placeholder native ad (an image ad, no download); NativeView.setNativeAd reports its impression and clicks. */
public class NativeAd {
    public static final int IMAGE_WIDTH = 320;
    public static final int IMAGE_HEIGHT = 180;
    final String adId;
    final AdListener listener;
    private final Image image;
    private final VideoOperator videoOperator = new VideoOperator();

    NativeAd(String adId, AdListener listener) {
        this.adId = adId;
        this.listener = listener;
        this.image = new Image(Uri.parse(Placeholder.imageUrl(adId)), IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    public String getTitle() {
        return Placeholder.title(adId);
    }

    public String getDescription() {
        return Placeholder.DESCRIPTION;
    }

    public String getCallToAction() {
        return "View";
    }

    public Image getIcon() {
        return image;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public boolean isAutoDownloadApp() {
        return false;
    }

    public MediaContent getMediaContent() {
        return new MediaContent(adId, (float) IMAGE_WIDTH / IMAGE_HEIGHT);
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }
}
