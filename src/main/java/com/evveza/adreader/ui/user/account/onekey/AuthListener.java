/*
 * Receives taps on the qqLogin, wxLogin, switch and back views that DefaultAuthPage adds to the
 * auth page, plus forwarded activity results.
 */
package com.evveza.adreader.ui.user.account.onekey;

import android.app.Activity;
import android.content.Intent;

public interface AuthListener {

    void umengQQLogin(Activity activity);

    void umengWXlogin(Activity currentActivity);

    void umengSwitch(Activity currentActivity);

    void umengBackFinish(Activity currentActivity);

    void umengActivityResultListener(int requestCode, int resultCode, Intent data);
}
