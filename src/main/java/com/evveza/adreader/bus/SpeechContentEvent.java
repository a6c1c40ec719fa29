package com.evveza.adreader.bus;

/**
 * Work on the text being read aloud that the listening service runs on its background thread.
 */
public class SpeechContentEvent {
    private final Runnable task;

    public SpeechContentEvent(Runnable task) {
        this.task = task;
    }

    public void process() {
        task.run();
    }
}
