/*
 * Carries the settings for an ad prompt: an on switch, timing intervals, daily time and coin
 * limits, whether a dialog shows and how it closes, and a task id. No field is annotated, so by
 * default Gson binds each field to the JSON key that matches its name exactly, including case.
 * Accessors copy values without range checks.
 */
package com.evveza.adreader.bean.read;

public class WblAdCfg {

    /**
     * Under default naming the JSON key is "IsEnabled" with a capital I, which differs from the
     * accessor names isEnabled and setEnabled.
     */
    boolean  IsEnabled; //   	是否开启无限金币广告开关
    int  displayInterval;//    	弹窗间隔（秒）
    int   intervalAfterClose;   //	关闭后展示间隔（秒）
    /**
     * Units are mixed: this limit is in minutes while the intervals are in seconds, so a value of
     * 30 must be read as 1800 seconds before comparing it with them.
     */
    int   maxFreeTime;   //     	每日最大展示时长（分钟）
    int   maxCoins;//         	每日最大奖励金币数
    boolean isShowDialog;//     	是否需要展示弹框
    int   taskId;//            	任务id
    /**
     * isCanCloseDialog returns the raw value, so callers must apply the inverted meaning given in
     * the field comment.
     */
    boolean  canCloseDialog;//    	弹框是否可以点击外部空白关闭，false：可以，true：不可以

    public int getDisplayInterval() {
        return displayInterval;
    }

    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    public int getIntervalAfterClose() {
        return intervalAfterClose;
    }

    public void setIntervalAfterClose(int intervalAfterClose) {
        this.intervalAfterClose = intervalAfterClose;
    }

    public int getMaxFreeTime() {
        return maxFreeTime;
    }

    public void setMaxFreeTime(int maxFreeTime) {
        this.maxFreeTime = maxFreeTime;
    }

    public int getMaxCoins() {
        return maxCoins;
    }

    public void setMaxCoins(int maxCoins) {
        this.maxCoins = maxCoins;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isCanCloseDialog() {
        return canCloseDialog;
    }

    public void setCanCloseDialog(boolean canCloseDialog) {
        this.canCloseDialog = canCloseDialog;
    }

    public boolean isEnabled() {
        return IsEnabled;
    }

    public void setEnabled(boolean enabled) {
        IsEnabled = enabled;
    }
}
