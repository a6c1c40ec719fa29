/*
 * Builds a full-screen video request with fixed 1080 x 1920 express and image sizes and
 * orientation 1, then hands the loading result to a FullScreenVideoListener holding the content,
 * context and container.
 */
package com.evveza.adreader.ad.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

public class FullScreenVideoLoader {
    public static void loadFullScreenVideo(Context context, TTAdManager adManager, ViewGroup adContainer, AdContent adContent) {
        // Download type 1 is used only when the application flag and this ad's popup flag both
        // equal 1.
        boolean isShowAdDownloadDlg = EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                adContent.getShowDlPopup() == 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId())
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(1080, 1920)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                .build();

        adManager.createAdNative(context).loadFullScreenVideoAd(adSlot, new FullScreenVideoListener(adContent, context, adContainer));
    }
}
