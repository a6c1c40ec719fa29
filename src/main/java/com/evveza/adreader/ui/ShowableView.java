/*
 * Single-method interface that implementers use to report visibility through isShow.
 */
package com.evveza.adreader.ui;

public interface ShowableView {
     //自己所在的窗口是否展示
     boolean isShow();
}
