package com.evveza.adreader.bus;

/**
 * Asks for the user's VIP state to be fetched again.
 */
public class VipInfoEvent {
}
