/*
 * Wraps a partner SDK native ad object (reportIdCode11, a NativeAdData) as a self-rendered feed ad
 * for the base feed framework. It exposes the ad's text, image, size and download-app details, and
 * passes view lifecycle events to FeedObjHelper. Exposure tracking is set up once, in
 * responseHeadersEndTime. That method registers an item listener that turns SDK exposure, click
 * and first download-progress callbacks into the base class's report calls, then hands the views
 * to the SDK. Bidding results go back to the SDK as win and loss notifications. Most accessors
 * return 0, "", an empty list, false or null when reportIdCode11 is null.
 */
package com.evveza.ad.partner.galtedor.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import core.sdk.ad.base.slot.AdSlot;
import core.sdk.ad.base.feed.FeedObjHelper;
import core.sdk.ad.base.feed.listener.FeedActionListener;
import core.sdk.ad.base.feed.nativead.BaseNativeFeedObj;
import core.sdk.ad.report.callback.ReportCallback;
import core.sdk.bidding.report.bean.BiddingReportBean;

import com.galtedor.adsdk.nativ.NativeAdData;
import com.evveza.ad.base.response.app.YYAdAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 枫叶feed广告
 */
public class MLFeedObj extends BaseNativeFeedObj<NativeAdData, View> {

    /**
     * Set on the first registration so that later calls to responseHeadersEndTime neither add a
     * second SDK listener nor call onExposed again; nothing here resets it.
     */
    public boolean exposed = false;

    public MLFeedObj(NativeAdData data, AdSlot advert) {
        super(data, advert);
    }

    @Override
    public void onViewBound(View view) {
        FeedObjHelper.handleViewBound(this, view);
    }

    @Override
    public void responseHeadersEndTime(View adContainer, View mSurfaceView, View cst, List<View> clickableViews, List<View> creativeViews, List<View> directDownloadViews, FeedActionListener callback) {
        super.responseHeadersEndTime(adContainer, mSurfaceView, cst, clickableViews, creativeViews, directDownloadViews, callback);
        // While reportIdCode11 is null, exposed stays false, so a later call can still register
        // once the data is present.
        if (reportIdCode11 != null && !exposed) {
            exposed = true;
            // A one-element array is used because the anonymous listener can only capture
            // effectively final locals but still has to flip this flag.
            final boolean[] purl = {true};
            reportIdCode11.registerNativeItemListener(new NativeAdData.NativeAdItemListener() {
                @Override
                public void onADExposed() {
                    reportExposure();
                }

                @Override
                public void onADClicked() {
                    reportClick();
                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onVideoPlayStart() {

                }

                @Override
                public void onVideoPlayComplete() {

                }

                @Override
                public void onVideoPlayError(int i) {

                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloadFinished() {

                }

                @Override
                public void onInstalled() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onProgressUpdate(int i) {
                    // 仅在首次下载进度回调时上报
                    if (purl[0]) {
                        purl[0] = false;
                        reportDownloadStart();
                    }
                }
            });
            // Called only after the listener is registered. The SDK receives creativeViews before
            // clickableViews, the reverse of this method's parameter order.
            reportIdCode11.onExposed(adContainer,creativeViews,clickableViews);
        }
    }

    @Override
    public View getVideoView(Context context) {
        // The SDK video view is cached in mSurfaceView, so repeated calls return the same
        // instance; nothing is cached while the data is null.
        if (mSurfaceView != null) {
            return mSurfaceView;
        }

        if (reportIdCode11 == null) {
            return null;
        }
        mSurfaceView = reportIdCode11.getVideoView(context);
        return mSurfaceView;
    }

    @Override
    public ViewGroup getAdRootView(Context context) {
        if (reportIdCode11 == null) {
            return null;
        }
        return reportIdCode11.getAdRootView(context);
    }

    @Override
    public int computeTimings() {
        if (reportIdCode11 == null) {
            return 0;
        }
        if (reportIdCode11.video_height > 0) {
            return reportIdCode11.video_height;
        }

        return reportIdCode11.imageHeight;
    }

    @Override
    public String getTitle() {
        return reportIdCode11 == null ? "" : reportIdCode11.getTitle();
    }

    @Override
    public String getDesc() {
        return reportIdCode11 == null ? "" : reportIdCode11.getDesc();
    }

    @Override
    public String getActionDescription() {
        return reportIdCode11 == null ? "" : reportIdCode11.getActionDescription();
    }

    @Override
    public String getIconUrl() {
        return reportIdCode11 == null ? "" : reportIdCode11.getIconUrl();
    }

    @Override
    public int getAdWidth() {
        if (reportIdCode11 == null) {
            return 0;
        }
        // Uses the same rule as the height: video_width 1080 wins over any imageWidth, while 0
        // falls back to imageWidth.
        if (reportIdCode11.video_width > 0) {
            return reportIdCode11.video_width;
        }

        return reportIdCode11.imageWidth;
    }

    @Override
    public List<String> getImageUrls() {
        if (reportIdCode11 == null) {
            return new ArrayList<>();
        }
        // The result always holds exactly one entry, whatever getImgUrl returns, including an
        // empty string.
        return new ArrayList<String>() {
            {
                add(reportIdCode11.getImgUrl());
            }
        };
    }

    @Override
    public void destroy() {
        // Views are released first, then the SDK data is destroyed, then the base class is
        // destroyed.
        releaseViews();
        if (reportIdCode11 != null) {
            reportIdCode11.destroy();
        }

        super.destroy();
    }

    @Override
    public boolean isValid() {
        // The ad stays valid while its age in milliseconds since createTime is below the cache
        // expiry. For example, age 600000 against an expiry of 1800000 is valid.
        return (System.currentTimeMillis() - createTime) < ReportCallback.getCacheExpireTime();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onShown() {
        FeedObjHelper.handleShown(this);
    }

    @Override
    public void callFailedTime(int lossPrice) {
        NativeAdData data = reportIdCode11;
        if (data != null) {
            // The given price is forwarded to the SDK's win notification.
            data.sendWinNotification(lossPrice);
        }
    }

    @Override
    public void notifyBiddingLoss(int lossPrice, int reason, String adn, BiddingReportBean advert) {
        NativeAdData data = reportIdCode11;
        if (data != null) {
            // Maps the internal reason to the SDK code: 0 becomes 1, 2 or 4 becomes 3, and
            // anything else stays 4. For example, reason 2 with lossPrice 500 sends (500, 3).
            int maphazeReason = 4;
            if (reason == 0) {
                maphazeReason = 1;
            } else if (reason == 4 || reason == 2) {
                maphazeReason = 3;
            }
            data.sendLossNotification(lossPrice, maphazeReason);
        }
    }

    @Override
    public void computeIntermediateDurations() {
        FeedObjHelper.handleIntermediateDurations(this);
    }

    @Override
    public void onHidden() {
        FeedObjHelper.handleHidden(this);
    }

    @Override
    public boolean isVertical() {
        if (reportIdCode11 == null) {
            return false;
        }
        // Vertical only when width is strictly less than height, so a square ad is not vertical.
        // For example, 720 by 1280 gives true.
        return getAdWidth() < computeTimings();
    }

    @Override
    public Bitmap getLogoBitmap(Context context) {
        return null;
    }

    /**
     * The logo, media and extra-text getters below all return null, so content comes only from the
     * text, image and video accessors above.
     */
    @Override
    public boolean isSelfRender() {
        return true;
    }

    @Override
    public String getExtraText() {
        return null;
    }

    @Override
    public String getLogoUrl() {
        return null;
    }

    @Override
    public View getLogoView() {
        return null;
    }

    @Override
    public View getMediaView() {
        return null;
    }

    @Override
    public YYAdAppInfo getAppInfo() {
        // App details are built only for download ads with data present.
        if (!isDownload() || reportIdCode11 == null) {
            return null;
        }
        final YYAdAppInfo info = new YYAdAppInfo(getAppSource(), reportIdCode11.app_name, reportIdCode11.publisher, reportIdCode11.app_version, "");

        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(reportIdCode11.permission)) {
            // The permission text is split on newlines and blank lines are skipped. Duplicate
            // lines collapse to one key, e.g. "A\nA" gives one entry.
            String[] permissions = reportIdCode11.permission.split("\\n");
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission)) {
                    // Each non-empty permission line is stored under its own key.
                    map.put(permission, "");
                }
            }
        }
        info.setPermissionsMap(map);
        info.setPrivacyAgreement(reportIdCode11.privacy_url);

        // An intro URL takes precedence. Plain appinfo text is used only when no URL is set and is
        // then flagged with setIntroduceTxt(true). If both are empty, no intro is set.
        if (!TextUtils.isEmpty(reportIdCode11.appinfo_url)) {
            info.setIntroduce(reportIdCode11.appinfo_url);
        } else if (!TextUtils.isEmpty(reportIdCode11.appinfo)) {
            info.setIntroduceTxt(true);
            info.setIntroduce(reportIdCode11.appinfo);
        }
        info.setApkSizeBytes(reportIdCode11.package_size);
        return info;
    }
}
