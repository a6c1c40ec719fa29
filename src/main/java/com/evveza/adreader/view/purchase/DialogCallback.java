/*
 * Lets a dialog's owner be asked to close it or handle going back.
 */
package com.evveza.adreader.view.purchase;

public interface DialogCallback {
    void close();
    void checkGoBack(boolean isBack);
}
