package com.evveza.adreader.yytts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's audio for one chapter: the file's address and its text segments. The segment
 * being read is kept for the highlight.
 */
public class AudioBean implements Serializable {
    private int chapterId;
    private String audioUrl;
    private ArrayList<AudioProgressBean> progressBeans;
    private transient AudioProgressBean audioProgressBean;

    public int getChapterId() {
        return chapterId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public ArrayList<AudioProgressBean> getProgressBeans() {
        return progressBeans;
    }

    public AudioProgressBean getAudioProgressBean() {
        return audioProgressBean;
    }

    public void setAudioProgressBean(AudioProgressBean audioProgressBean) {
        this.audioProgressBean = audioProgressBean;
    }
}
