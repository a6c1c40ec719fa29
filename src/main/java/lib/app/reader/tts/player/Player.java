package lib.app.reader.tts.player;

/**
 * Plays one audio address at a time, from a given start position and at a given speed.
 */
public interface Player {
    void reset();

    void setDataSource(String url, long startPosition);

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    float getSpeed();

    void setSpeed(float speed);

    void seekTo(long position);

    void setListener(PlayerListener listener);
}
