/* Stand-in for the Umeng one-key phone login SDK (com.umeng.umverify): no carrier login here; the environment check fails and a login request reports cancel. */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.ActivityResultListener;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * The one-key login helper. No carrier login exists here: checkEnvAvailable and accelerateLoginPage report
 * CODE_UNAVAILABLE, getLoginToken reports CODE_CANCEL; each answer comes on the main thread. No page is shown,
 * so its configuration and views are only taken.
 */
public class UMVerifyHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static UMVerifyHelper instance;
    private UMTokenResultListener authListener;

    private UMVerifyHelper() {
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) instance = new UMVerifyHelper();
        instance.authListener = listener;
        return instance;
    }

    /** The carrier credentials; with no carrier service there is nothing to authenticate. */
    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setActivityResultListener(ActivityResultListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String id, UMAuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    private void fail(String code, String msg) {
        UMTokenResultListener listener = authListener;
        if (listener != null) MAIN.post(() -> listener.onTokenFailed(UMTokenRet.toJson(code, msg)));
    }

    public void checkEnvAvailable(int type) {
        fail(UMTokenRet.CODE_UNAVAILABLE, "no carrier one-key login");
    }

    public void accelerateLoginPage(int timeoutMs, UMPreLoginResultListener listener) {
        MAIN.post(() -> listener.onTokenFailed("", UMTokenRet.toJson(UMTokenRet.CODE_UNAVAILABLE, "no carrier one-key login")));
    }

    public void getLoginToken(Context context, int timeoutMs) {
        fail(UMTokenRet.CODE_CANCEL, "cancelled");
    }

    /** The login page is never shown, so there is no loading state or page to take away. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
