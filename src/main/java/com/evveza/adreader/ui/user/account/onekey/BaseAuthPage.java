/*
 * Keeps the activity, its application context, the UMVerifyHelper and the AuthListener for auth
 * pages; release() detaches the helper's listeners and custom views, and the create factory always
 * returns a DefaultAuthPage.
 */
package com.evveza.adreader.ui.user.account.onekey;

import android.app.Activity;
import android.content.Context;

import com.umeng.umverify.UMVerifyHelper;

public abstract class BaseAuthPage implements AuthPage {
    public Activity activity;
    public Context context;
    public UMVerifyHelper verifyHelper;
    public AuthListener listener;

    public BaseAuthPage(Activity activity, UMVerifyHelper verifyHelper, AuthListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.verifyHelper = verifyHelper;
        this.listener = listener;
    }


    /**
     * Does nothing by default; subclasses override it when a page needs work on resume.
     */
    public void onResume() {

    }

    @Override
    public void release() {
        verifyHelper.setAuthListener(null);
        verifyHelper.setUIClickListener(null);
        verifyHelper.removeAuthRegisterViewConfig();
        verifyHelper.removeAuthRegisterXmlConfig();
    }

    public static AuthPage create(Activity activity, UMVerifyHelper verifyHelper, AuthListener listener) {
       return new DefaultAuthPage(activity, verifyHelper, listener);
    }

}
