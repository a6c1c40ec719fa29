/*
 * Holds text-to-speech unlock settings as private fields behind plain getters and setters, with no
 * logic; each value stays 0 or null until a setter or a field-level deserializer fills it.
 */
package com.evveza.adreader.bean.app;

import java.io.Serializable;

/**
 *  语音配置
 * */
public class TtsConfigBean implements Serializable {
    /**
     * 解锁分钟数
     **/
    private int unlockMinute;
    /**
     * 语音大小
     **/
    private int audioSize;
    /**
     * 解锁次数
     **/
    private int unlockCount;
    /**
     * 语音下载链接
     **/
    private String audioDownloadUrl;
    /**
     * vip跳转链接
     **/
    private String vipJumpUrl;

    /**
     * The class is Serializable with no declared serialVersionUID. Adding or removing fields
     * changes the computed serialVersionUID, so older serialized copies can no longer be read.
     */
    public String getAudioDownloadUrl() {
        return audioDownloadUrl;
    }

    public int getAudioSize() {
        return audioSize;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public int getUnlockMinute() {
        return unlockMinute;
    }

    public String getVipJumpUrl() {
        return vipJumpUrl;
    }

    public void setAudioDownloadUrl(String audioDownloadUrl) {
        this.audioDownloadUrl = audioDownloadUrl;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public void setUnlockCount(int unlockCount) {
        this.unlockCount = unlockCount;
    }

    public void setUnlockMinute(int unlockMinute) {
        this.unlockMinute = unlockMinute;
    }

    public void setVipJumpUrl(String vipJumpUrl) {
        this.vipJumpUrl = vipJumpUrl;
    }
}
