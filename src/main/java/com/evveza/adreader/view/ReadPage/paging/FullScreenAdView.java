/*
 * Shows a full-screen prompt inviting the reader to watch a rewarded video, with a five-second
 * countdown on the watch button that launches the video by itself when it runs out. startCounting
 * arms a Handler that ticks once per second. pauseCounting, resumeCounting and stopCounting pause,
 * resume or clear those ticks, and pauseAd, resumeAd and stopAd pair them with the
 * VideoAdController's block, register and unregister calls. Video events flow from the controller
 * to the FullScreenListener host and into a coin-reward request, whose result feeds a toast when
 * the ad closes. The clicked flag, shared by the button and the handler, allows at most one video
 * launch per countdown.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.chapter.VideoAdController;
import com.evveza.adreader.ad.chapter.VideoAdListener;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.service.api.TaskApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.Logger;

import java.util.HashMap;

public class FullScreenAdView extends RelativeLayout {
    /**
     * Host callbacks. They must be set through setFullScreenListener before any ad event, the
     * ignore button or pause/resume counting, because those paths call them without a null check.
     */
    public FullScreenListener adCloseListener;

    public interface FullScreenListener {
        void onAdClosed();
        void onAdListLoaded(AdContentList adContentList);
        boolean isLoggedIn();
        void onVideoCompleted(Context c, AdContent adContent);
    }

    public Context context;
    public VideoAdController adLoader;
    public TextView titleView;
    public TextView subtitleView;
    public TextView coinsView;
    public TextView tipView;

    public TextView watchButton;

    /**
     * counting marks an active countdown. paused means pauseCounting removed the ticks and
     * resumeCounting must post them again. clicked blocks a second video launch until
     * startCounting clears it.
     */
    public boolean counting = false;
    public boolean clicked, paused = false;
    public int countdown = 0;

    /**
     * Coins granted by the last successful reward response. startCounting resets it to 0, and
     * adClosed reads it to decide whether to show a toast.
     */
    public int earnedCoins = 0;

    public FullScreenAdView(Context context) {
        this(context, null);
    }

    /**
     * Only calls super and keeps the context. The layout, view references and listeners are set up
     * in the two-argument constructor, which the one-argument constructor also reaches.
     */
    public FullScreenAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FullScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Inflates the layout before any findViewById below. The Handler field is already
        // initialised here, because field initialisers run right after super() in the
        // three-argument constructor.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_full_screen_ad, this);

        this.context = context;

        titleView = findViewById(R.id.full_screen_title);
        subtitleView = findViewById(R.id.full_screen_subtitle);
        // The subtitle text depends on the running application's package name: one package gets
        // the variant that mentions the 5-second watch, and any other package gets the shorter
        // text.
        if (context.getPackageName().equals("com.evveza.adreader")) {
            subtitleView.setText("观看小视频5s，最高可得");
        } else {
            subtitleView.setText("观看小视频最高可得");
        }
        coinsView = findViewById(R.id.full_screen_coins);
        tipView = findViewById(R.id.full_screen_tip);
        watchButton = findViewById(R.id.button_watch);

        // One controller per view. Its callbacks below forward to adCloseListener and to the
        // reward API.
        adLoader = new VideoAdController();
        adLoader.setListener(new VideoAdListener() {
            @Override
            public void adConfLoaded(AdContentList p) {
                adCloseListener.onAdListLoaded(p);
            }

            @Override
            public void onVideoCompleted(Context c, AdContent adContent) {
                Logger.log("FullScreenAdView", "onVideoCompleted: siteId=" + adContent.getSiteId());
                BiLogManager.getInstance().reportSite(28);
                adCloseListener.onVideoCompleted(c, adContent);

                // Reports a completed view with type 1. On response code 0 the data is parsed as a
                // float and truncated, so "12.0" or "12.7" both give 12 coins. A failure leaves
                // earnedCoins unchanged.
                TaskApi.instance().addFullScreenCoins(c, 1, new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() != 0) return;

                        String resultStr = String.valueOf(response.getData());
                        earnedCoins = (int) Float.parseFloat(resultStr);
                    }

                    @Override
                    public void onFailure(int code, String err) {

                    }
                });
            }

            @Override
            public void onVideoSkipped(Context c, AdContent adContent) {
                Logger.log("FullScreenAdView", "onVideoSkipped: siteId=" + adContent.getSiteId());
                // A skipped video is still logged and passed to the host as completed, but the
                // reward request uses type 2 instead of 1.
                BiLogManager.getInstance().reportSite(28);
                adCloseListener.onVideoCompleted(c, adContent);

                TaskApi.instance().addFullScreenCoins(c, 2, new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() != 0) return;

                        String resultStr = String.valueOf(response.getData());
                        earnedCoins = (int) Float.parseFloat(resultStr);
                    }

                    @Override
                    public void onFailure(int code, String err) {

                    }
                });
            }

            @Override
            public void onVideoShow(Context c, AdContent adContent) {
            }

            @Override
            public void onVideoError(AdContent adContent) {
            }

            @Override
            public void adClosed(AdContent adContent) {
                // Shows a toast only if a reward response has already stored a positive amount.
                // The toast goes through runOnUiThread, so the view's context must be an Activity.
                if (earnedCoins > 0) {
                    ((Activity)context).runOnUiThread(() -> {
                        Toast.makeText(FullScreenAdView.this.context, "观看成功, " + earnedCoins + "金币已到帐", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });

        watchButton.setOnClickListener(v -> {
            // The clicked flag stops a second show. Counting stops before loadVideoAd so the handler
            // cannot show the ad too.
            if (clicked) return;

            clicked = true;
            stopCounting();

            // Passing false with a FullScreenAdCloseListener is the showing call, unlike
            // preloadAd, which passes true and no listener.
            adLoader.loadVideoAd("", false, new FullScreenAdCloseListener(this));

            BiLogManager.getInstance().saveEvent("12-5-2", "click", new HashMap<>());
        });

        findViewById(R.id.button_ignore).setOnClickListener(v -> {
            // Drops any pending tick so the handler cannot launch the video after the prompt is
            // dismissed. The counting and paused flags are left as they are.
            handler.removeCallbacksAndMessages(null);

            adCloseListener.onAdClosed();

            BiLogManager.getInstance().saveEvent("12-5-3", "click", new HashMap<>());
        });
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Preloads with the flag set to true and no close listener, leaving the countdown untouched.
     */
    public void preloadAd() {
        adLoader.loadVideoAd("", true, null);
    }

    /**
     * Freezes the countdown at its current value. resumeAd re-registers the controller and
     * continues from that same value.
     */
    public void pauseAd() {
        adLoader.block();
        pauseCounting();
    }

    /**
     * Unregisters the controller and clears any countdown, putting the button label back to 5s.
     */
    public void stopAd() {
        adLoader.unregister();
        stopCounting();
    }

    public void resumeAd() {
        adLoader.register();

        resumeCounting();
    }

    public void setFullScreenListener(FullScreenListener l) {
        adCloseListener = l;
    }

    /**
     * Shows the maximum reward as plain digits, without validating it.
     */
    public void setFullScreenMaxCoins(int maxCoins) {
        coinsView.setText("" + maxCoins);
        Logger.log("FullScreenAdView", "setFullScreenMaxCoins: " + maxCoins);
    }

    /**
     * Starts a fresh countdown: the flags and earnedCoins are reset, the button shows 5s, and the
     * first tick is posted one second later. The ticks at 1–4 s show 4, 3, 2 and 1. The tick at 5
     * s finds countdown at 1 and launches the video, unless the button already did.
     */
    public void startCounting() {
        Logger.log("FullScreenAdView", "startCounting: mCountdown=" + countdown);
        counting = true;
        paused = false;
        clicked = false;

        countdown = 5;
        earnedCoins = 0;

        if (watchButton != null) {
            String watch = "立即观看（" + countdown + "s）";
            watchButton.setText(watch);
        }

        handler.sendEmptyMessageDelayed(1, 1000);

        BiLogManager.getInstance().saveEvent("12-5-1", "show", new HashMap<>());
    }

    /**
     * Also runs right before each video launch. It removes every pending message, so no tick can
     * fire afterwards, and it resets the label to 5s whatever the countdown was.
     */
    public void stopCounting() {
        Logger.log("FullScreenAdView", "stopCounting: mCountdown=" + countdown);
        paused = false;
        counting = false;
        String watch = "立即观看（5s）";
        watchButton.setText(watch);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Acts only while counting and only for a logged-in user; otherwise the ticks keep running.
     * paused tells resumeCounting that a tick must be posted again.
     */
    public void pauseCounting() {
        if (!counting) return;
        if (!adCloseListener.isLoggedIn()) return;

        Logger.log("FullScreenAdView", "pauseCounting: ");
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void resumeCounting() {
        if (!counting) return;
        if (!adCloseListener.isLoggedIn()) return;

        Logger.log("FullScreenAdView", "resumeCounting: mCountdown=" + countdown);

        // Posting only when paused avoids starting a second tick chain if resume is called without
        // an earlier pause.
        if (paused) {
            paused = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("FullScreenAdView", "handleMessage: mCountdown=" + countdown);

            // Each tick above 1 decrements the countdown and posts itself again. At 1 the
            // countdown is over.
            if (countdown > 1) {
                countdown--;
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // clicked stops a second launch if the button already started the video. countdown
                // is pinned at 1, so the label written below reads 1s.
                if (!clicked) {
                    clicked = true;
                    countdown = 1;
                    stopCounting();

                    adLoader.loadVideoAd("", false, new FullScreenAdCloseListener(FullScreenAdView.this));
                }
            }

            // When the video launches this runs after stopCounting, so it overwrites the 5s label
            // with the current countdown.
            if (watchButton != null) {
                String watch = "立即观看（" + countdown + "s）";
                watchButton.setText(watch);
            }
        }
    };

    /**
     * Every label first takes textColor. Five specific background colours then swap in a matching
     * text colour for the labels and the ignore button. Any exception, such as a missing view, is
     * printed, and the remaining steps are skipped.
     */
    public void applyTheme(int bgColor, int textColor, boolean needPadding, boolean resetColor) {
        try {
            setBackgroundColor(bgColor);
            titleView.setTextColor(textColor);
            subtitleView.setTextColor(textColor);
            tipView.setTextColor(textColor);

            if (bgColor == 0xFFCEEAD3) {
                titleView.setTextColor(0xFF6EB283);
                subtitleView.setTextColor(0xFF6EB283);
                tipView.setTextColor(0xFF6EB283);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xFF6EB283);
            } else if (bgColor == 0xFFD3C2A4) {
                titleView.setTextColor(0xFFA88D5A);
                subtitleView.setTextColor(0xFFA88D5A);
                tipView.setTextColor(0xFFA88D5A);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xFFA88D5A);
            } else if (bgColor == 0xFFF5F5F5) {
                titleView.setTextColor(0xff666666);
                subtitleView.setTextColor(0xff666666);
                tipView.setTextColor(0xff666666);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xff666666);
            } else if (bgColor == 0xFFF4E1E7) {
                titleView.setTextColor(0xFFA2737B);
                subtitleView.setTextColor(0xFFA2737B);
                tipView.setTextColor(0xFFA2737B);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xFFA2737B);
            } else if (bgColor == 0xFF393431) {
                titleView.setTextColor(0xFFDADADA);
                subtitleView.setTextColor(0xFFDADADA);
                tipView.setTextColor(0xFFDADADA);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xFFDADADA);
            }

            View bottomBar = findViewById(R.id.bottom_bar);
            // Runs after the colour choices above, so needPadding's white text always wins.
            // Otherwise the bar is hidden, only the watch button turns white, and resetColor
            // switches the background to the mask drawable.
            if (needPadding) {
                ((TextView)findViewById(R.id.full_screen_title)).setTextColor(0xffffffff);
                ((TextView)findViewById(R.id.full_screen_subtitle)).setTextColor(0xffffffff);
                ((TextView)findViewById(R.id.full_screen_tip)).setTextColor(0xffffffff);
                ((TextView)findViewById(R.id.button_watch)).setTextColor(0xffffffff);
                ((TextView)findViewById(R.id.button_ignore)).setTextColor(0xffffffff);

                bottomBar.setVisibility(VISIBLE);
            } else {
                bottomBar.setVisibility(GONE);

                ((TextView)findViewById(R.id.button_watch)).setTextColor(0xffffffff);

                if (resetColor) {
                    setBackgroundResource(R.drawable.full_screen_mask_bg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
