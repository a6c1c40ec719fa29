/*
 * Supplies the title string of whatever implements it, on request.
 */
package com.evveza.adreader.view.purchase;

public interface TitleProvider {
    String getTitle();
}
