/*
 * Runs a reading timer that fires a Handler tick every tickSeconds while running and reports
 * elapsed time to the callback and the application. Once loadConfig has supplied a target
 * duration, weights and a daily limit, each full duration picks a weighted random coin amount and
 * reports it through TaskApi, counting sends in a record saved to AppPrefs until maxTimes is
 * reached. The timer stops itself when maxIdleSeconds pass since lastTickTime, so callers keep it
 * alive by calling startTiming or begin. loadConfig should come before ticking, since rewards and
 * onTick need it.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.task.ReadTaskConf;
import com.evveza.adreader.bean.task.ReadTimerCoins;
import com.evveza.adreader.service.api.TaskApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ReadTimerController {
    private Context context;
    private TimerCallback callback;

    /**
     * Ticks counted since the last completed duration or reset; each tick stands for tickSeconds
     * of reading.
     */
    private int secondsCount;
    private int tickSeconds;
    private int targetSeconds;
    private int maxTimes;
    /**
     * A tick calls stop once this many seconds have passed since lastTickTime, which only begin
     * and scheduleTick refresh.
     */
    private int maxIdleSeconds;
    private long lastTickTime;
    private boolean running;

    private ReadTimerCoins timerRecord;
    private List<ReadTaskConf.CoinsConf> coinsConfs;

    /**
     * Set by loadConfig and cleared after a failed report; rewards and onTick both need it.
     */
    private boolean configured;
    /**
     * Set true after a successful reward report; nothing in this class clears it.
     */
    public boolean rewardSent;

    public interface TimerCallback {
        void onTick(int percent, int coins, int seconds);

        void onTickForReadTask(int seconds);

        boolean isUserBind();

        void onConfigLoaded(ReadTaskConf conf);
        void onStart();
        void onFinish();
    }

    /**
     * Half-open weight interval [rangeStart, rangeEnd) that maps to a coin amount.
     */
    static class CoinsRange {
        public int coins;
        public int rangeStart;
        public int rangeEnd;

        CoinsRange(int coins, int rangeStart, int rangeEnd) {
            this.coins = coins;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }

    public ReadTimerController(Context context, TimerCallback callback) {
        this.context = context;
        this.secondsCount = 0;
        this.tickSeconds = 2;
        this.maxIdleSeconds = 45;
        this.targetSeconds = 60;
        this.maxTimes = 0;
        this.running = false;
        this.configured = false;
        this.callback = callback;
        // Persisted send count and its date from AppPrefs; reloaded before a report when the date
        // has changed.
        this.timerRecord = AppPrefs.getReadTimerCoins();
    }

    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!running)
                    return;

                secondsCount++;
                // Percent of targetSeconds covered; with tickSeconds 2 and targetSeconds 60,
                // secondsCount 15 gives 50 and secondsCount 30 gives 100.
                int progress = (int) ((secondsCount * tickSeconds) / (float) targetSeconds * 100);
                int coins = 0;
                if (progress >= 100 && configured) {
                    // The count restarts once 100 is reached with a config, whether or not a
                    // reward is sent; without a config progress keeps climbing past 100.
                    secondsCount = 0;
                    /*
                     * 阅读时长达到了
                     * */
                    if (timerRecord.getSentTimes() < maxTimes && callback.isUserBind()) {
                        // 没到当天的限定次数
                        coins = pickRandomCoins();
                        if (coins > 0) {
                            try {
                                // 上报阅读时长奖励
                                if (!AppUtils.getCurrentDate().equals(timerRecord.getDate())) {
                                    // 跨天了
                                    timerRecord = AppPrefs.getReadTimerCoins();
                                }
                                // Both a non-zero response code and a failure set sentTimes to
                                // maxTimes and clear configured, so no further reward is tried in
                                // this session and onFinish always fires.
                                TaskApi.instance().addReadTimerRecord(context, coins, new ApiListener() {
                                    @Override
                                    public void onResponse(ApiResponse response) {
                                        if (response.getCode() == 0) {
                                            rewardSent = true;
                                            // Success increments and saves the count, and fires
                                            // onFinish once the daily limit is reached.
                                            timerRecord.setSentTimes(timerRecord.getSentTimes() + 1);
                                            AppPrefs.saveReadTimerCoins(timerRecord);

                                            if (timerRecord.getSentTimes() >= maxTimes) {
                                                // 达到最大的阅读时长挂机次数，中止挂机
                                                callback.onFinish();
                                            }
                                        } else {
                                            // 如果报错了，就当作次数达到次数了，不在这次阅读中上报
                                            configured = false;
                                            timerRecord.setSentTimes(maxTimes);
                                            AppPrefs.saveReadTimerCoins(timerRecord);

                                            if (timerRecord.getSentTimes() >= maxTimes) {
                                                // 达到最大的阅读时长挂机次数，中止挂机
                                                callback.onFinish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errorMessage) {
                                        // 如果报错了，就当作次数达到次数了，不在这次阅读中上报
                                        configured = false;
                                        timerRecord.setSentTimes(maxTimes);
                                        AppPrefs.saveReadTimerCoins(timerRecord);

                                        if (timerRecord.getSentTimes() >= maxTimes) {
                                            // 达到最大的阅读时长挂机次数，中止挂机
                                            callback.onFinish();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // onTick reports progress only while rewards are still possible, whereas
                // onTickForReadTask and the app-wide read seconds count every tick.
                if (configured && timerRecord.getSentTimes() < maxTimes && callback.isUserBind()) {
                    callback.onTick(progress, coins, tickSeconds);
                }
                if (callback != null && callback.isUserBind()) {
                    callback.onTickForReadTask(tickSeconds);
                }

                ((EvveZaApplication) context.getApplicationContext()).incrReadSeconds(tickSeconds);

                Date now = new Date();
                // Stops without rescheduling once maxIdleSeconds, 45 by default, have passed since
                // lastTickTime; a tick 46 seconds after begin ends the timer until startTiming is
                // called again.
                if (now.getTime() - lastTickTime >= maxIdleSeconds * 1000) {
                    // 超过最长计时时间，停止挂机
                    stop();
                    return;
                }

                if (tickSeconds <= 0)
                    return;
                tickHandler.sendEmptyMessageDelayed(1, tickSeconds * 1000);
            }
        }
    };

    /**
     * Picks a coin amount with probability proportional to weight. Weights 3 and 1 for 10 and 50
     * coins give ranges [0,3) and [3,4); nextInt(4) returning 0 to 2 picks 10, and 3 picks 50.
     * Returns 0 without configs; the weights must total more than 0, because nextInt rejects a
     * bound of 0.
     */
    private int pickRandomCoins() {
        if (coinsConfs != null && coinsConfs.size() > 0) {
            List<CoinsRange> ranges = new ArrayList<>();
            int scop = 0;
            for (ReadTaskConf.CoinsConf conf : coinsConfs) {
                CoinsRange cr = new CoinsRange(conf.getCoins(), scop, scop + conf.getWeight());
                ranges.add(ranges.size(), cr);

                scop = scop + conf.getWeight();
            }

            int randomNo = new Random().nextInt(scop);
            for (CoinsRange cr : ranges) {
                if (randomNo >= cr.rangeStart && randomNo < cr.rangeEnd) {
                    return cr.coins;
                }
            }
        }

        return 0;
    }

    public void begin() {
        // Starts ticking without clearing the accumulated count.
        lastTickTime = new Date().getTime();
        startTiming(false);
    }

    public boolean stop() {
        tickHandler.removeCallbacksAndMessages(null);
        running = false;
        return true;
    }

    /**
     * Clearing running first forces scheduleTick to restart the tick chain and refresh
     * lastTickTime, so each call pushes back the idle stop; reset true also restarts progress.
     */
    public boolean startTiming(boolean reset) {
        if (reset) {
            this.secondsCount = 0;
        }

        running = false;
        tickHandler.removeCallbacksAndMessages(null);
        return scheduleTick();
    }

    /**
     * Overwrites the in-memory send count with the server's done count without saving it.
     */
    public void syncDoneTimes(ReadTaskConf conf) {
        if (conf == null)
            return;

        try {
            int times = conf.getDoneTimes();
            timerRecord.setSentTimes(times);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the reward duration, weights and daily limit, then on the UI thread reports the config
     * and calls onFinish or onStart depending on whether the limit is met. The cast needs an
     * Activity context; otherwise the exception is caught after the fields are already set, and no
     * callback runs.
     */
    public void loadConfig(ReadTaskConf conf) {
        if (conf == null)
            return;

        try {
            configured = true;
            coinsConfs = conf.getConfs();
            targetSeconds = conf.getDuration();
            maxTimes = conf.getMaxTimes();

            int sentTimes = conf.getDoneTimes();
            timerRecord.setSentTimes(sentTimes);

            ((Activity)context).runOnUiThread(() -> {
                callback.onConfigLoaded(conf);
                if (timerRecord.getSentTimes() >= maxTimes) {
                    callback.onFinish();
                } else {
                    callback.onStart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean scheduleTick() {
        // An already running timer returns true without touching lastTickTime.
        if (running) {
            return true;
        }

        if (tickSeconds <= 0)
            return false;

        lastTickTime = new Date().getTime();
        tickHandler.sendEmptyMessageDelayed(1, tickSeconds * 1000);
        running = true;
        return true;
    }

    /**
     * Stops ticking, restarts progress and saves the send count record.
     */
    public void reset() {
        this.secondsCount = 0;
        this.running = false;
        tickHandler.removeCallbacksAndMessages(null);

        AppPrefs.saveReadTimerCoins(timerRecord);
    }
}
