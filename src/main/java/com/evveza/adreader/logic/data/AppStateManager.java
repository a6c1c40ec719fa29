package com.evveza.adreader.logic.data;

/**
 * How the app was started in this process: 1 for a normal start of a user who already chose a
 * reading preference.
 */
public class AppStateManager {

    private static final AppStateManager instance = new AppStateManager();

    private int launchType;

    public static AppStateManager getInstance() {
        return instance;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }
}
