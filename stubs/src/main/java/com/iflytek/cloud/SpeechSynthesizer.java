/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the app never starts it, so it never speaks. */
package com.iflytek.cloud;

public class SpeechSynthesizer {
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getSynthesizer() {
        return INSTANCE;
    }

    public boolean isSpeaking() {
        return false;
    }
}
