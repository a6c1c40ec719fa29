/* Stand-in for the older Baidu mobads ad SDK (com.baidu.mobads): no network; shows a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.Placeholder;

/** Loads and shows the splash placeholder in the container at once: present, clicks, dismissed on skip or time over. */
public class SplashAd {
    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String placeId, boolean canClick) {
        Placeholder.post(() -> {
            if (!com.baidu.mobads.sdk.api.AdFill.fillAds) {
                listener.onAdFailed("no ad");
                return;
            }
            container.removeAllViews();
            container.addView(Placeholder.splash(context, placeId, new Placeholder.SplashEvents() {
                @Override
                public void shown(View view) {
                    listener.onAdPresent();
                }

                @Override
                public void tick(long millisLeft) {
                }

                @Override
                public void clicked(View view) {
                    if (canClick) listener.onAdClick();
                }

                @Override
                public void skipped() {
                    listener.onAdDismissed();
                }

                @Override
                public void timeOver() {
                    listener.onAdDismissed();
                }
            }));
        });
    }
}
