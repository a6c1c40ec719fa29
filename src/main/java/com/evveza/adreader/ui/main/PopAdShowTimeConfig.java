/*
 * Singleton holding today's pop-up ad show count, read from AppPrefs under one key when the class
 * loads; setShowTime changes only memory, and saveShowTime writes the value back as a dated count,
 * skipping zero or negative values.
 */
package com.evveza.adreader.ui.main;

import com.evveza.adreader.storage.AppPrefs;

public class PopAdShowTimeConfig {

    private static PopAdShowTimeConfig instance = new PopAdShowTimeConfig();

    private int showTime = AppPrefs.getTodayCountByKey("main_screen_pop_ad_show_time");

    private PopAdShowTimeConfig() {
    }

    public static PopAdShowTimeConfig getInstance() {
        return instance;
    }

    public int getShowTime() {
        return showTime;
    }

    public void saveShowTime() {
        if (showTime <= 0) {
            return;
        }
        AppPrefs.saveDatedCount("main_screen_pop_ad_show_time", showTime);
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
