package com.evveza.adreader.service.bdTts.util;

import com.baidu.tts.client.TtsMode;

/**
 * Settings of the Baidu speech engine: the app synthesizes from the offline models it downloads.
 */
public class TtsConstants {
    public static final TtsMode MODE = TtsMode.OFFLINE;
    /** Engine parameter: the speaker (voice) number. */
    public static final String PARAM_SPEAKER = "spk";
    /** Engine parameter: the offline licence serial number. */
    public static final String PARAM_SN = "sn";

    private TtsConstants() {
    }
}
