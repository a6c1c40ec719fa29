/*
 * Splash screen actions: ad tab setup, app configuration fetch, and login.
 */
package com.evveza.adreader.splash;

public interface SplashPresenter {
    void loadAdTabType();
    void getAppInfo();
    void login();
}
