/*
 * Controls a main-screen pop-up ad: preload, show, dismiss, check visibility.
 */
package com.evveza.adreader.ui.main;

public interface MainPopAdController {

    void preload();

    void show();

    void dismiss();

    boolean isShowing();
}
