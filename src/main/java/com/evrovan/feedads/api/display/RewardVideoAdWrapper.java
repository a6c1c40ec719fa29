/*
 * Runs a rewarded video ad in a separate activity. loadSGRewardVideoResource caches the first ad's
 * video and rewrites its url to the local path. showSGRewardVideoView then starts either the
 * landscape or the default activity, chosen by the first ad's reward screen type. It presets the
 * interaction listener on that class and passes the ad list as an extra. Listeners set later are
 * forwarded to a running activity instance when one exists, and after one successful start,
 * further show calls only log.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.feedads.api.activity.RewardVideoAdActivity;
import com.evrovan.feedads.api.activity.RewardVideoLandscapeActivity;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGRewardVideoAd;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.util.PreferenceHelper;
import com.evrovan.feedads.util.SdkLogger;

public class RewardVideoAdWrapper implements SGRewardVideoAd {
    private Context context;
    /**
     * Set only after startActivity returns, so a start that throws can be tried again.
     */
    private boolean hasShown = false;
    private AdInfoList adInfoList;
    private AdInteractionListener interactionListener;
    private SGAppDownloadListener downloadListener;
    private String adTag;

    public RewardVideoAdWrapper(Context context, AdInfoList adInfoList) {
        this.context = context;
        this.adInfoList = adInfoList;
        adTag = toString();
    }

    @Override
    public void loadSGRewardVideoResource(final LoadSGRewardVideoResourceListener listener) {
        String vurl = adInfoList.getAdInfos().get(0).getVurl();
        // An empty video url fails at once with a resource error, without trying the cache.
        if (TextUtils.isEmpty(vurl)) {
            listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.code, AdErrorCode.LOADRESOURCEERROR.msg));
            return;
        }
        PreferenceHelper.cacheVideo(context, vurl, new PreferenceHelper.VideoCacheListener() {
            @Override
            public void onSuccess(String videoCachePath) {
                // A success with an empty path is treated as a failure, so the url is never
                // replaced with an empty string.
                if (TextUtils.isEmpty(videoCachePath)) {
                    listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.code, AdErrorCode.LOADRESOURCEERROR.msg));
                } else {
                    adInfoList.getAdInfos().get(0).setVideo_url(videoCachePath);
                    listener.onSGRewardVideoResourceLoaded();
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(new SGAdError(AdErrorCode.LOADRESOURCEERROR.code, AdErrorCode.LOADRESOURCEERROR.msg));
                SdkLogger.printThrowable(e);
                SdkLogger.reportThrowable(e);
            }
        });
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener sgAppDownloadListener) {
        this.downloadListener = sgAppDownloadListener;
        // Forwarded only to a running landscape activity instance.
        if (RewardVideoLandscapeActivity.getInstance() != null) {
            RewardVideoLandscapeActivity.getInstance().setAppDownloadListener(sgAppDownloadListener);
        }
    }

    @Override
    public void setSGRewardVideoInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        // Forwards only for screen type 1, trying the landscape instance first and then the
        // default activity's; for other types the listener is only stored for the next show.
        if (adInfoList.getAdInfos().get(0).getStyle_config().getReward_screen_type() == 1) {
            if (RewardVideoLandscapeActivity.getInstance() != null) {
                RewardVideoLandscapeActivity.getInstance().setInteractionListener(adInteractionListener);
            } else if (RewardVideoAdActivity.getInstance() != null) {
                RewardVideoAdActivity.getInstance().setInteractionListener(adInteractionListener);
            }
        }
    }

    @Override
    public void showSGRewardVideoView() {
        if (hasShown) {
            SdkLogger.printInfo("已经展示该广告");
            return;
        }
        Intent intent = new Intent();
        if (adInfoList.getAdInfos().get(0).getStyle_config().getReward_screen_type() == 1) {
            // The listener is handed to the activity class before the start, since the intent
            // carries only the ad data.
            RewardVideoLandscapeActivity.presetInteractionListener(interactionListener);
            intent.setClass(context, RewardVideoLandscapeActivity.class);
        } else {
            RewardVideoAdActivity.presetInteractionListener(interactionListener);
            intent.setClass(context, RewardVideoAdActivity.class);
        }
        // NEW_TASK allows the start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole list goes into the intent, including the cached video path if loading finished
        // first.
        intent.putExtra("ad_data", adInfoList);
        context.startActivity(intent);
        hasShown = true;

    }
}
