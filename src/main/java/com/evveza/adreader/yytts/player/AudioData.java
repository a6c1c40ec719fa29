package com.evveza.adreader.yytts.player;

import com.evveza.adreader.yytts.AudioPlayBean;

/**
 * What the player publishes: its status, the position and length of the audio, a message and the
 * chapter it plays.
 */
public class AudioData {
    public int status;
    public long total;
    public long current;
    public String msg;
    public AudioPlayBean autoBean;

    public AudioData status(int status) {
        this.status = status;
        return this;
    }

    public AudioData total(long total) {
        this.total = total;
        return this;
    }

    public AudioData current(long current) {
        this.current = current;
        return this;
    }

    public AudioData msg(String msg) {
        this.msg = msg;
        return this;
    }

    public void setAutoBean(AudioPlayBean bean) {
        this.autoBean = bean;
    }
}
