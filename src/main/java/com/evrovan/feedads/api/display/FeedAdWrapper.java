/*
 * Adapts one ad response to the feed-ad interface by choosing a view class from the first ad's
 * template id and building it lazily on first request. Listeners set before the view exists are
 * kept in fields and applied at build time; later setters forward straight to the cached view.
 * Video controls act only when the built view is one of the two video view classes. preloadSGVideo
 * caches the first ad's video and replaces its url with the local path.
 */
package com.evrovan.feedads.api.display;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGFeedAd;
import com.evrovan.feedads.api.opensdk.SGVideoAdListener;
import com.evrovan.feedads.api.opensdk.SGVideoPreloadListener;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.FeedImageView;
import com.evrovan.feedads.api.view.FeedSmallImageView;
import com.evrovan.feedads.api.view.FeedTemplateView;
import com.evrovan.feedads.api.view.FeedTemplateView102;
import com.evrovan.feedads.api.view.FeedVideoPlayerView;
import com.evrovan.feedads.api.view.FeedVideoView;
import com.evrovan.feedads.common.BaseAdView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.util.PreferenceHelper;

public class FeedAdWrapper implements SGFeedAd {
    private Context context;
    private BaseAdView adView;
    private AdInfoList adInfoList;
    private AdInteractionListener interactionListener;
    private SGVideoAdListener videoListener;
    private SGAppDownloadListener downloadListener;
    private VideoOption videoOption;

    /**
     * videoOption is passed only to the two video view classes.
     */
    public FeedAdWrapper(AdInfoList adInfoList, Context context, VideoOption videoOption) {
        this.adInfoList = adInfoList;
        this.context = context;
        this.videoOption = videoOption;
    }

    @Override
    public void destroy() {
        if (adView != null) adView.onAdFinished();
    }

    @Override
    public View getSGFeedView() {
        // Once built, the view is returned without checking the template again; an unlisted
        // template leaves the field null, so every later call runs the switch again.
        if (adView == null) {
            // Only the first AdInfo decides the template, and an empty list throws here. A
            // template id not listed builds no view, and null is returned.
            switch (adInfoList.getAdInfos().get(0).getTemplateid()) {
                case 101:
                case 201:
                    adView = new FeedSmallImageView(context);
                    break;
                case 103:
                case 203:
                    adView = new FeedImageView(context);
                    break;
                case 102:
                    adView = new FeedTemplateView102(context);
                    break;
                case 119:
                case 219:
                    adView = new FeedTemplateView(context);
                    break;
                case 205:
                case 105:
                    adView = new FeedVideoPlayerView(context, videoOption);
                    // Attaches a video listener only if one was set beforehand;
                    // setSGVideoAdListener covers a listener set after the build.
                    if (videoListener != null)
                        ((FeedVideoPlayerView) adView).setSgVideoAdListener(videoListener);
                    break;
                case 120:
                case 220:
                    adView = new FeedVideoView(context, videoOption);
                    if (videoListener != null)
                        ((FeedVideoView) adView).setSgVideoAdListener(videoListener);
                    break;
                default:
                    return null;
            }
            // The interaction listener is applied even when null, while the download listener is
            // skipped when unset.
            adView.setSgAdBaseInteractionListener(interactionListener);
            if (downloadListener != null) {
                adView.setSgAppDownloadListener(downloadListener);
            }
            // Data is set last, after every listener has been attached.
            adView.setAdData(adInfoList);
        }
        return adView;
    }

    @Override
    public int getTemplateId() {
        // Reads the first ad directly, so it works before the view is built and throws on an empty
        // list.
        return adInfoList.getAdInfos().get(0).getTemplateid();
    }

    @Override
    public void pauseVideo() {
        if (adView != null) {
            // No-op when there is no view or it is not a video view; for example, template 101
            // builds a small-image view, so pausing does nothing.
            if (adView instanceof FeedVideoPlayerView) {
                ((FeedVideoPlayerView) adView).pauseVideo();
            } else if (adView instanceof FeedVideoView) {
                ((FeedVideoView) adView).pauseVideo();
            }
        }

    }

    @Override
    public void preloadSGVideo(SGVideoPreloadListener sgVideoPreloadListener) {
        // With an empty video url, the failure callback is called at once.
        String vurl = adInfoList.getAdInfos().get(0).getVurl();
        if (!TextUtils.isEmpty(vurl)) {
            PreferenceHelper.cacheVideo(context, vurl, new PreferenceHelper.VideoCacheListener() {
                @Override
                public void onSuccess(String videoCachePath) {
                    // Later reads of the first ad's video url get the local cache path instead of
                    // the remote one.
                    adInfoList.getAdInfos().get(0).setVideo_url(videoCachePath);
                    sgVideoPreloadListener.onVideoCached();
                }

                @Override
                public void onFailure(Exception e) {
                    sgVideoPreloadListener.onVideoCachedFailed();
                }
            });
        } else {
            sgVideoPreloadListener.onVideoCachedFailed();
        }
    }

    @Override
    public void resumeVideo() {
        if (adView != null) {
            // Same dispatch as pauseVideo: only the two video view classes react.
            if (adView instanceof FeedVideoPlayerView) {
                ((FeedVideoPlayerView) adView).resumeVideo();
            } else if (adView instanceof FeedVideoView) {
                ((FeedVideoView) adView).resumeVideo();
            }
        }

    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener sgAppDownloadListener) {
        this.downloadListener = sgAppDownloadListener;
        // Stored for a view not yet built and forwarded to one already built.
        if (adView != null) {
            adView.setSgAppDownloadListener(sgAppDownloadListener);
        }
    }

    @Override
    public void setSGFeedInteractionListener(AdInteractionListener adInteractionListener) {
        // Stored for a view not yet built and forwarded to one already built.
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }

    @Override
    public void setSGVideoAdListener(SGVideoAdListener sgVideoAdListener) {
        this.videoListener = sgVideoAdListener;
        // Chooses the cast from the first ad's template id and needs a non-empty video url. For
        // example, template 205 with a url goes to the player view and 120 to the plain video
        // view; any other case only stores the listener for a later build.
        if (adView != null && !TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl()) && (adInfoList.getAdInfos().get(0).getTemplateid() == 105 || adInfoList.getAdInfos().get(0).getTemplateid() == 205)) {
            ((FeedVideoPlayerView) adView).setSgVideoAdListener(sgVideoAdListener);
        } else if (adView != null && !TextUtils.isEmpty(adInfoList.getAdInfos().get(0).getVurl()) && (adInfoList.getAdInfos().get(0).getTemplateid() == 120 || adInfoList.getAdInfos().get(0).getTemplateid() == 220)) {
            ((FeedVideoView) adView).setSgVideoAdListener(sgVideoAdListener);
        }
    }

    @Override
    public void startPlayVideo() {
        if (adView != null) {
            // Same dispatch as pauseVideo: only the two video view classes start playback.
            if (adView instanceof FeedVideoPlayerView) {
                ((FeedVideoPlayerView) adView).startPlayVideo();
            } else if (adView instanceof FeedVideoView) {
                ((FeedVideoView) adView).startPlayVideo();
            }
        }
    }
}
