/*
 * Wraps one platform MediaPlayer behind the Player interface and passes its callbacks to a single
 * PlayerListener. Callers go reset, setDataSource, prepare; the asynchronous prepare's callback
 * sets the prepared flag, applies the stored speed, seeks to the start position and reports
 * onPrepared. Only after that do start, pause, seekTo and the position and duration getters act.
 * The prepared flag is cleared by reset, stop, release and any player error. The speed lives in a
 * field, so a new source plays at the last speed set.
 */
package lib.app.reader.tts.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

/**
 * The player on the platform's MediaPlayer. It prepares asynchronously, seeks to the start
 * position once prepared, and keeps the speed across sources.
 */
public class PlayerImpl implements Player {
    /**
     * Null after release; reset builds a new one.
     */
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private float speed = 1.0f;
    /**
     * Read only in the prepared callback, so it applies to the source set last before prepare.
     */
    private long startPosition;
    /**
     * Gates start, pause, seekTo and the getters; a stopped or failed player must be prepared
     * again before it plays.
     */
    private boolean prepared;
    /**
     * Last source reported through onUrlChanged, used to fire that callback only on a change.
     */
    private String url;

    public PlayerImpl() {
        create();
    }

    private void create() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            applySpeed();
            // A start of 0 needs no seek; positions are cast to int milliseconds, as MediaPlayer
            // takes them.
            if (startPosition > 0) {
                mp.seekTo((int) startPosition);
            }
            if (listener != null) {
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) {
                listener.onError(what, extra, "MediaPlayer error " + what + "/" + extra);
            }
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onInfo(what, extra);
            }
            // False leaves the info unhandled; the listener only observes it.
            return false;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) {
                listener.onProgress(percent);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void reset() {
        prepared = false;
        if (mediaPlayer == null) {
            create();
        }
        // MediaPlayer accepts setDataSource only in its idle state, which reset returns it to.
        mediaPlayer.reset();
    }

    @Override
    public void setDataSource(String url, long startPosition) {
        this.startPosition = startPosition;
        try {
            mediaPlayer.setDataSource(url);
            // Setting the same address again, such as after a seek-less replay, reports no change;
            // after release the field is null, so the next source always reports.
            if (url != null && !url.equals(this.url)) {
                this.url = url;
                if (listener != null) {
                    listener.onUrlChanged(url);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(-1, 0, e.getMessage());
            }
        }
    }

    @Override
    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onError(-1, 0, e.getMessage());
            }
        }
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
            // Reapplied after start so the stored speed holds for this playback.
            applySpeed();
        }
    }

    @Override
    public void pause() {
        // Pausing a prepared player that is not playing is skipped.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
        }
        // Cleared even when not prepared, so start stays a no-op until the next prepare.
        prepared = false;
    }

    @Override
    public void release() {
        prepared = false;
        url = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        // Before prepare this only stores the value; the prepared callback applies it.
        applySpeed();
    }

    /** The speed takes effect only on a prepared player; a paused one stays paused. */
    private void applySpeed() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        try {
            // Read before the change, because setting playback parameters can start a paused
            // player.
            boolean playing = mediaPlayer.isPlaying();
            PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
            if (!playing) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(-1, 0, e.getMessage());
            }
        }
    }

    @Override
    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
}
