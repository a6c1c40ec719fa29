package com.evveza.adreader.bus;

/**
 * Tells the listening service that the voice or engine was switched.
 */
public class SpeechSwitchEvent {
}
