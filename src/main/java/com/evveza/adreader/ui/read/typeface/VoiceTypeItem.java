package com.evveza.adreader.ui.read.typeface;

/**
 * One typeface the reader can use: its type number and the name shown.
 */
public class VoiceTypeItem {
    public int type;
    public String name;

    public VoiceTypeItem(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
