/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b.mian;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.Placeholder;

/** Loads and shows the splash placeholder (with its own Skip button) in the container: present and clicks. */
public class HaSplash {
    public HaSplash(Context context, ViewGroup container, View skipView, SplashListener listener, boolean fullScreen) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAD("no ad");
                return;
            }
            View[] splash = new View[1];
            splash[0] = Placeholder.splash(context, XMain.getInstance().getAppKey(), new Placeholder.SplashEvents() {
                @Override
                public void shown(View view) {
                    listener.onPresent();
                }

                @Override
                public void tick(long millisLeft) {
                }

                @Override
                public void clicked(View view) {
                    listener.OnClicked();
                }

                @Override
                public void skipped() {
                    container.removeView(splash[0]);
                }

                @Override
                public void timeOver() {
                    container.removeView(splash[0]);
                }
            });
            container.removeAllViews();
            container.addView(splash[0]);
        });
    }
}
