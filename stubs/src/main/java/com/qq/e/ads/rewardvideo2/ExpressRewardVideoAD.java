/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;

import com.qq.e.comm.AdFill;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import standin.Placeholder;

/** A rewarded video: showAD opens the placeholder; closing it reports complete, the reward, then closed. */
public class ExpressRewardVideoAD {
    /** Key of the reward map: the position id that paid the reward. */
    public static final String TRANS_ID = "transId";
    private final String posId;
    private final ExpressRewardVideoAdListener listener;
    private boolean loaded;

    public ExpressRewardVideoAD(Activity activity, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Asked before app downloads only; the placeholder ads download nothing. */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void loadAD() {
        Placeholder.post(() -> {
            if (!AdFill.fillAds) {
                listener.onError(AdError.NO_AD);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            Placeholder.post(() -> listener.onError(new AdError(-2, "not loaded")));
            return;
        }
        loaded = false;
        Placeholder.showFullScreen(activity, posId, listener::onClick, () -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put(TRANS_ID, posId);
            listener.onReward(reward);
            listener.onClose();
        });
        Placeholder.post(() -> {
            listener.onShow();
            listener.onExpose();
        });
    }
}
