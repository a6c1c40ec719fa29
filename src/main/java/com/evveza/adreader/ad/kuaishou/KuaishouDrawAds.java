/*
 * Loads one Kuaishou draw ad for a placement, hands its SDK-built view to AdManager in an AdSlot3
 * and reports impressions and clicks back. The placement id is parsed, the SDK loads, and the
 * listener builds the slot from the first ad of the result. Load errors and empty results go to
 * AdManager.onShowError for the same content.
 */
package com.evveza.adreader.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bean.ad.AdContent;

import java.util.List;

public class KuaishouDrawAds {
    //加载信息流
    public static void loadDrawAd(Context context, ViewGroup group, AdContent content) {
        try {
            // A non-numeric placement id throws NumberFormatException here, which the surrounding
            // catch only prints.
            KsScene scene = new KsScene.Builder(Long.parseLong(content.getPlaceId())).adNum(1).build();
            KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdManager.getInstance().onShowError(content, code, msg);
                }

                @Override
                public void onDrawAdLoad(@Nullable List<KsDrawAd> adList) {
                    // A null or empty list is reported with code 0; the message text is shared
                    // with the feed loader.
                    if (adList == null || adList.isEmpty()) {
                        AdManager.getInstance().onShowError(content, 0, "onFeedAdLoad adList is null");
                        return;
                    }
                    // Only the first ad is used, since the scene asks for one.
                    final KsDrawAd mFeedAd = adList.get(0);
                    View v = mFeedAd.getDrawView(context);
                    AdSlot3 adSlot = new AdSlot3(v);
                    adSlot.setAdContent(content);
                    // The view is requested before the interaction listener is set, so the ad is
                    // placed in the container first.
                    AdManager.getInstance().requestViews(content, group, adSlot);
                    mFeedAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {

                        @Override
                        public void onVideoPlayError() {

                        }

                        @Override
                        public void onVideoPlayResume() {

                        }

                        @Override
                        public void onVideoPlayPause() {

                        }

                        @Override
                        public void onVideoPlayEnd() {

                        }

                        @Override
                        public void onVideoPlayStart() {

                        }

                        @Override
                        public void onAdShow() {
                            // An impression is reported as rendered; playback events are not
                            // forwarded.
                            AdManager.getInstance().notifyRendered(content, null, null);
                        }

                        @Override
                        public void onAdClicked() {
                            // A click is reported through notifyLoaded, as in the other loaders.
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
