/* Stand-in for the Huawei HMS ads SDK (com.huawei.hms.ads): no network; hands back a placeholder ad titled "Ad <ad id>". */
package com.huawei.hms.ads;

/** Controls an ad's video; the placeholder ads are images, so there is nothing to play and no event follows. */
public class VideoOperator {
    public abstract static class VideoLifecycleListener {
        public void onVideoStart() {
        }
    }

    public void setVideoLifecycleListener(VideoLifecycleListener listener) {
    }

    public void play() {
        // an image ad has no video to play
    }

    public void stop() {
        // an image ad has no video to stop
    }
}
