/*
 * Stand-in for the JingZhunTong (JD) native-ad client: no network. A feed request answers, on the main thread,
 * with one placeholder ad (title "Ad <place id>", a placeholder image); shows and clicks are accepted and kept
 * nowhere.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import android.content.Context;

import standin.Placeholder;

public class JDNativeAdManager {
    public interface FeedAdListener {
        void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad);

        void onAdFail(int code, String msg);
    }

    private final String placeId;

    public JDNativeAdManager(Context context, String appKey, String placeId) {
        this.placeId = placeId;
    }

    public void loadFeedAd(int width, int height, FeedAdListener listener) {
        NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad = new NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean();
        ad.mediaStyle = "1";
        ad.title = Placeholder.title(placeId);
        ad.desc = Placeholder.DESCRIPTION;
        ad.img = Placeholder.imageUrl(placeId);
        Placeholder.post(() -> listener.onNativeAdLoad(ad));
    }

    public void adShow(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad) {
    }

    public void adClick(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean ad) {
    }
}
