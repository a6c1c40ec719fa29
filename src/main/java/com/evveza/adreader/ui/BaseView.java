/*
 * Generic view contract: a view accepts the presenter that drives it.
 */
package com.evveza.adreader.ui;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
