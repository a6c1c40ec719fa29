/* Stand-in for the Xiaomi mimo ad SDK (com.miui.zeus.mimo.sdk): no network; hands back a placeholder ad titled "Ad <tag id>". */
package com.miui.zeus.mimo.sdk;

import java.util.Arrays;
import java.util.List;

import standin.Placeholder;

/** The placeholder self-rendered ad: a plain image ad (no download), three images for multi-image layouts. */
public class NativeAdData {
    /** Ad type of an ad that opens a page (2 would be a download). */
    public static final int AD_TYPE_PAGE = 1;
    /** Ad style of a large image. */
    public static final int AD_STYLE_LARGE_IMAGE = 212;
    private final String tagId;
    private final String imageUrl;

    NativeAdData(String tagId) {
        this.tagId = tagId;
        this.imageUrl = Placeholder.imageUrl(tagId);
    }

    public String getTitle() {
        return Placeholder.title(tagId);
    }

    public String getDesc() {
        return Placeholder.DESCRIPTION;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public List<String> getImageList() {
        return Arrays.asList(imageUrl, imageUrl, imageUrl);
    }

    public String getButtonText() {
        return "View";
    }

    public int getAdType() {
        return AD_TYPE_PAGE;
    }

    public int getAdStyle() {
        return AD_STYLE_LARGE_IMAGE;
    }
}
