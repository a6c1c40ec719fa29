/* Stand-in for the Baidu text-to-speech SDK (com.baidu.tts): no sound; reports speech start, progress and finish for each text. */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Speaks nothing aloud: each queued text is "spoken" on a background thread in PROGRESS_STEPS steps of
 * STEP_MS, reporting synthesis start, speech start, progress by character index, then synthesis and speech
 * finish, and moves on to the next text. pause() holds the current text where it is, resume() goes on from
 * there, stop() drops the queue; release() also forgets the listener until the next setup.
 */
public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final int PROGRESS_STEPS = 5;
    public static final long STEP_MS = 30;
    /** Result code of a call that was taken. */
    public static final int SUCCESS = 0;
    /** Result code of speak or batchSpeak before initTts. */
    public static final int ERROR_NOT_READY = -1;

    private static SpeechSynthesizer instance;

    private final Handler handler;
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag current;
    private int step;
    private boolean paused;
    private boolean initialized;

    private SpeechSynthesizer() {
        HandlerThread thread = new HandlerThread("tts-stand-in");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    /** The stand-in plays no audio, so it needs no context. */
    public void setContext(Context context) {
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return SUCCESS;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return SUCCESS;
    }

    /** Models, voice, volume, speed and pitch shape the sound, and the stand-in makes none. */
    public int setParam(String key, String value) {
        return SUCCESS;
    }

    public synchronized int initTts(TtsMode mode) {
        initialized = true;
        return SUCCESS;
    }

    public int speak(String text, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(utteranceId);
        return enqueue(bag);
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            int result = enqueue(bag);
            if (result != SUCCESS) return result;
        }
        return SUCCESS;
    }

    private synchronized int enqueue(SpeechSynthesizeBag bag) {
        if (!initialized) return ERROR_NOT_READY;
        if (bag.getText() == null) bag.setText("");
        queue.add(bag);
        if (current == null && !paused) handler.post(this::next);
        return SUCCESS;
    }

    public synchronized int pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
        return SUCCESS;
    }

    public synchronized int resume() {
        if (!paused) return SUCCESS;
        paused = false;
        handler.post(current != null ? this::advance : this::next);
        return SUCCESS;
    }

    public synchronized int stop() {
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        current = null;
        paused = false;
        return SUCCESS;
    }

    public synchronized int release() {
        stop();
        listener = null;
        initialized = false;
        return SUCCESS;
    }

    /** Starts the next queued text, if any. */
    private void next() {
        SpeechSynthesizeBag bag;
        SpeechSynthesizerListener target;
        synchronized (this) {
            if (paused || current != null || queue.isEmpty()) return;
            bag = queue.poll();
            current = bag;
            step = 0;
            target = listener;
        }
        if (target != null) {
            target.onSynthesizeStart(bag.getUtteranceId());
            target.onSpeechStart(bag.getUtteranceId());
        }
        schedule(bag);
    }

    /** Schedules the next step of bag, unless it was paused, stopped or replaced meanwhile. */
    private synchronized void schedule(SpeechSynthesizeBag bag) {
        if (!paused && current == bag) handler.postDelayed(this::advance, STEP_MS);
    }

    /** Reports one step of progress through the current text; after the last step, its finish. */
    private void advance() {
        SpeechSynthesizeBag bag;
        SpeechSynthesizerListener target;
        int length;
        int done;
        synchronized (this) {
            if (paused || current == null) return;
            bag = current;
            step++;
            target = listener;
            length = bag.getText().length();
            done = step >= PROGRESS_STEPS ? length : length * step / PROGRESS_STEPS;
        }
        String id = bag.getUtteranceId();
        if (target != null) {
            target.onSynthesizeDataArrived(id, new byte[0], done, length - done);
            target.onSpeechProgressChanged(id, done);
        }
        if (done < length) {
            schedule(bag);
            return;
        }
        synchronized (this) {
            if (current != bag) return;
            current = null;
        }
        if (target != null) {
            target.onSynthesizeFinish(id);
            target.onSpeechFinish(id);
        }
        synchronized (this) {
            if (!paused) handler.post(this::next);
        }
    }
}
