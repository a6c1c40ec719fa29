/*
 * Counts listening time by ticking a Handler every intervalSeconds. start() schedules the first
 * tick, and each tick adds the interval to the application's total only when the play state is
 * "iflyPlaying" and the synthesizer is speaking, then schedules the next tick; stop() drops all
 * pending ticks.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.SpeechSynthesizer;
import com.evveza.adreader.activity.EvveZaApplication;

public class ListenTimer {
    public Context context;
    /**
     * Each counted tick adds exactly this many seconds, so the total grows in steps of 2 by
     * default.
     */
    public int intervalSeconds;

    public ListenTimer(Context context) {
        this.context = context;
        this.intervalSeconds = 2;
    }

    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        //判断状态是不是“正在播放”，只有在“正在播放”的时候才计时
                        if (EvveZaApplication.playState.equals("iflyPlaying") && SpeechSynthesizer.getSynthesizer().isSpeaking()) {
                            ((EvveZaApplication) getContext().getApplicationContext()).incrListenSeconds(intervalSeconds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The next tick is scheduled even when this one was not counted or threw, so
                    // the loop runs until stop(); with 2 seconds the delay is 2000 ms.
                    getHandler().sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                    break;
            }
        }
    };

    private Context getContext() {
        return context;
    }

    private Handler getHandler() {
        return timerHandler;
    }

    public boolean start() {
        // A zero or negative interval is refused and nothing is scheduled.
        if (intervalSeconds <= 0) {
            return false;
        }
        // Removing a pending tick first keeps repeated start() calls from running two loops at
        // once.
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessageDelayed(1, intervalSeconds * 1000);
        return true;
    }

    public void stop() {
        // A null token removes every message and callback on this handler, which ends the loop.
        getHandler().removeCallbacksAndMessages(null);
    }

}
