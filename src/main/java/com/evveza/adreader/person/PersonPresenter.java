/*
 * Contract for loading the person screen's data and cancelling that load.
 */
package com.evveza.adreader.person;

public interface PersonPresenter {
    void loadPersonInfo();
    void cancel();
}
