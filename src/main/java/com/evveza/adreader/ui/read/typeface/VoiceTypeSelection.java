/*
 * Keeps the reader's typeface number in the app preferences under one key, read back as 0 when
 * unset. Each setType also raises a changed flag, which setChanged can set or clear.
 */
package com.evveza.adreader.ui.read.typeface;

import com.evveza.adreader.util.AppHelper;

/**
 * The typeface chosen for reading, kept across starts.
 */
public class VoiceTypeSelection {
    private static final VoiceTypeSelection instance = new VoiceTypeSelection();

    private static final String KEY_TYPE = "read_typeface_type";

    private boolean changed;

    public static VoiceTypeSelection getInstance() {
        return instance;
    }

    public int getType() {
        return AppHelper.getInt(KEY_TYPE, 0);
    }

    public void setType(int type) {
        AppHelper.putInt(KEY_TYPE, type);
        changed = true;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
