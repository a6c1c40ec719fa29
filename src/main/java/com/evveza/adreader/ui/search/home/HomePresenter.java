/*
 * Contract for loading the search start page and cancelling a load in flight.
 */
package com.evveza.adreader.ui.search.home;

public interface HomePresenter {
    void loadHome();

    void cancel();
}
