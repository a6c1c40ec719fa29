/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/** A self-rendered ad as the app reads it; XAdNativeResponse is the placeholder behind it. */
public interface NativeResponse {
    enum MaterialType {
        NORMAL, VIDEO
    }

    interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    String getTitle();

    String getDesc();

    String getBrandName();

    String getActButtonString();

    String getIconUrl();

    String getImageUrl();

    List<String> getMultiPicUrls();

    int getMainPicWidth();

    int getMainPicHeight();

    MaterialType getMaterialType();

    boolean isNeedDownloadApp();

    void handleClick(View view, boolean confirmDownload);

    void recordImpression(View view);

    void registerViewForInteraction(View view, AdInteractionListener listener);
}
