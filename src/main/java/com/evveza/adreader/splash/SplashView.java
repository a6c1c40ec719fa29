/*
 * Splash screen contract. The presenter calls authLoginSuccess when login returns code 0 or 6.
 */
package com.evveza.adreader.splash;

import com.evveza.adreader.ui.BaseView;

public interface SplashView  extends BaseView<SplashPresenter> {
    void authLoginSuccess();

}
