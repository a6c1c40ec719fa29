/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import standin.Placeholder;

/**
 * The splash placeholder with a Skip button: load() reports loaded and cached, show() puts it in the
 * container, which reports present, clicks, and dismissed on skip or when its time is over.
 */
public class SplashAd {
    private final Context context;
    private final String placeId;
    private final SplashInteractionListener listener;
    private boolean loaded;
    private boolean destroyed;

    public interface SplashFocusAdListener {
        void onAdIconShow();

        void onAdClick();

        void onAdClose();

        void onLpClosed();
    }

    public interface OnFinishListener {
        void onFinishActivity();
    }

    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        Placeholder.post(() -> {
            if (destroyed) return;
            loaded = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        if (!loaded || destroyed || container == null) return;
        loaded = false;
        container.removeAllViews();
        container.addView(Placeholder.splash(context, placeId, new Placeholder.SplashEvents() {
            @Override
            public void shown(View view) {
                if (!destroyed) listener.onAdPresent();
            }

            @Override
            public void tick(long millisLeft) {
            }

            @Override
            public void clicked(View view) {
                if (!destroyed) listener.onAdClick();
            }

            @Override
            public void skipped() {
                if (!destroyed) listener.onAdDismissed();
            }

            @Override
            public void timeOver() {
                if (!destroyed) listener.onAdDismissed();
            }
        }));
    }

    public void destroy() {
        destroyed = true;
    }

    /** No bidding price comes with the request, so there is no level to report. */
    public String getECPMLevel() {
        return "";
    }

    /** Opens the next screen in place of the app, then lets it finish the splash screen. */
    public void finishAndJump(Intent intent, OnFinishListener listener) {
        context.startActivity(intent);
        listener.onFinishActivity();
    }

    /** The small "focus" icon that follows a splash; the placeholder splash leaves none, so nothing shows. */
    public static void registerEnterTransition(Activity activity, int enterAnim, int exitAnim, SplashFocusAdListener listener) {
    }
}
