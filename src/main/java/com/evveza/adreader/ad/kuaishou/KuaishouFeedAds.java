/*
 * Loads one Kuaishou feed template ad for a placement and hands the SDK's ready-made view to
 * AdManager in an AdSlot3. The flow matches the draw loader: parse the placement id, load, take
 * the first ad and request views. It then attaches a listener that reports impressions and clicks.
 */
package com.evveza.adreader.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

public class KuaishouFeedAds {
    //加载信息流
    public static void loadFeedAd(Context context, ViewGroup group, AdContent content) {
        try {
            // A non-numeric placement id throws NumberFormatException, caught and printed below
            // without notifying AdManager.
            KsScene scene = new KsScene.Builder(Long.parseLong(content.getPlaceId())).adNum(1).build();
            KsAdSDK.getLoadManager().loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdManager.getInstance().onShowError(content, code, msg);
                }

                @Override
                public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                    // A null or empty result is reported as a show error with code 0.
                    if (adList == null || adList.isEmpty()) {
                        AdManager.getInstance().onShowError(content, 0, "onFeedAdLoad adList is null");
                        return;
                    }
                    final KsFeedAd mFeedAd = adList.get(0);
                    // The SDK builds the whole feed view, so the slot carries only that view and
                    // no separate texts.
                    View v = mFeedAd.getFeedView(context);
                    AdSlot3 adSlot = new AdSlot3(v);
                    adSlot.setAdContent(content);
                    // AdManager places the view before the interaction listener is attached.
                    AdManager.getInstance().requestViews(content, group, adSlot);
                    mFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onDislikeClicked() {

                        }

                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onAdShow() {
                            // Impressions are reported through notifyRendered; dislike and
                            // download dialog events are not forwarded.
                            AdManager.getInstance().notifyRendered(content, null, null);
                        }

                        @Override
                        public void onAdClicked() {
                            // Clicks go to notifyLoaded.
                            AdManager.getInstance().notifyLoaded(content);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
