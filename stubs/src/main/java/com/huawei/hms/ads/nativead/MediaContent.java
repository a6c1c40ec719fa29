/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads.nativead;

/** The ad's main image, as the media view shows it. */
public class MediaContent {
    final String adId;
    private final float aspectRatio;

    MediaContent(String adId, float aspectRatio) {
        this.adId = adId;
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
