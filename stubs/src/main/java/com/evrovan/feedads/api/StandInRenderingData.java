/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api;

import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadStatus;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;

import java.util.List;

import standin.Placeholder;

/** The placeholder self-rendered ad: no download, no video; the registered view reports exposure, show and clicks. */
class StandInRenderingData implements SGSelfRenderingData {
    private final AdClient client;
    private final String imageUrl;

    StandInRenderingData(AdClient client) {
        this.client = client;
        this.imageUrl = Placeholder.imageUrl(client.mid);
    }

    @Override
    public int getTemplateId() {
        return client.templateId();
    }

    @Override
    public String getTitle() {
        return Placeholder.title(client.mid);
    }

    @Override
    public String getClient() {
        return Placeholder.DESCRIPTION;
    }

    @Override
    public String getHeadImg() {
        return imageUrl;
    }

    @Override
    public String[] getImgList() {
        return new String[]{imageUrl, imageUrl, imageUrl};
    }

    @Override
    public View getVideoView() {
        return Placeholder.view(client.context, client.mid);
    }

    @Override
    public boolean isDownLoadAd() {
        return false;
    }

    @Override
    public SGAppDownloadStatus getSGAppDownloadStatus() {
        return SGAppDownloadStatus.ISNOTDOWNLOADAD;
    }

    @Override
    public void registerViewForInteraction(View adView, List<View> clickViews, List<View> downloadViews, AdInteractionListener listener) {
        Placeholder.whenShown(adView, () -> {
            listener.onAdExposure();
            listener.onAdShow();
        });
        Placeholder.onClick(clickViews, v -> listener.onAdClick());
        Placeholder.onClick(downloadViews, v -> listener.onAdClickDownLoad());
    }
}
