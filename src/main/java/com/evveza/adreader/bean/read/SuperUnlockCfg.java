/*
 * enableSuperUnlock() turns the raw int into a boolean: only exactly 1 means on, any other value,
 * 0 included, means off.
 */
package com.evveza.adreader.bean.read;

public class SuperUnlockCfg {
    private int enableSuperUnlock;
    private int chapterNum;

    public int getChapterNum() {
        return chapterNum;
    }

    public boolean enableSuperUnlock() {
        return enableSuperUnlock == 1;
    }
}
