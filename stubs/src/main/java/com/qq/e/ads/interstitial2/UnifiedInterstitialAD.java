/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.AdFill;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/** An interstitial: loadAD answers received and rendered; show() opens the placeholder until the user closes it. */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** Asked before app downloads only; the placeholder ads download nothing. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    /** The placeholder is an image: there is no video to configure. */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAD(AdError.NO_AD);
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Placeholder.showFullScreen(activity, posId, listener::onADClicked, listener::onADClosed);
        Placeholder.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }
}
