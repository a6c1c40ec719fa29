/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.AdFill;
import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/** A banner view: loadAD fills it with the placeholder and reports received, then its exposure and clicks. */
public class BannerView extends FrameLayout {
    private final String posId;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    /** A single placeholder has nothing to refresh to. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.post(() -> {
            if (listener == null) return;
            if (!AdFill.fillAds) {
                listener.onNoAD(AdError.NO_AD);
                return;
            }
            removeAllViews();
            addView(Placeholder.view(getContext(), posId));
            getChildAt(0).setOnClickListener(v -> listener.onADClicked());
            listener.onADReceiv();
            Placeholder.whenShown(this, listener::onADExposure);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
