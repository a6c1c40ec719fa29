/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdFill;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.Placeholder;

/** Loads self-rendered placeholder ads (image ads; the video settings are kept but no video is made). */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
        // no video ads: no policy to follow
    }

    public void setVideoADContainerRender(int render) {
        // no video ads: nothing to render
    }

    public void setMaxVideoDuration(int seconds) {
        // no video ads: no duration to limit
    }

    public void setMinVideoDuration(int seconds) {
        // no video ads: no duration to limit
    }

    public void loadData(int count) {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onNoAD(AdError.NO_AD);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeUnifiedADData(posId));
            listener.onADLoaded(ads);
        });
    }
}
