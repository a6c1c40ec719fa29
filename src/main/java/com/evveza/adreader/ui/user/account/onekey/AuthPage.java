/*
 * Lifecycle of a one-key login page: show, release and resume.
 */
package com.evveza.adreader.ui.user.account.onekey;

public interface AuthPage {

    public void show();

    public void release();

    public void onResume();

}
