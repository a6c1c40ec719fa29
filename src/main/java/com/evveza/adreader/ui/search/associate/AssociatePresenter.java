/*
 * Contract for requesting suggestions for a word and cancelling requests in flight.
 */
package com.evveza.adreader.ui.search.associate;

public interface AssociatePresenter {

    /**
     * @param word 联想词
     */
    void search(String word);
    void cancel();
}
