package lib.app.reader.tts.player;

/**
 * What the audio player reports to its owner.
 */
public interface PlayerListener {
    void onProgress(int progress);

    void onError(int what, int extra, String msg);

    void onVideoSizeChanged(int width, int height);

    void onInfo(int what, int extra);

    void onPrepared();

    void onUrlChanged(String url);

    void onSeekComplete();

    void onComplete();
}
