/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import standin.Placeholder;

/**
 * The placeholder self-rendered ad (an image ad with three pictures, no download). Its exposure is reported
 * once: when the registered view is on screen or on recordImpression; handleClick reports a click.
 */
public class XAdNativeResponse implements NativeResponse {
    public static final int PICTURE_WIDTH = 320;
    public static final int PICTURE_HEIGHT = 180;
    private final String placeId;
    private final String imageUrl;
    private AdInteractionListener listener;
    private boolean exposed;

    XAdNativeResponse(String placeId) {
        this.placeId = placeId;
        this.imageUrl = Placeholder.imageUrl(placeId);
    }

    String getPlaceId() {
        return placeId;
    }

    @Override
    public String getTitle() {
        return Placeholder.title(placeId);
    }

    @Override
    public String getDesc() {
        return Placeholder.DESCRIPTION;
    }

    @Override
    public String getBrandName() {
        return Placeholder.title(placeId);
    }

    @Override
    public String getActButtonString() {
        return "View";
    }

    @Override
    public String getIconUrl() {
        return imageUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<String> getMultiPicUrls() {
        return Arrays.asList(imageUrl, imageUrl, imageUrl);
    }

    @Override
    public int getMainPicWidth() {
        return PICTURE_WIDTH;
    }

    @Override
    public int getMainPicHeight() {
        return PICTURE_HEIGHT;
    }

    @Override
    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    @Override
    public boolean isNeedDownloadApp() {
        return false;
    }

    public String getMarketingICONUrl() {
        return imageUrl;
    }

    public String getMarketingDesc() {
        return Placeholder.DESCRIPTION;
    }

    @Override
    public void handleClick(View view, boolean confirmDownload) {
        if (listener != null) listener.onAdClick();
    }

    @Override
    public void recordImpression(View view) {
        exposed();
    }

    @Override
    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
        Placeholder.whenShown(view, this::exposed);
    }

    private void exposed() {
        if (exposed) return;
        exposed = true;
        if (listener != null) listener.onADExposed();
    }
}
