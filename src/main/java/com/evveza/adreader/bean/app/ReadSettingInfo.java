/*
 * Mutable bag of reader display settings: text size and spacing, skin and colors, page-turn mode,
 * brightness, screen-off time, and the night and eye-care switches. Every field has a getter and a
 * setter, and save() hands the whole object to AppPrefs.saveReadSetting, so changes made through
 * setters stay in memory until save() is called.
 */
package com.evveza.adreader.bean.app;

import com.evveza.adreader.storage.AppPrefs;

/**
 * The reader's settings, stored as JSON under read_setting_name. A fresh setting has version 0,
 * which the reader migrates once (font size 7 becomes 25, line space 1.2).
 */
public class ReadSettingInfo {
    /**
     * Left at 0 by a new instance, and nothing in this class raises it, so whoever migrates the
     * setting must advance it through setVersion.
     */
    private int version;
    /**
     * Defaults to 7; newFontSize starts at 0 and is a separate field, so setting one never changes
     * the other.
     */
    private int fontSize = 7;
    private int newFontSize;
    /**
     * Starts at 0.0f on a new instance, not at any usable spacing, until a setter or migration
     * supplies one.
     */
    private float lineSpace;
    private int skin;
    private int bgColor;
    private int textColor;
    private int barBgColor;
    /** 1 cover, 2 simulation, 3 slide, 4 scroll (VIP) */
    private int flipPageMode = 1;
    private int brightness;
    /**
     * Defaults to true while brightness starts at 0, so a fresh setting carries no manual level.
     */
    private boolean systemBrightness = true;
    /**
     * A plain int with no unit stated here; 0 on a new instance.
     */
    private int closeScreenTime;
    private boolean night;
    private boolean openEye;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getNewFontSize() {
        return newFontSize;
    }

    public void setNewFontSize(int newFontSize) {
        this.newFontSize = newFontSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getSkin() {
        return skin;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBarBgColor() {
        return barBgColor;
    }

    public void setBarBgColor(int barBgColor) {
        this.barBgColor = barBgColor;
    }

    public int getFlipPageMode() {
        return flipPageMode;
    }

    public void setFlipPageMode(int flipPageMode) {
        this.flipPageMode = flipPageMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    public void setSystemBrightness(boolean systemBrightness) {
        this.systemBrightness = systemBrightness;
    }

    public int getCloseScreenTime() {
        return closeScreenTime;
    }

    public void setCloseScreenTime(int closeScreenTime) {
        this.closeScreenTime = closeScreenTime;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public boolean isOpenEye() {
        return openEye;
    }

    public void setOpenEye(boolean openEye) {
        this.openEye = openEye;
    }

    /**
     * Delegates to AppPrefs.saveReadSetting with this instance; call it after a group of setter
     * calls, since setters alone store nothing.
     */
    public void save() {
        AppPrefs.saveReadSetting(this);
    }
}
