/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

import android.view.View;

import java.util.List;

public interface SGSelfRenderingData {
    interface AdInteractionListener {
        void onAdClick();

        void onAdExposure();

        void onAdShow();

        void onAdClickDownLoad();

        void onAdClose();

        void onAdError(SGAdError error);
    }

    int getTemplateId();

    String getTitle();

    String getClient();

    String getHeadImg();

    String[] getImgList();

    View getVideoView();

    boolean isDownLoadAd();

    SGAppDownloadStatus getSGAppDownloadStatus();

    void registerViewForInteraction(View adView, List<View> clickViews, List<View> downloadViews, AdInteractionListener listener);
}
