/*
 * Loads one Kuaishou self-rendered native ad and builds an AdSlot3 from its texts, icon and either
 * a video view or an image URL. The ad's app name, description and icon are copied into the shared
 * AdContent before AdManager is asked for views. The views it returns are then registered for
 * clicks through bindNativeViews. The slot's AdViewHandler routes attachAll through the same
 * binding, and load failures go to AdManager.onShowError.
 */
package com.evveza.adreader.ad.kuaishou;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.evveza.ad.model.AdAppInfo;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KuaishouNativeAds {

    /**
     * Registers views for clicks; the first view is the container, so it must be a ViewGroup or
     * the cast fails.
     */
    private static void bindNativeViews(AdContent content, KsNativeAd nativeAd, View[] views) {
        if (views != null && views.length > 0) {
            List<View> viewList = new ArrayList<>();
            // Depth users can click any returned view; other users can click only the last one, so
            // for views of length 3 only views[2] is registered.
            if (content.isDepthUser()) {
                viewList.addAll(Arrays.asList(views));
            } else {
                viewList.add(views[views.length - 1]);
            }
            nativeAd.registerViewForInteraction((ViewGroup) views[0], viewList, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ad) {
                    AdManager.getInstance().notifyLoaded(content);
                }

                @Override
                public void onAdShow(KsNativeAd ad) {
                    AdManager.getInstance().notifyRendered(content, null, null);
                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {
                    // Returning false leaves the download confirmation dialog to the SDK.
                    return false;
                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }
            });
        }
    }

    //加载信息流
    public static void loadNativeAd(Context context, ViewGroup container, AdContent content) {
        //加载信息流广告
        try {
            // A non-numeric placement id throws NumberFormatException, which the outer catch
            // prints.
            KsScene scene = new KsScene.Builder(Long.parseLong(content.getPlaceId())).adNum(1).build();
            KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdManager.getInstance().onShowError(content, code, msg);
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                    if (adList == null || adList.isEmpty()) {
                        // An empty result is reported with code 0 and the formatted message
                        // "onNativeAdLoad 0".
                        AdManager.getInstance().onShowError(content, 0, AppUtils.format("onNativeAdLoad %d", 0));
                        return;
                    }
                    try {
                        final KsNativeAd ad = adList.get(0);
                        // Views stays null when the material type is neither 1 nor 2 or the image
                        // list is empty, and bindNativeViews then registers nothing.
                        View[] views = null;

                        AdViewHandler adViewHandler = new AdViewHandler() {
                            @Override
                            public void attachAll(View[] views) {
                                bindNativeViews(content, ad, views);
                            }

                            @Override
                            public void attach(View view) {
                                
                            }

                            @Override
                            public void detach(View view) {
                                
                            }

                            @Override
                            public void setListener(ViewsProvider viewsListener) {

                            }

                            @Override
                            public void release() {

                            }

                            @Override
                            public void resume() {

                            }
                        };
                        // Each loaded ad is marked as a download ad, and its app name serves as
                        // both title and app name.
                        content.isDownLoadAd = true;
                        content.adTitle = ad.getAppName();
                        content.adDesc = ad.getAdDescription();
                        content.adAppName = ad.getAppName();
                        content.adMaterialUrl = ad.getAppIconUrl();
                        // Material type 1 builds a video slot and sets adType 2; material type 2
                        // builds an image slot and sets adType 1.
                        if (ad.getMaterialType() == 1) {
                            content.adType = 2;
                            // The video view is built muted, with data-flow auto-start turned off.
                            final View videoView = ad.getVideoView(context, new KsAdVideoPlayConfig.Builder()
                                    .videoSoundEnable(false)
                                    .dataFlowAutoStart(false)
                                    .build());
                            KsImage cover = ad.getVideoCoverImage();
                            // A portrait cover sets size type 2; for example a 720x1280 cover
                            // gives 2, and a missing or landscape cover keeps the current size
                            // type.
                            if (cover != null && cover.getHeight() > cover.getWidth()) {
                                content.setSizeType(2);
                            }
                            AdSlot3 adSlot = new AdSlot3(ad.getAppName(), ad.getAdDescription(), ad.getActionDescription(), ad.getAppIconUrl(), videoView, adViewHandler);
                            adSlot.setAdContent(content);
                            // The loader holds the app info built from cp, app name, developer,
                            // permission and privacy URLs and version.
                            adSlot.setLoader(new AdAppInfo(content.getCp(), ad.getAppName(), ad.getCorporationName(), ad.getPermissionInfoUrl(), ad.getAppPrivacyUrl(), ad.getAppVersion()));
                            views = AdManager.getInstance().requestViews(content, container, adSlot);
                        } else if (ad.getMaterialType() == 2) {
                            content.adType = 1;
                            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                                KsImage image = ad.getImageList().get(0);
                                // A null or invalid first image returns at once, with no slot, no
                                // binding and no error sent to AdManager.
                                if (image == null || !image.isValid()) {
                                    return;
                                }
                                AdSlot3 adSlot = new AdSlot3(ad.getAppName(), ad.getAdDescription(), ad.getActionDescription(), ad.getAppIconUrl(), image.getImageUrl(), adViewHandler);
                                adSlot.setAdContent(content);
                                adSlot.setLoader(new AdAppInfo(content.getCp(), ad.getAppName(), ad.getCorporationName(), ad.getPermissionInfoUrl(), ad.getAppPrivacyUrl(), ad.getAppVersion()));
                                views = AdManager.getInstance().requestViews(content, container, adSlot);
                            }
                        }
                        // Binds whatever views came back; when views is null nothing is
                        // registered.
                        bindNativeViews(content, ad, views);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
