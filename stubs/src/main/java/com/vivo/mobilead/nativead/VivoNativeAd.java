/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

public class VivoNativeAd {
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            List<NativeResponse> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, params.adCount); i++) ads.add(new NativeResponse(params.posId, listener));
            listener.onADLoaded(ads);
        });
    }
}
