/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/** A self-rendered placeholder ad (an image ad, material type 2), shown and clicked through registerViewForInteraction. */
public class KsNativeAd {
    public static final int MATERIAL_TYPE_IMAGE = 2;
    private final String posId;
    private final KsImage image;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    KsNativeAd(String posId) {
        this.posId = posId;
        this.image = new KsImage(Placeholder.imageUrl(posId), 320, 180);
    }

    public String getAppName() {
        return Placeholder.title(posId);
    }

    public String getAdDescription() {
        return Placeholder.DESCRIPTION;
    }

    public String getActionDescription() {
        return "View";
    }

    public String getAppIconUrl() {
        return image.getImageUrl();
    }

    /**
     * These four return fixed empty strings here, where the Kuaishou SDK gives the ad's own app
     * details.
     */
    public String getCorporationName() {
        return "";
    }

    public String getPermissionInfoUrl() {
        return "";
    }

    public String getAppPrivacyUrl() {
        return "";
    }

    public String getAppVersion() {
        return "";
    }

    public int getMaterialType() {
        return MATERIAL_TYPE_IMAGE;
    }

    public KsImage getVideoCoverImage() {
        return image;
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(image);
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return Placeholder.view(context, posId);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        Placeholder.whenShown(container, () -> listener.onAdShow(this));
        Placeholder.onClick(clickViews, v -> listener.onAdClicked(v, this));
    }
}
