/*
 * Requests one native ad for an AdContent's placement ID and, when it arrives, copies its text and
 * image data into that AdContent and builds an AdSlot3 from it. It then asks AdManager for views
 * and binds them to the ad through the returned NativeView. The block flag chooses the layout.
 * Block placements accept only image ads. Mixed placements accept either a video, shown in a
 * MediaView, or an image, and in both cases the portrait or landscape size type is set from the
 * media shape. Click, close, failure and impression events from the loader are forwarded to
 * AdManager with the same AdContent.
 */
package com.evveza.adreader.ad.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaContent;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;

import java.util.List;

public class NativeAdHelper {
    
    /**
     * Returns the image's URI as text, or an empty string when the image or its URI is null.
     */
    private static String getImageUrl(Image image) {
        if (image == null) {
            return "";
        }
        Uri url = image.getUri();
        if (url == null) {
            return "";
        }
        return url.toString();
    }
    
    /**
     * Returns the width and height of the first image as a two-element array, or {0, 0} for a null
     * or empty list or a null first image.
     */
    private static int[] getImageSize(List<Image> images) {
        if (images == null || images.size() <= 0) {
            return new int[]{0, 0};
        }
        Image image = images.get(0);
        if (image == null) {
            return new int[]{0, 0};
        }
        return new int[]{image.getWidth(), image.getHeight()};
    }
    
    /**
     * Same null handling as getImageUrl, applied to the first image in the list; later images are
     * ignored.
     */
    private static String getFirstImageUrl(List<Image> images) {
        if (images == null || images.size() <= 0) {
            return "";
        }
        Image image = images.get(0);
        if (image == null) {
            return "";
        }
        Uri url = image.getUri();
        if (url == null) {
            return "";
        }
        return url.toString();
    }
    
    public static void loadNativeAd(
            Context context, ViewGroup container, AdContent content, boolean block) {
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, content.getPlaceId());
        
        // Video ads start muted, and the operate request flag is set to true.
        VideoConfiguration videoConfiguration = new VideoConfiguration.Builder().setCustomizeOperateRequested(true).setStartMuted(true).build();
        
        // Turns off the custom dislike request and asks for multiple images. The video settings
        // above are attached here.
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder().setRequestCustomDislikeThisAd(false)
                .setVideoConfiguration(videoConfiguration).setRequestMultiImages(true).build();
        
        builder.setNativeAdLoadedListener(nativeAd -> {
            VideoOperator videoOperator = nativeAd.getVideoOperator();
            String adTitle = nativeAd.getTitle();
            String adDesc = nativeAd.getDescription();
            String callToAction = nativeAd.getCallToAction();
            
            // An empty call-to-action or the literal "OPEN" is replaced by the app's own open
            // label.
            if (TextUtils.isEmpty(callToAction) || callToAction.equals("OPEN")) {
                callToAction = context.getResources().getString(R.string.ad_text_open);
            }
            
            String iconUrl = getImageUrl(nativeAd.getIcon());
            
            String imageUrl = getFirstImageUrl(nativeAd.getImages());
            // These fields are written into the shared AdContent before any branch runs, so
            // AdManager sees them even on the block path that rejects video. The app name is
            // filled only for auto-download ads and then equals the title.
            content.isDownLoadAd = nativeAd.isAutoDownloadApp();
            content.adTitle = adTitle;
            content.adDesc = adDesc;
            content.adAppName = nativeAd.isAutoDownloadApp() ? adTitle : "";
            content.adMaterialUrl = imageUrl;
            
            if (block) {
                // Block placements do not render video. A video ad is reported through onShowError
                // with code 0 and nothing is bound.
                if (content.hasVideo()) {
                    AdManager.getInstance().onShowError(content, 0, "");
                    return;
                }
                
                content.adType = 1;
                AdSlot3 adSlot = new AdSlot3(adTitle, adDesc, callToAction, iconUrl, imageUrl);
                adSlot.setAdContent(content);
                // The returned array is read by position: index 0 is cast to NativeView, indexes 1
                // to 3 are bound as title, description and call-to-action, and index 4 as the
                // image view.
                View[] views = AdManager.getInstance().requestViews(content, container, adSlot);
                
                NativeView nativeView = (NativeView) views[0];
                nativeView.setTitleView(views[1]);
                nativeView.setDescriptionView(views[2]);
                nativeView.setCallToActionView(views[3]);
                nativeView.setImageView(views[4]);
                nativeView.setNativeAd(nativeAd);
                
            } else {
                String title;
                String desc;
                // With a description, the pair is swapped twice and the slot gets (adTitle,
                // adDesc), as in the block path. With no description, the slot gets ("", adTitle):
                // title "X" and description "" give AdSlot3("", "X", ...).
                if (TextUtils.isEmpty(adDesc)) {
                    desc = "";
                    title = adTitle;
                } else {
                    desc = adTitle;
                    title = adDesc;
                }
                
                if (content.hasVideo()) {
                    content.adType = 2;
                    MediaContent mediaContent = nativeAd.getMediaContent();
                    // A null MediaContent falls back to a ratio of 1.6, which takes the landscape
                    // branch below.
                    float aspectRatio = mediaContent != null ? mediaContent.getAspectRatio() : 1.6f;
                    
                    MediaView mediaView = new MediaView(context);
                    // Only ratios strictly between 0 and 1 take this branch. For example, 0.5625
                    // gives size type 2 and a MediaView that fills its parent, while 1.78, or the
                    // 1.6 fallback, gives size type 1 and a 180 dp tall MediaView.
                    if (!(aspectRatio >= 1.0f) && !(aspectRatio <= 0.0f)) {
                        content.setSizeType(2);
                        mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        content.setSizeType(1);
                        mediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(180.0F)));
                    }
                    
                    // When video starts, it plays only if the network type name is "wifi"; on any
                    // other network it is stopped.
                    videoOperator.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                        public void onVideoStart() {
                            super.onVideoStart();
                            if (AppUtils.getNetworkTypeName().equals("wifi")) {
                                videoOperator.play();
                            } else {
                                videoOperator.stop();
                            }
                        }
                    });
                    
                    mediaView.setMediaContent(mediaContent);
                    // Video slots are built from the MediaView, and the icon URL is passed through
                    // setAdType. The MediaView here is bound directly instead of using a fifth
                    // returned view.
                    AdSlot3 adSlot = new AdSlot3(mediaView);
                    adSlot.setAdType(iconUrl);
                    adSlot.setAdContent(content);
                    View[] views = AdManager.getInstance().requestViews(content, container, adSlot);
                    
                    NativeView nativeView = (NativeView) views[0];
                    nativeView.setTitleView(views[1]);
                    nativeView.setDescriptionView(views[2]);
                    nativeView.setCallToActionView(views[3]);
                    nativeView.setMediaView(mediaView);
                    nativeView.setNativeAd(nativeAd);
                    
                } else {
                    content.adType = 1;
                    // Portrait images (width less than height) get size type 2; square, landscape
                    // or unknown sizes, where {0, 0} also counts, get type 1.
                    int[] imageSize = getImageSize(nativeAd.getImages());
                    if (imageSize[0] < imageSize[1]) {
                        content.setSizeType(2);
                    } else {
                        content.setSizeType(1);
                    }
                    
                    AdSlot3 adSlot = new AdSlot3(desc, title, callToAction, iconUrl, imageUrl);
                    adSlot.setAdContent(content);
                    View[] views = AdManager.getInstance().requestViews(content, container, adSlot);
                    
                    NativeView nativeView = (NativeView) views[0];
                    nativeView.setTitleView(views[1]);
                    nativeView.setDescriptionView(views[2]);
                    nativeView.setCallToActionView(views[3]);
                    nativeView.setImageView(views[4]);
                    nativeView.setNativeAd(nativeAd);
                }
            }
        }).setAdListener(new AdListener() {
            // A click sets the application's hide-open-ad flag and then calls notifyLoaded for
            // this content.
            public void onAdClicked() {
                super.onAdClicked();
                EvveZaApplication.getInstance().setHideOpenAd(true);
                AdManager.getInstance().notifyLoaded(content);
            }
            
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.getInstance().notifySkipped(content);
            }
            
            // The SDK error code is passed on to onShowError with the tag "onAdFailed".
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                AdManager.getInstance().onShowError(content, errorCode, "onAdFailed");
            }
            
            // The impression is reported as rendered with the container it was drawn into.
            public void onAdImpression() {
                super.onAdImpression();
                AdManager.getInstance().notifyRendered(content, container, null);
            }
            
            public void onAdLeave() {
                super.onAdLeave();
            }
            
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).setNativeAdOptions(adConfiguration).build().loadAd(new AdParam.Builder().build());
    }
}
