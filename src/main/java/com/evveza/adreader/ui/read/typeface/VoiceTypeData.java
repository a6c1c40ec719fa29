package com.evveza.adreader.ui.read.typeface;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The typefaces the reader offers, each on a face the system has.
 */
public class VoiceTypeData {
    private static final VoiceTypeData instance = new VoiceTypeData();

    private final List<VoiceTypeItem> list = new ArrayList<>();

    private VoiceTypeData() {
        list.add(new VoiceTypeItem(0, "系统字体"));
        list.add(new VoiceTypeItem(1, "衬线字体"));
        list.add(new VoiceTypeItem(2, "等宽字体"));
    }

    public static VoiceTypeData getInstance() {
        return instance;
    }

    public List<VoiceTypeItem> getList() {
        return list;
    }

    /** The face for a type number; unknown types get the system face. */
    public Typeface getTypeface(int type) {
        switch (type) {
            case 1:
                return Typeface.SERIF;
            case 2:
                return Typeface.MONOSPACE;
            default:
                return Typeface.DEFAULT;
        }
    }
}
