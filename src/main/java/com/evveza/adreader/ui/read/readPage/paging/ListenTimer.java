/*
 * Sends a listening-time report every intervalSeconds, which the constructor fixes at 2, while
 * speech playback is active. start posts the first ACTION_LISTEN_REPORT message one interval
 * ahead. handleMessage reports and then re-posts the message, so the loop keeps ticking until stop
 * clears the pending messages. The optional BookChapterProvider supplies the book and chapter ids
 * on each tick.
 */
package com.evveza.adreader.ui.read.readPage.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ui.read.readPage.listen.ListenReporter;
import com.evveza.adreader.service.speech.SpeechService;

public class ListenTimer {
    public final static int ACTION_LISTEN_REPORT = 1;

    public interface BookChapterProvider {
        int bookId();

        int chapterId();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick reports only when playState equals "iflyPlaying" and SpeechService is
            // running, and uses 0 for both ids when no provider is set. The re-post below runs
            // even when that check fails or report throws, so paused playback just skips ticks.
            switch (msg.what) {
                case ACTION_LISTEN_REPORT:
                    try {
                        if (EvveZaApplication.playState.equals("iflyPlaying") &&
                                SpeechService.isRunning()) {
                            int bookId = 0, chapterId = 0;
                            if (listener != null) {
                                bookId = listener.bookId();
                                chapterId = listener.chapterId();
                            }
                            ListenReporter.getInstance().report(intervalSeconds, bookId, chapterId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(ACTION_LISTEN_REPORT, intervalSeconds * 1000L);
                    break;
            }
        }
    };
    private Context context;
    private int intervalSeconds;
    private ListenTimer.BookChapterProvider listener;

    public ListenTimer(Context context) {
        this.context = context;
        this.intervalSeconds = 2;
    }

    public void setListener(ListenTimer.BookChapterProvider listener) {
        this.listener = listener;
    }

    /**
     * Returns false and schedules nothing when intervalSeconds is not positive. With the value 2
     * the first tick comes 2000 ms after the call.
     */
    public boolean start() {
        if (intervalSeconds > 0) {
            handler.sendEmptyMessageDelayed(ACTION_LISTEN_REPORT, intervalSeconds * 1000);
            return true;
        }
        return false;
    }

    public void stop() {
        // Passing null clears every pending message and callback on this handler, which ends the
        // repeating loop.
        handler.removeCallbacksAndMessages(null);
    }
}
