/*
 * Loads Mimo native ads and supplies the helpers that NativeLoadListener needs: picking the first
 * image, choosing a button label, and registering views for click and show events. loadNativeAd
 * only starts the request. Rendering happens later in the listener, once the SDK reports success.
 */
package com.evveza.adreader.ad.mimo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.evveza.adreader.R;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.bean.ad.AdContent;

public class MimoNativeAdHelper {

    public static void loadNativeAd(Context context, ViewGroup container, AdContent content) {
        // A new NativeAd is made for each call, and the listener carries that same instance so
        // views are later registered on the ad that produced the data.
        NativeAd ad = new NativeAd();
        ad.load(content.getPlaceId(), new NativeLoadListener(content, ad, container));
    }

    /**
     * Returns null when the list is null or empty, so callers must accept a missing image.
     */
    static String getImageUrl(NativeAdData data) {
        if (data.getImageList() != null && !data.getImageList().isEmpty()) {
            return data.getImageList().get(0);
        }
        return null;
    }

    static String getButtonLabel(NativeAdData data) {
        String label = data.getButtonText();
        // SDK text is kept only when it has 1 to 4 characters; for example, a 6-character text
        // falls through to the default for its ad type.
        if (!TextUtils.isEmpty(label) && label.length() <= 4 && label.length() > 0) {
            return label;
        }
        // Type 1 gets "view details", type 2 gets "click to download", and any other type gets
        // null.
        switch (data.getAdType()) {
            case 1:
                return "查看详情";
            case 2:
                return "点击下载";
            default:
                return null;
        }
    }

    /**
     * 注册点击或展示器件
     */
    static void registerClickViews(AdContent content, NativeAd nativeAd, View[] clickViews) {
        if (clickViews != null && clickViews.length > 0) {
            // 注册信息流广告视图
            NativeAd.NativeAdInteractionListener listener = new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    AdManager.getInstance().notifyLoaded(content);
                }

                @Override
                public void onAdShow() {
                    AdManager.getInstance().notifyRendered(content, null, null);
                }
            };
            // If the first click view contains a view with R.id.button, it is registered as well,
            // so the button and the whole first view report to one listener; later array entries
            // are not registered.
            View buttonView = clickViews[0].findViewById(R.id.button);
            if(buttonView != null) {
                nativeAd.registerAdView(buttonView, listener);
            }
            nativeAd.registerAdView(clickViews[0], listener);
        }
    }

}
