/*
 * Plain mutable record of a date string and two counters, times and promptTimes, each reached
 * through its own getter and setter pair.
 */
package com.evveza.adreader.bean.ad;

/** How often an ad site was shown on date. */
public class AdShowTimes {
    private String date;
    private int times;
    /**
     * Kept apart from times; both counters start at 0 on a new instance.
     */
    private int promptTimes;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getPromptTimes() {
        return promptTimes;
    }

    public void setPromptTimes(int promptTimes) {
        this.promptTimes = promptTimes;
    }
}
