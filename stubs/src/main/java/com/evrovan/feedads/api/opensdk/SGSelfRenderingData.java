/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the first commit does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.graphics.Bitmap;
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

    Bitmap getLogo(Context context);

    View getVideoView();

    boolean isDownLoadAd();

    SGAppDownloadStatus getSGAppDownloadStatus();

    void registerViewForInteraction(View adView, List<View> clickViews, List<View> downloadViews, AdInteractionListener listener);

    void setSGAppDownloadListener(SGAppDownloadListener listener);

    void setSGVideoAdListener(SGVideoAdListener listener);

    void preloadSGVideo(SGVideoPreloadListener listener);

    void startPlayVideo();

    void pauseVideo();

    void resumeVideo();

    void destroy();
}
