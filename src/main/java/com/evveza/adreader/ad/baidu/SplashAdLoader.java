/*
 * Loads a Baidu splash ad and, once its material is cached, either shows it at once in a new
 * full-size FrameLayout or, in flip mode, wraps it in a BaiduSplashAd that is shown later through
 * AdManager. Each load keeps its own ad in a one-element array that its listener reads, while the
 * static splashAd points at the most recent one. A failure destroys that load's own ad and clears
 * the static field only if it still points there. The shown and expired flags belong to the loader
 * instance: shown blocks a second show, and expired suppresses skip reports.
 */
package com.evveza.adreader.ad.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.evveza.adreader.ad.base.CachedAd;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;

public class SplashAdLoader {
    /**
     * Static field, so all loaders share one splash ad. Each load replaces it, and a failure
     * clears it if it still holds the failed ad.
     */
    @SuppressLint("StaticFieldLeak")
    public static SplashAd splashAd;

    /**
     * Set on the first onAdShow call; later calls return early, so one loader shows at most once.
     */
    private boolean shown = false;
    /**
     * Set by the wrapper's expiry callback and read by onAdDismissed and onLpClosed.
     */
    private boolean expired = false;

    private void showWithListener(AdContent content) {
        // Wraps whatever the static field currently holds; onAdCacheSuccess sets it to this load's
        // ad just before calling here.
        BaiduSplashAd ad = new BaiduSplashAd(true);
        ad.splashAd = splashAd;
        ad.setAdWithExtended(content, 0, new CachedAd.ExtendedAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdExpired() {
                expired = true;
            }

            @Override
            public void onAdShow(Activity activity, ViewGroup container) {
                if (shown) {return;}
                shown = true;
                // No show happens when the ad or the container is null, yet shown is already true,
                // so a later onAdShow on this loader also does nothing.
                if (ad.splashAd != null && container != null) {
                    ad.splashAd.show(container);
                }
            }
        });

        // The slot has no view of its own; the strategy gives AdManager the wrapper, whose
        // listener above performs the show.
        AdSlot3 slot3 = new AdSlot3(null);
        slot3.setStrategy(ad);
        slot3.setAdContent(content);
        AdManager.getInstance().requestViews(content, null, slot3);
    }

    public void load(Context context, ViewGroup container, AdContent content, boolean flip) {
        // A null context returns without reporting any error.
        if (context == null)
            return ;
        int timeout = content.getLoadTimeout();
        if (timeout <= 0) {
            timeout = 3000;
        }

        try {
            RequestParameters.Builder builder = new RequestParameters.Builder();
            // The timeout is sent as a string extra, after non-positive values have been replaced
            // by 3000.
            builder.addExtra("timeout", "" + timeout);

            builder.addExtra("displayDownloadInfo", "true");
            if (EvveZaApplication.getInstance().showAdDownloadDlgState == 1) {
                builder.addExtra("use_dialog_frame", "true");
            } else {
                builder.addExtra("use_dialog_frame", "false");
            }

            // The array lets the anonymous listener read and clear this load's own ad even after
            // the static field has moved on to a newer load.
            final SplashAd[] ownAd = new SplashAd[1];
            splashAd = ownAd[0] = new SplashAd(context, content.getPlaceId(), builder.build(), new SplashInteractionListener() {
                @Override
                public void onAdDismissed() {
                    // Dismiss and landing-page close both report notifySkipped, but neither does
                    // once the ad has expired.
                    if (!expired) {
                        AdManager.getInstance().notifySkipped(content);
                    }
                }

                @Override
                public void onAdFailed(String reason) {
                    SplashAd own = ownAd[0];
                    if (own != null) {
                        // Destroy errors are only printed, so the error report below still runs.
                        try {
                            own.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ownAd[0] = null;
                        // The static field is cleared only when it still holds this load's ad, so
                        // a newer load's ad survives an older load's failure.
                        if (splashAd == own) {
                            splashAd = null;
                        }
                    }
                    AdManager.getInstance().onShowError(content, 0, reason);
                }

                @Override
                public void onAdPresent() {
                    AdManager.getInstance().notifyRendered(content, container, null);
                }

                @Override
                public void onAdClick() {
                    AdManager.getInstance().notifyLoaded(content);
                }

                @Override
                public void onAdCacheSuccess() {
                    // onAdFailed may already have cleared this load's ad before caching completed.
                    SplashAd own = ownAd[0];
                    if (own == null) {
                        AdManager.getInstance().onShowError(content, 0, "ad is null");
                        return;
                    }

                    // Flip mode sets both flip switches to 1 and points the static field back at
                    // this load's ad before wrapping it, because another load may have replaced it
                    // in the meantime.
                    if (flip) {
                        content.setFlipSwitch(1);
                        content.setFlipSwitchV(1);
                        splashAd = own;
                        showWithListener(content);
                    } else {
                        // Without flip, the ad is shown into a new match-parent FrameLayout, which
                        // is then handed to AdManager as the slot view with size type 2 and type
                        // 2.
                        FrameLayout frameLayout = new FrameLayout(context);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        frameLayout.setLayoutParams(params);
                        own.show(frameLayout);

                        content.setSizeType(2);
                        content.setType(2);
                        AdSlot3 slot3 = new AdSlot3(frameLayout);
                        slot3.setAdContent(content);
                        AdManager.getInstance().requestViews(content, null, slot3);
                    }
                }

                @Override
                public void onAdCacheFailed() {
                    AdManager.getInstance().onShowError(content, 0, "cache fail");
                }

                @Override
                public void onLpClosed() {
                    if (!expired) {
                        AdManager.getInstance().notifySkipped(content);
                    }
                }

                @Override
                public void onADLoaded() {

                }

            });
            // 发起开屏广告请求
            splashAd.load();

        } catch (Exception exception) {
            // String.valueOf turns a null exception message into the text null rather than passing
            // null on.
            AdManager.getInstance().onShowError(content, 0, String.valueOf(exception.getMessage()));
        }
    }
}
