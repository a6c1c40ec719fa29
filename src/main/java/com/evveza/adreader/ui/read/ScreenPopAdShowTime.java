/*
 * Process-wide count of screen pop-ad shows, read from AppPrefs once when the class loads and held
 * in memory; callers update it with setShowTime.
 */
package com.evveza.adreader.ui.read;

import com.evveza.adreader.storage.AppPrefs;

public class ScreenPopAdShowTime {

    private int showTime = 0;
    private static ScreenPopAdShowTime instance = new ScreenPopAdShowTime();

    private ScreenPopAdShowTime() {
        showTime =AppPrefs.getTodayCountByKey("read_screen_pop_ad_show_time");
    }

    public static ScreenPopAdShowTime getInstance() {
        return instance;
    }

    public int getShowTime() {
        return showTime;
    }

    public void saveShowTime() {
        // Only a positive count is written back, so a zero in memory never overwrites the stored
        // value.
        if(showTime > 0) {
            AppPrefs.saveDatedCount("read_screen_pop_ad_show_time", showTime);
        }
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
