/* Stand-in for the Tencent Klevin ad SDK (com.tencent.klevin.ads.ad): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.Utils;

import standin.Placeholder;

/** A placeholder native ad: its view is the placeholder; registered views report the show and clicks. */
public class NativeAd {
    public static final int VIEW_WIDTH = 320;
    public static final int VIEW_HEIGHT = 180;
    private final String posId;
    private final Context context;

    public interface NativeAdLoadListener {
        void onAdLoadError(int code, String message);

        void onAdLoaded(List<NativeAd> ads);
    }

    public interface AdInteractionListener {
        void onAdClick(NativeAd ad, View view);

        void onAdError(NativeAd ad, int code, String message);

        void onAdShow(NativeAd ad);
    }

    private NativeAd(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    /** The request carries no context, so the ad views are made with the application's. */
    public static void load(NativeAdRequest request, NativeAdLoadListener listener) {
        Placeholder.post(() -> {
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, request.adCount); i++) {
                ads.add(new NativeAd(Utils.getApp(), String.valueOf(request.posId)));
            }
            listener.onAdLoaded(ads);
        });
    }

    public String getTitle() {
        return Placeholder.title(posId);
    }

    public String getDescription() {
        return Placeholder.DESCRIPTION;
    }

    public String getDownloadButtonLabel() {
        return "View";
    }

    public String getIcon() {
        return Placeholder.imageUrl(posId);
    }

    public View getAdView() {
        return Placeholder.view(context, posId);
    }

    public int getAdViewWidth() {
        return VIEW_WIDTH;
    }

    public int getAdViewHeight() {
        return VIEW_HEIGHT;
    }

    public void registerAdInteractionViews(Activity activity, ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        Placeholder.whenShown(container, () -> listener.onAdShow(this));
        Placeholder.onClick(clickViews, v -> listener.onAdClick(this, v));
    }
}
