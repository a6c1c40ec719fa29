/*
 * Mutable record of a user id, a date string and a sentTimes count; unlike the read-only beans
 * here it has setters, so callers fill and update it.
 */
package com.evveza.adreader.bean.task;

public class ReadTimerCoins {
    private String userId;
    private String date;
    private int sentTimes;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSentTimes() {
        return sentTimes;
    }

    public void setSentTimes(int sentTimes) {
        this.sentTimes = sentTimes;
    }
}
