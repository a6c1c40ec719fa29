/*
 * Requests and releases audio focus for spoken playback. On API 26 and later it uses an
 * AudioFocusRequest; before that it uses the older stream-based call on STREAM_MUSIC. The instance
 * is itself the system's focus-change listener and forwards each change to the change listener set
 * here. requestFocus also passes its result code to the result listener before returning it.
 * Either listener may be set at any time and is skipped while null.
 */
package com.evveza.adreader.service.speech;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Holds the audio focus for listening. Focus changes go to the change listener; the outcome of
 * each request goes to the result listener.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    public interface OnHandleResultListener {
        void onHandleResult(int result);
    }

    public interface OnAudioFocusChangeListener {
        void onAudioFocusChange(int focusChange);
    }

    private final AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private OnHandleResultListener resultListener;
    private OnAudioFocusChangeListener changeListener;

    public AudioFocusManager(Context context) {
        // The application context keeps the manager from holding on to the caller's activity.
        // getSystemService can return null, and requestFocus and releaseFocus both check for that.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnHandleResultListener(OnHandleResultListener listener) {
        this.resultListener = listener;
    }

    public void setOnAudioFocusChangeListener(OnAudioFocusChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Asks for lasting focus for spoken audio; returns AudioManager's request result.
     */
    public int requestFocus() {
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is built once and reused, so releaseFocus abandons the same object that
            // was granted. setWillPauseWhenDucked makes the system report a duck to the listener
            // instead of lowering the volume itself.
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // The result listener hears every outcome, granted, failed or delayed, before the caller
        // does.
        if (resultListener != null) {
            resultListener.onHandleResult(result);
        }
        return result;
    }

    public void releaseFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If requestFocus was never called on API 26 or later, there is no request object and
            // nothing to abandon.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (changeListener != null) {
            changeListener.onAudioFocusChange(focusChange);
        }
    }
}
