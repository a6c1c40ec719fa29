/* Stand-in for the QQ Connect SDK (com.tencent.tauth): no QQ sign-in; a login reports cancel. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/** Says whether QQ is installed; a login (or the result of one) reports cancel, as no QQ sign-in is made. */
public class Tencent {
    /** Request code of the login result the app forwards. */
    public static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onCancel);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) return false;
        listener.onCancel();
        return true;
    }
}
