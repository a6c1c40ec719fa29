package com.evveza.adreader.bus;

/**
 * Asks the screen in front to deal with the listening permission ("requestPermission": the free
 * listening time is used up).
 */
public class SpeechPermissionEvent {
    private final String action;

    public SpeechPermissionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
