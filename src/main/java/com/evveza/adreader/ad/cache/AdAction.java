/*
 * Callback interface with one no-argument run method returning nothing.
 */
package com.evveza.adreader.ad.cache;

public interface AdAction {
    void run();
}
