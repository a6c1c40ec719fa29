/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/** The placeholder self-rendered ad (an image ad that opens a page); registerView reports its show and clicks. */
public class NativeResponse {
    public static final int MATERIAL_MODE_IMAGE = 2;
    public static final int AD_TYPE_WEBSITE = 1;
    public static final int APP_STATUS_NOT_INSTALLED = 0;
    private final String posId;
    private final NativeAdListener listener;
    private final String imageUrl;

    public NativeResponse(String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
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

    public List<String> getImgUrl() {
        return Collections.singletonList(imageUrl);
    }

    public int getMaterialMode() {
        return MATERIAL_MODE_IMAGE;
    }

    public int getAdType() {
        return AD_TYPE_WEBSITE;
    }

    public int getAPPStatus() {
        return APP_STATUS_NOT_INSTALLED;
    }

    /** The network's "Ad" mark: a small placeholder bitmap. */
    public Bitmap getAdLogo() {
        return Placeholder.bitmap(96, 48, posId);
    }

    public String getAdMarkUrl() {
        return imageUrl;
    }

    public void registerView(VivoNativeAdContainer container, View logoView, View clickView) {
        Placeholder.whenShown(container, () -> listener.onAdShow(this));
        if (clickView != null) clickView.setOnClickListener(v -> listener.onClick(this));
    }

    public void registerView(VivoNativeAdContainer container, View logoView, View clickView, NativeVideoView videoView) {
        registerView(container, logoView, clickView);
    }
}
