/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.AdFill;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import standin.Placeholder;

/** A rewarded video: showAD() opens the placeholder; closing it reports complete, the reward, then closed. */
public class RewardVideoAD {
    /** Key of the reward map: the position id that paid the reward. */
    public static final String TRANS_ID = "transId";
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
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
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        if (!loaded || !(context instanceof Activity)) {
            Placeholder.post(() -> listener.onError(new AdError(-2, "not loaded or no activity to show in")));
            return;
        }
        loaded = false;
        Placeholder.showFullScreen((Activity) context, posId, listener::onADClick, () -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put(TRANS_ID, posId);
            listener.onReward(reward);
            listener.onADClose();
        });
        Placeholder.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
    }
}
