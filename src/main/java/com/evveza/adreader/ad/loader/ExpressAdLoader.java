/*
 * Requests one template (express) ad from the ad SDK and reports each stage to the AdManager
 * singleton. loadExpressAd first asks AdManager for the measured slot size and stops with an error
 * when it is missing or not positive. It then picks the request dimensions by site id and size
 * type, loads the ad, binds the interaction listener to the first result and calls render(). When
 * rendering succeeds, the SDK's view is wrapped in an AdSlot3 and handed to
 * AdManager.requestViews; a failure at any step goes to onShowError.
 */
package com.evveza.adreader.ad.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.ScreenUtils;

import java.util.List;

public class ExpressAdLoader {
    /**
     * Maps each SDK callback to an AdManager call on the same AdContent: a click goes to
     * notifyLoaded, an impression to notifyRendered with the shown view and no container, and a
     * render failure to onShowError with the SDK's code and message.
     */
    private static void bindExpressListener(TTNativeExpressAd ad, AdContent adContent) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdManager.getInstance().notifyLoaded(adContent);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdManager.getInstance().notifyRendered(adContent, null, view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdManager.getInstance().onShowError(adContent, code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered SDK view is the slot's only content, and requestViews receives no
                // container here, unlike in the feed loader.
                AdSlot3 slot = new AdSlot3(view);
                slot.setAdContent(adContent);
                AdManager.getInstance().requestViews(adContent, null, slot);
            }
        });
    }

    public static void loadExpressAd(Context context, TTAdManager adManager, ViewGroup adContainer, AdContent adContent) {
        final com.evveza.adreader.ad.cache.AdSlot.ViewSize ok = AdManager.getInstance().measureSize(adContent, adContainer);
        if (ok == null || ok.width <= 0 || ok.height <= 0) {
            AdManager.getInstance().onShowError(adContent, -1, "广告尺寸异常");
            return;
        }

        // Screen width is converted from pixels to dp, less a 40 dp margin; for example, 1080 px
        // at density 3 gives 360 dp and a 320 dp width.
        float expressViewWidth = SizeUtils.px2dp(ScreenUtils.getScreenWidth(context)) - 40;
        if (expressViewWidth <= 0) {
            AdManager.getInstance().onShowError(adContent, -1, "广告尺寸异常");
            return;
        }
        // Download type 1 is requested only when both the application-wide flag and this ad's
        // popup flag equal 1; otherwise it is 0.
        boolean isShowAdDownloadDlg = EvveZaApplication.getInstance().showAdDownloadDlgState == 1 &&
                adContent.getShowDlPopup() == 1;
        AdSlot adSlot;
        // Site 15 with size type 2 gets a tall video box, other site 15 ads a fixed 278 dp height,
        // site 11 the measured size, and anything else the screen-based width with the measured
        // height.
        if (adContent.getSiteId() == 15 && adContent.getSizeType() == 2) {
            float expressVideoViewWidth = expressViewWidth - 26;
            float expressVideoViewHeight = SizeUtils.px2dp(ScreenUtils.getScreenHeight(context)) - 160;
            // Caps the height so that width divided by height is at least 0.56: with a 294 dp
            // width and a 620 dp height the ratio is about 0.47, so the height becomes 294 / 0.56
            // = 525.
            if (expressVideoViewWidth / expressVideoViewHeight < 0.56F || expressVideoViewHeight * 0.56F > expressVideoViewWidth) {
                expressVideoViewHeight = expressVideoViewWidth / 0.56F;
            }
            // Catches very small screens, where subtracting the margins leaves a size that is not
            // positive.
            if (expressVideoViewWidth <= 0 || expressVideoViewHeight <= 0) {
                AdManager.getInstance().onShowError(adContent, -1, "广告尺寸异常");
                return;
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(adContent.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressVideoViewWidth, expressVideoViewHeight) //期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                    .build();
        } else if (adContent.getSiteId() == 15) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adContent.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, 278) //期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                    .build();
        } else if (adContent.getSiteId() == 11) {
            // The request height is three less than the measured one, so a measured height of 3 or
            // less would leave nothing positive; for example, 100 x 50 requests 100 x 47.
            if (ok.height <= 3) {
                AdManager.getInstance().onShowError(adContent, -1, "广告尺寸异常");
                return;
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(adContent.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(ok.width, ok.height - 3) //期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adContent.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, ok.height) //期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .setDownloadType(isShowAdDownloadDlg ? 1 : 0) // APP下载提示弹窗
                    .build();
        }

        // Only the first ad of the result is used, matching the ad count of 1.
        adManager.createAdNative(context).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdManager.getInstance().onShowError(adContent, code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result is reported as error code 0.
                if (list == null || list.size() == 0) {
                    AdManager.getInstance().onShowError(adContent, 0,
                            AppUtils.format("onNativeAdLoad %d", 0));
                    return;
                }
                TTNativeExpressAd ad = list.get(0);
                // The listener is bound before render() so that the render success or failure
                // callbacks reach it.
                bindExpressListener(ad, adContent);

                ad.render();
            }
        });
    }
}
