package com.evveza.adreader.bus;

/**
 * Asks the home screen to show the login prompt of the welfare page.
 */
public class BenefitLoginEvent {
}
