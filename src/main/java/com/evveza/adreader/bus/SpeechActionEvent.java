package com.evveza.adreader.bus;

/**
 * A state change reported by the listening service ("onSpeakBegin", "onCompleted",
 * "close_speech", "no_next_chapter" ...).
 */
public class SpeechActionEvent {
    private final String action;

    public SpeechActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
