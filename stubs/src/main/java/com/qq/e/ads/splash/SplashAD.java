/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.AdFill;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/**
 * The splash placeholder with a Skip button. A fetch reports onADLoaded (valid for EXPIRE_MS on the
 * elapsedRealtime clock); showAd puts it in the container, which reports present, exposure, a tick a second,
 * clicks, and dismissed on skip or when its time is over. It is an image, so it never zooms out.
 */
public class SplashAD {
    public static final long EXPIRE_MS = 30 * 60 * 1000L;
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Context context, String posId, SplashADListener listener, int timeoutMs) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** Older form: loads and shows at once in the container (the placeholder has its own Skip button). */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    SplashADListener listener, int timeoutMs) {
        this(activity, posId, listener, timeoutMs);
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAD(AdError.NO_AD);
                return;
            }
            loaded = true;
            showAd(container);
        });
    }

    /** Materials are cached ahead of a load; the placeholder needs none. */
    public void preLoad() {
    }

    public void fetchAdOnly() {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAD(AdError.NO_AD);
                return;
            }
            loaded = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
        });
    }

    public void fetchFullScreenAdOnly() {
        fetchAdOnly();
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) return;
        loaded = false;
        container.removeAllViews();
        container.addView(Placeholder.splash(context, posId, new Placeholder.SplashEvents() {
            @Override
            public void shown(View view) {
                listener.onADPresent();
                listener.onADExposure();
            }

            @Override
            public void tick(long millisLeft) {
                listener.onADTick(millisLeft);
            }

            @Override
            public void clicked(View view) {
                listener.onADClicked();
            }

            @Override
            public void skipped() {
                listener.onADDismissed();
            }

            @Override
            public void timeOver() {
                listener.onADDismissed();
            }
        }));
    }

    public void showFullScreenAd(ViewGroup container) {
        showAd(container);
    }

    /** No bidding price comes with the request: -1, as for an ad without a price. */
    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    /** The outcome of a bid goes to the ad server; there is none. */
    public void sendWinNotification(int price) {
    }

    /** The outcome of a bid goes to the ad server; there is none. */
    public void sendLossNotification(int price, int reason, String winner) {
    }

    /** Asked before app downloads only; the placeholder ads download nothing. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /** Ends a zoom-out; the placeholder never zooms out, so this only tells the listener it is finished. */
    public void zoomOutAnimationFinish() {
        if (listener instanceof SplashADZoomOutListener) ((SplashADZoomOutListener) listener).onZoomOutPlayFinish();
    }
}
