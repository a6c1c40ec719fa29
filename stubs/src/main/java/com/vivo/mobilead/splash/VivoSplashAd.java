/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

import standin.Placeholder;

/**
 * Shows the splash placeholder over the activity's content: present, clicks, and dismissed (then removed) on
 * skip or when its time is over; close() removes it early.
 */
public class VivoSplashAd {
    private final Activity activity;
    private final SplashAdListener listener;
    private final SplashAdParams params;
    private View view;
    private boolean closed;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            if (closed) return;
            view = Placeholder.splash(activity, params.posId, new Placeholder.SplashEvents() {
                @Override
                public void shown(View v) {
                    listener.onADPresent();
                }

                @Override
                public void tick(long millisLeft) {
                }

                @Override
                public void clicked(View v) {
                    listener.onADClicked();
                }

                @Override
                public void skipped() {
                    dismiss();
                }

                @Override
                public void timeOver() {
                    dismiss();
                }
            });
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        });
    }

    private void dismiss() {
        if (closed) return;
        close();
        listener.onADDismissed();
    }

    public void close() {
        closed = true;
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
