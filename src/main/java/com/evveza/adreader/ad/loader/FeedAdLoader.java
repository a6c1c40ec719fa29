/*
 * Loads one native feed ad, copies its text, image and app details into the AdContent, and builds
 * an AdSlot3 from them for AdManager.requestViews to turn into views. loadFeedAd checks the
 * measured size, requests an ad with that image size and passes the first result to showFeedAd.
 * showFeedAd chooses a video or image slot by the ad's image mode and attaches compliance data
 * when present. It then registers the returned views for clicks and impressions through
 * bindFeedClickables, which the slot's handler also calls from attachAll.
 */
package com.evveza.adreader.ad.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evveza.ad.model.AdAppInfo;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.ViewsProvider;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedAdLoader {
    /**
     * For a depth user, the first view is the only click target and every view is a creative
     * target; for other users, the last view is both. views[0] is always used as the container and
     * must be a ViewGroup. A null or empty array registers nothing.
     */
    private static void bindFeedClickables(AdContent adContent, TTFeedAd ad, View[] views) {
        if (views == null || views.length <= 0) return;
        List<View> clickViewList = new ArrayList<>();
        if (adContent.isDepthUser()) {
            clickViewList.add(views[0]);
        } else {
            clickViewList.add(views[views.length - 1]);
        }
        List<View> creativeViewList = new ArrayList<>();
        if (adContent.isDepthUser()) {
            creativeViewList.addAll(Arrays.asList(views));
        } else {
            creativeViewList.add(views[views.length - 1]);
        }

        // Clicks on either list go to notifyLoaded, and the impression goes to notifyRendered with
        // neither a container nor a view.
        ad.registerViewForInteraction((ViewGroup) (views[0]), clickViewList, creativeViewList, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                AdManager.getInstance().notifyRendered(adContent, null, null);
            }
        });
    }

    /**
     * Chooses the label text by interaction type: 4 gives a download label, 5 a call-now label, 2
     * and 3 a view-details label, and any other type null.
     */
    private static String getInteractionLabel(TTFeedAd ttFeedAd) {
        String label;
        switch (ttFeedAd.getInteractionType()) {
            case 4:
                label = "点击下载";
                break;
            case 5:
                label = "立即拨打";
                break;
            case 2:
            case 3:
                label = "查看详情";
                break;
            default:
                label = null;
                break;
        }
        return label;
    }

    /**
     * Returns null when the icon is missing or not valid.
     */
    private static String getIconUrl(TTFeedAd ttFeedAd) {
        if (ttFeedAd.getIcon() == null) {
            return null;
        }
        TTImage icon = ttFeedAd.getIcon();
        if (icon != null && icon.isValid()) {
            return icon.getImageUrl();
        }
        return null;
    }

    /**
     * Unlike getFirstImageUrl, this adds every image's URL without the isValid check and does not
     * test the list for null; showFeedAd calls it only after confirming a non-empty list when
     * requestAllImageList is set.
     */
    private static List<String> getImageUrls(TTFeedAd ttFeedAd) {
        List<TTImage> imageList = ttFeedAd.getImageList();
        List<String> imgUrlList = new ArrayList<>();
        for (TTImage tTimage : imageList) {
            imgUrlList.add(tTimage.getImageUrl());
        }
        return imgUrlList;
    }

    /**
     * Returns the URL of the first image when it exists and is valid, and null otherwise.
     */
    private static String getFirstImageUrl(TTFeedAd ttFeedAd) {
        if (ttFeedAd.getImageList() == null || ttFeedAd.getImageList().isEmpty()) {
            return null;
        }
        TTImage image = ttFeedAd.getImageList().get(0);
        if (image != null && image.isValid()) {
            return image.getImageUrl();
        }
        return null;
    }

    private static void showFeedAd(Context context, TTFeedAd ttFeedAd, ViewGroup adContainer, AdContent adContent,
                                   boolean requestAllImageList) {
        // Multi-image mode needs at least one image; without one, the error is code 0 with the
        // message "onFeedAdLoad 0".
        if (requestAllImageList && (ttFeedAd.getImageList() == null || ttFeedAd.getImageList().size() <= 0)) {
            AdManager.getInstance().onShowError(adContent, 0,
                    AppUtils.format("onFeedAdLoad %d", 0));
            return;
        }

        // Image modes 15 and 16 both mark the content as size type 2, although only mode 15 takes
        // the video branch below.
        if (ttFeedAd.getImageMode() == 16 || ttFeedAd.getImageMode() == 15) {
            adContent.setSizeType(2);
        }

        adContent.isDownLoadAd = ttFeedAd.getInteractionType() == 4;
        adContent.adTitle = ttFeedAd.getTitle();
        adContent.adDesc = ttFeedAd.getDescription();
        // The app name is the title for download ads (interaction type 4) and empty otherwise.
        adContent.adAppName = adContent.isDownLoadAd ? ttFeedAd.getTitle() : "";
        adContent.adMaterialUrl = getFirstImageUrl(ttFeedAd);
        // image modes 5 and 15 are video ads
        adContent.adType = ttFeedAd.getImageMode() == 5 || ttFeedAd.getImageMode() == 15 ? 2 : 1;

        AdSlot3 slot;
        // Only attachAll does any work: it registers whatever views AdManager passes to it for
        // clicks and impressions, and every other callback is empty.
        AdViewHandler handler = new AdViewHandler() {
            @Override
            public void setListener(ViewsProvider provider) {
            }

            @Override
            public void attach(View view) {
            }

            @Override
            public void resume() {
            }

            @Override
            public void attachAll(View[] views) {
                bindFeedClickables(adContent, ttFeedAd, views);
            }

            @Override
            public void detach(View view) {
            }

            @Override
            public void release() {
            }
        };
        if (ttFeedAd.getImageMode() == 5 || ttFeedAd.getImageMode() == 15) {
            adContent.adType = 2;

            // The SDK supplies the video view itself, so this slot carries a View instead of an
            // image URL.
            View videoView = ttFeedAd.getAdView();
            //设置广告状态监听
            ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {
                }
            });
            slot = new AdSlot3(ttFeedAd.getTitle(), ttFeedAd.getDescription(), getInteractionLabel(ttFeedAd),
                    getIconUrl(ttFeedAd), videoView, handler);

        } else {
            adContent.adType = 1;
            // A single-image slot uses only the first image; with requestAllImageList, the slot
            // also gets the full URL list.
            if (!requestAllImageList) {
                slot = new AdSlot3(ttFeedAd.getTitle(), ttFeedAd.getDescription(), getInteractionLabel(ttFeedAd),
                        getIconUrl(ttFeedAd),
                        getFirstImageUrl(ttFeedAd), handler);
            } else {
                slot = new AdSlot3(ttFeedAd.getTitle(), ttFeedAd.getDescription(), getInteractionLabel(ttFeedAd),
                        getIconUrl(ttFeedAd),
                        getFirstImageUrl(ttFeedAd),
                        getImageUrls(ttFeedAd), handler);
            }
        }
        // Compliance data, when the SDK provides it, becomes an AdAppInfo paired with the
        // content's cp value.
        ComplianceInfo complianceInfo = ttFeedAd.getComplianceInfo();
        if (complianceInfo != null) {
            slot.setLoader(new AdAppInfo(
                    adContent.getCp(),
                    complianceInfo.getAppName(),
                    complianceInfo.getDeveloperName(),
                    complianceInfo.getPermissionsMap(),
                    complianceInfo.getPrivacyUrl(),
                    complianceInfo.getAppVersion()
            ));
        }
        // The content is set on the slot before requestViews, which receives the real container
        // here.
        slot.setAdContent(adContent);
        View[] results = AdManager.getInstance().requestViews(adContent, adContainer, slot);
        // The returned views are registered at once, while attachAll registers any views that
        // AdManager hands over through the handler.
        bindFeedClickables(adContent, ttFeedAd, results);
    }

    public static void loadFeedAd(Context context, TTAdManager adManager, ViewGroup adContainer,
                                   AdContent adContent, boolean requestAllImageList) {
        // A missing or non-positive measured size stops the request with a size error before the
        // SDK is asked for an ad.
        final com.evveza.adreader.ad.cache.AdSlot.ViewSize ok = AdManager.getInstance().measureSize(adContent, adContainer);
        if (ok == null || ok.width <= 0 || ok.height <= 0) {
            AdManager.getInstance().onShowError(adContent, -1, "广告尺寸异常");
            return;
        }
        boolean isShowAdDownloadDlg = EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                adContent.getShowDlPopup() == 1;
        // The measured width and height become the accepted image size, and the download type
        // follows the same two flags as in the other loaders.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adContent.getPlaceId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ok.width, ok.height)
                .setAdCount(1)
                .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                .build();

        adManager.createAdNative(context).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                AdManager.getInstance().onShowError(adContent, code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list == null || list.isEmpty()) {
                    AdManager.getInstance().onShowError(adContent, 0,
                            AppUtils.format("onFeedAdLoad %d", 0));
                    return;
                }
                // Only the first feed ad in the list is shown.
                showFeedAd(context, list.get(0), adContainer, adContent, requestAllImageList);
            }
        });
    }
}
