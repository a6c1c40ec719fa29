/*
 * Turns one shared AdRequest into ad loads and hands the results to caller listeners as display
 * wrappers for the self-rendering, feed, banner, insert, float, reward-video and splash formats.
 * Call setRequest before any fetch; the builder-style setters then adjust that same request and
 * return this for chaining. Every fetch goes through requestAd, which passes the request and this
 * instance's tag to AdLoader. The multi-count fetches start several loads at once and count their
 * callbacks to report once. The splash fetch races a Timer against the load and any video caching.
 */
package com.evrovan.feedads.data.fetch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.feedads.PublicApi;
import com.evrovan.feedads.api.ExtraDatas;
import com.evrovan.feedads.api.display.BannerAdWrapper;
import com.evrovan.feedads.api.display.FeedAdWrapper;
import com.evrovan.feedads.api.display.FloatAdWrapper;
import com.evrovan.feedads.api.display.InsertAdWrapper;
import com.evrovan.feedads.api.display.RewardVideoAdWrapper;
import com.evrovan.feedads.api.display.SelfRenderingAd;
import com.evrovan.feedads.api.display.SplashAd2;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.CustomADView;
import com.evrovan.feedads.common.ActivityStack;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.data.CommonParams;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.util.PreferenceHelper;
import com.evrovan.feedads.util.SdkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdFetcher {
    /**
     * Upper bound on loads per feed or self-rendering fetch; a requested count of 50 is cut to 20.
     */
    private static final int MAX_FEED_COUNT = 20;

    /**
     * One loader serves every fetch made by this instance.
     */
    private AdLoader adLoader = new AdLoader();
    /**
     * Shared by every fetch and set through setRequest. muti, setExtraData and the self-rendering
     * fetch change it in place, and nothing in this class clears those changes for later fetches.
     */
    private AdRequest request;
    /**
     * Stays null until setVideoOption is called; only the self-rendering and feed wrappers receive
     * it.
     */
    private VideoOption videoOption;
    /**
     * Default Object.toString of this instance, sent with each load and used as the key in logTag,
     * so requests can be grouped per fetcher.
     */
    private String tag = this.toString();

    @PublicApi
    public CustomADView getCustomADView(){
        // Built from the current request, which is null if setRequest has not run yet.
        CustomADView customADView = new CustomADView(request);
        return customADView;
    }

    @PublicApi
    public AdFetcher muti(int index){
        request.index(index);
        return this;
    }

    @PublicApi
    public AdFetcher setExtraData(ExtraDatas extraData){
        if(extraData != null){
            request.setAdpos(extraData.getAd_pos());
            request.setSeqnum(extraData.getSeq_num());
            request.setExt_file(extraData.getExtFile());
            request.setAge(extraData.getAge());
            request.setGender(extraData.getGender());
            request.setTitle(extraData.getTitle());
            request.setRcat(extraData.getRcat());
            request.setRtag(extraData.getRtag());
            request.setRtitle(extraData.getRtitle());
            request.setKeyWords(extraData.getKeywords());
        }
        return this;
    }

    @PublicApi
    public AdFetcher setVideoOption(VideoOption videoOption){
        this.videoOption = videoOption;
        return this;
    }

    public void setRequest(AdRequest request) {
        this.request = request;
    }

    @PublicApi
    public void fetchSGSelfRenderingAd(final SGAdNative.SGSelfRenderingADListener listener) {
        // Same as asking for a single self-rendering ad.
        fetchSGSelfRenderingAd(listener, 1);
    }

    /**
     * @param count    数量
     */
    @PublicApi
    public void fetchSGSelfRenderingAd(final SGAdNative.SGSelfRenderingADListener listener, int count) {
        try {
            // Marks the shared request as self-rendering before the loads start; the flag stays
            // set for later fetches on this instance.
            request.setIs_self_render(1);
            // A negative count becomes 1, but 0 stays 0, so no load starts and the listener is
            // never called.
            if (count < 0)
                count = 1;
            if (count > MAX_FEED_COUNT)
                count = MAX_FEED_COUNT;
            // A one-element array lets the anonymous callbacks share a mutable counter. Each
            // success or error adds one, and the listener fires only when the counter reaches
            // finalCount. With count 3, two successes with ads and one error, the third callback
            // delivers a list of two wrappers.
            final int[] count_temp = {0};
            final List adResponses = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Copied because count is reassigned above and so cannot be captured by the inner
                // class.
                final int finalCount = count;
                requestAd(new AdLoader.LoadCallback() {
                    @Override
                    public void onSuccess(AdResponse adResponse) {
                        count_temp[0]++;
                        // Only the first ad info of each response is wrapped; responses without
                        // ads still count toward completion.
                        if (adResponse != null && adResponse.getAdInfoList() != null && adResponse.getAdInfoList().getAdInfos() != null && adResponse.getAdInfoList().getAdInfos().size() != 0) {
                            SelfRenderingAd adWrapper = new SelfRenderingAd(CommonParams.getContext(), adResponse.getAdInfoList().getAdInfos().get(0), videoOption);
                            adResponses.add(adWrapper);
                        }
                        if (count_temp[0] == finalCount) {
                            if (adResponses.size() != 0)
                                listener.onSGSelfRenderingLoad(adResponses);
                            else
                                listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        }
                    }

                    // Errors count toward completion, but the error itself is dropped. If nothing
                    // loaded, the listener gets NOADERROR instead of the load's own error.
                    @Override
                    public void onError(SGAdError error) {
                        count_temp[0]++;
                        if (count_temp[0] == finalCount) {
                            if (adResponses.size() != 0)
                                listener.onSGSelfRenderingLoad(adResponses);
                            else
                                listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the loads land here; they are reported and the
            // listener is not called.
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGFeedAd(SGAdNative.SGFeedAdListener listener) {
        fetchSGFeedAd(listener, 1);
    }

    @PublicApi
    public void fetchSGFeedAd(final SGAdNative.SGFeedAdListener listener, int count) {
        // The count is clamped as in the self-rendering fetch, but this check sits outside the
        // try.
        if (count < 0)
            count = 1;
        try {
            if (count > MAX_FEED_COUNT)
                count = MAX_FEED_COUNT;
            final int[] count_temp = {0};
            final List adResponses = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final int finalCount = count;
                requestAd(new AdLoader.LoadCallback() {
                    @Override
                    public void onSuccess(AdResponse adResponse) {
                        count_temp[0]++;
                        if (adResponse != null && adResponse.getAdInfoList() != null && adResponse.getAdInfoList().getAdInfos() != null && adResponse.getAdInfoList().getAdInfos().size() != 0) {
                            // Unlike the self-rendering path, each wrapper takes the whole ad info
                            // list of its response.
                            FeedAdWrapper adWrapper = new FeedAdWrapper(adResponse.getAdInfoList(), CommonParams.getContext(), videoOption);
                            adResponses.add(adWrapper);
                        }
                        if (count_temp[0] == finalCount) {
                            if (adResponses.size() != 0)
                                listener.onSGFeedLoad(adResponses);
                            else
                                listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        }
                    }

                    @Override
                    public void onError(SGAdError error) {
                        count_temp[0]++;
                        if (count_temp[0] == finalCount) {
                            if (adResponses.size() != 0)
                                listener.onSGFeedLoad(adResponses);
                            else
                                listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        }
                    }
                });
            }
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGBannerAd(final SGAdNative.SGBannerAdListener listener) {
        try {
            requestAd(new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    // A null or empty ad list becomes NOADERROR and no wrapper is built.
                    if (adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                        listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        return;
                    }
                    BannerAdWrapper adWrapper = new BannerAdWrapper(adResponse.getAdInfoList(), CommonParams.getContext());
                    listener.onSGBannerLoad(adWrapper);
                }

                @Override
                public void onError(SGAdError error) {
                    // The load's error is passed on unchanged, unlike in the multi-count fetches.
                    listener.onError(error);
                }
            });
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGInsertAd(final SGAdNative.SGInsertAdListener listener) {
        try {
            requestAd(new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    if (adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                        listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        return;
                    }
                    // Built with the top activity from ActivityStack instead of the application
                    // context.
                    InsertAdWrapper adWrapper = new InsertAdWrapper(adResponse.getAdInfoList(), ActivityStack.getInstance().getTopActivity());
                    listener.onSGInsertLoad(adWrapper);
                }

                @Override
                public void onError(SGAdError error) {
                    listener.onError(error);
                }
            });
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGFloatAd(final SGAdNative.SGFloatAdListener listener) {
        try {
            requestAd(new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    if (adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                        listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        return;
                    }
                    FloatAdWrapper adWrapper = new FloatAdWrapper(adResponse.getAdInfoList(), CommonParams.getContext());
                    listener.onSGFloatLoad(adWrapper);
                }

                @Override
                public void onError(SGAdError error) {
                    listener.onError(error);
                }
            });
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGRewardVideoAd(final SGAdNative.SGRewardVideoAdListener listener) {
        try {
            requestAd(new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    // Also checks the ad info list itself for null before reading its entries.
                    if (adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                        listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        return;
                    }
                    RewardVideoAdWrapper adWrapper = new RewardVideoAdWrapper(CommonParams.getContext(), adResponse.getAdInfoList());
                    listener.onSGRewardVideoLoad(adWrapper);
                }

                @Override
                public void onError(SGAdError error) {
                    listener.onError(error);
                }
            });
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    @PublicApi
    public void fetchSGSplashAd(final SGAdNative.SGSplashAdListener listener) {
        // Uses the 2000 ms default timeout.
        fetchSGSplashAd(listener, 2000);
    }

    @PublicApi
    public void fetchSGSplashAd(final SGAdNative.SGSplashAdListener listener,int timeout) {
        try {
            // Any timeout outside 2000–5000 ms resets to 2000: 1000 or 8000 become 2000, while
            // 3500 is kept.
            if(timeout < 2000 || timeout > 5000){
                timeout = 2000;
            }
            // This flag is set only by the timer task. Once it is set, later success, error and
            // video-cache callbacks return without calling the listener, so the listener hears
            // from them at most once.
            final boolean[] isOverTime = {false};
            // The Timer runs its task on a background thread, and the handler moves splash
            // delivery onto the main looper.
            final Timer timer = new Timer();
            final Handler handler = new Handler(Looper.getMainLooper());
            // Holds the video splash wrapper once one is built, so the timer can still deliver it
            // if caching outlasts the timeout.
            final SGSplashAd[] ad = {null};
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isOverTime[0] = true;
                    if(listener == null){
                        return;
                    }
                    // If a video ad exists but caching has not finished, the ad is posted to the
                    // main thread. Otherwise the timeout error is sent directly from the timer
                    // thread.
                    if(ad[0] != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSGSplashLoad(ad[0]);
                            }
                        });
                    }else{
                        listener.onError(new SGAdError(AdErrorCode.FETCHADTIMEOUTERROR.code, AdErrorCode.FETCHADTIMEOUTERROR.message));
                    }
                }
            };
            // Scheduled before the load starts, so the timeout covers the whole request.
            timer.schedule(timerTask,timeout);
            requestAd(new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(final AdResponse adResponse) {
                    // Once the timer has fired, a late response is ignored.
                    if(isOverTime[0] != false){
                        return;
                    }
                    if (adResponse == null || adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                        listener.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
                        // Cancelling here stops the timer from also reporting a timeout after this
                        // error.
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        return;
                    }
                    final SplashAd2 adWrapper = new SplashAd2(adResponse.getAdInfoList(), CommonParams.getContext());
                    // A video URL sends the ad through caching first. Without one, the ad is
                    // delivered at once.
                    if (!TextUtils.isEmpty(adResponse.getAdInfoList().getAdInfos().get(0).getVurl())) {
                        ad[0] = adWrapper;
                        // 下载视频 -> 完成or失败 -> 才能通过回调加载广告
                        PreferenceHelper.cacheVideo(CommonParams.getContext(), adResponse.getAdInfoList().getAdInfos().get(0).getVurl(), new PreferenceHelper.VideoCacheListener() {
                            @Override
                            public void onCacheSuccess(String localPath) {
                                if(isOverTime[0] != false){
                                    return;
                                }
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // Points the first ad info's video URL at the cached local file
                                // before delivery.
                                adResponse.getAdInfoList().getAdInfos().get(0).setVideo_url(localPath);
                                listener.onSGSplashLoad(ad[0]);
                            }

                            @Override
                            public void onCacheError(Exception e) {
                                if(isOverTime[0] != false){
                                    return;
                                }
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // A failed cache still delivers the ad, just without a local video
                                // path.
                                listener.onSGSplashLoad(ad[0]);
                            }
                        });
                    } else {
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        listener.onSGSplashLoad(adWrapper);
                    }
                }

                @Override
                public void onError(SGAdError error) {
                    if(isOverTime[0] != false){
                        return;
                    }
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Only this error path checks the listener for null.
                    if(listener != null){
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }

    private void logTag(){
        // Cancels requests registered with RequestHelper under this fetcher's tag.
        RequestHelper.cancel(tag);
    }

    /**
     * Every fetch goes through here with the shared request and tag. Responses are logged via
     * SdkLogger before forwarding, and errors are forwarded unchanged.
     */
    private void requestAd(final AdLoader.LoadCallback callback) {
        try {
            adLoader.load(request, new AdLoader.LoadCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    SdkLogger.printInfo(adResponse);
                    callback.onSuccess(adResponse);
                }

                @Override
                public void onError(SGAdError error) {
                    callback.onError(error);
                }
            }, tag);
        } catch (Exception e) {
            SdkLogger.reportThrowable(e);
        }
    }
}
