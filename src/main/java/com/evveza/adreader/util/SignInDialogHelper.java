/*
 * Shows at most one sign-in popup per call through DialogQueue, and each kind at most once a day.
 * showSignInDialog handles users who are not bound and hands bound users to
 * showRedPacketSignInDialog. Both methods run the same guards and prefer the cash sign-in web tip
 * over the 7-day sign-in dialog. Both save today's date before showing, so a second call on the
 * same day returns false. The static config fields must be set elsewhere before anything can be
 * shown.
 */
package com.evveza.adreader.util;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.view.dlg.queue.DialogQueue;

public class SignInDialogHelper {

    /**
     * Set to true whenever a dialog is queued here; nothing in this class resets it.
     */
    public static boolean signInDialogShown = false;
    public static AppBasicInfo.CashSignInCfgBean cashSignInCfg;
    public static AppBasicInfo.Cash7SignInBean cash7SignInBean;


    /*
     * @site 弹窗入口位置，为 3 时不弹窗
     */
    public static boolean showSignInDialog(BaseActivity activity, int site) {
        if (site == 3) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        if (!activity.isRunning) {
            return false;
        }
        if (EvveZaApplication.isNeedUpgrade) {
            return false;
        }
        // With no config of either kind, any open login or red-packet tip is closed and nothing is
        // shown.
        if (SignInDialogHelper.cashSignInCfg == null && SignInDialogHelper.cash7SignInBean == null) {
            DialogQueue.getInstance().dismissByTag(activity.getSupportFragmentManager(), "app_dialog_tip_login");
            DialogQueue.getInstance().dismissByTag(activity.getSupportFragmentManager(), "app_dialog_tip_red_packet");
            return false;
        }
        if (AppPrefs.isUserBound()) {
            return showRedPacketSignInDialog(activity, site);
        }

        if (SignInDialogHelper.cashSignInCfg != null) {
            // Per-user key: if its stored value equals today's yyyy-MM-dd string, the tip was
            // already shown today.
            String key = AppPrefs.getUserId() + "_fl_nlogin_cash_sign_dialog";
            String value = AppHelper.getWebViewParam(key);
            String currentDate = AppHelper.formatCurrentTime("yyyy-MM-dd");
            if (currentDate.equals(value)) {
                return false;
            }
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            // isDark is 1 only when a read setting exists and is in night mode; otherwise it is 0.
            int isNightMode = settingInfo != null && settingInfo.isNight() ? 1 : 0;
            SignInDialogHelper.signInDialogShown = true;
            // The date is saved before the tip is shown, so a show that fails still counts for
            // today.
            AppHelper.saveWebViewParam(key, currentDate);
            // Users who are not bound get isLogin=0 under the login tag. Example: dark mode at
            // site 1 appends ?isLogin=0&isDark=1&site=1.
            DialogQueue.getInstance().showTip(activity.getSupportFragmentManager(), "app_dialog_tip_login", SignInDialogHelper.cashSignInCfg.dialogUrl + "?isLogin=0&isDark=" + isNightMode + "&site=" + site);
            return true;
        }

        // Reached only when cashSignInCfg is null. The cash7SignIn date key is not per user and is
        // shared with showRedPacketSignInDialog.
        if (SignInDialogHelper.cash7SignInBean != null) {
            String value = AppHelper.getWebViewParam("cash7SignIn");
            String currentDate = AppHelper.formatCurrentTime("yyyy-MM-dd");
            if (currentDate.equals(value)) {
                return false;
            }
            SignInDialogHelper.signInDialogShown = true;
            AppHelper.saveWebViewParam("cash7SignIn", currentDate);
            DialogQueue.getInstance().showButtonDialog(activity.getSupportFragmentManager(), "cash7SignIn");
            return true;
        }

        return false;
    }


    public static boolean showRedPacketSignInDialog(BaseActivity activity, int site) {
        if (site == 3) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        if (!activity.isRunning) {
            return false;
        }
        if (EvveZaApplication.isNeedUpgrade) {
            return false;
        }
        if (SignInDialogHelper.cashSignInCfg == null && SignInDialogHelper.cash7SignInBean == null) {
            DialogQueue.getInstance().dismissByTag(activity.getSupportFragmentManager(), "app_dialog_tip_login");
            DialogQueue.getInstance().dismissByTag(activity.getSupportFragmentManager(), "app_dialog_tip_red_packet");
            return false;
        }

        if (SignInDialogHelper.cashSignInCfg != null) {
            // This key differs from the key used for users who are not bound, so a user who binds
            // on the same day can still see the red-packet tip once.
            String key = AppPrefs.getUserId() + "_fl_cash_sign_dialog";
            String value = AppHelper.getWebViewParam(key);
            String currentDate = AppHelper.formatCurrentTime("yyyy-MM-dd");
            if (currentDate.equals(value)) {
                return false;
            }
            ReadSettingInfo settingInfo = AppPrefs.getReadSetting();
            int isNightMode = settingInfo != null && settingInfo.isNight() ? 1 : 0;

            SignInDialogHelper.signInDialogShown = true;
            AppHelper.saveWebViewParam(key, currentDate);
            // Bound users get isLogin=1 under the red-packet tag, which isNoDialogShowing also
            // checks.
            DialogQueue.getInstance().showTip(activity.getSupportFragmentManager(), "app_dialog_tip_red_packet", SignInDialogHelper.cashSignInCfg.dialogUrl + "?isLogin=1&isDark=" + isNightMode + "&site=" + site);
            return true;
        }

        if (SignInDialogHelper.cash7SignInBean != null) {
            String value = AppHelper.getWebViewParam("cash7SignIn");
            String currentDate = AppHelper.formatCurrentTime("yyyy-MM-dd");
            if (currentDate.equals(value)) {
                return false;
            }
            SignInDialogHelper.signInDialogShown = true;
            AppHelper.saveWebViewParam("cash7SignIn", currentDate);
            DialogQueue.getInstance().showButtonDialog(activity.getSupportFragmentManager(), "cash7SignIn");
            return true;
        }

        return false;
    }
}
