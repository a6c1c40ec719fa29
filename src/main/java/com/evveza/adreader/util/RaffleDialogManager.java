/*
 * Coordinates popup dialogs for the whole process, centred on the new-user raffle. One registered
 * dialog is held in currentDialog. fetchRaffleConfig, tryShowDialog and canShowRaffle refuse to
 * open another dialog while that one is showing or is a JumpToProgressDialog, and
 * onDialogDismissed releases it. canShowRaffle decides eligibility from the app-level raffle
 * config, stored preferences and today's reading. fetchRaffleConfig asks canShowRaffle first, then
 * loads the config and opens RaffleDialog on the UI thread. showRaffleStatusToast closes an open
 * raffle dialog with a message when the given config rules the user out.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.evveza.adreader.ad.chapter.InterstitialAd;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.newUserRaffle.RaffleConfig;
import com.evveza.adreader.service.api.RaffleApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.main.MainActivity;
import com.evveza.adreader.view.dlg.JumpToProgressDialog;
import com.evveza.adreader.view.dlg.RaffleDialog;
import com.evveza.adreader.view.dlg.RecommendBookDialog2;

/**
 * 新用户抽奖弹窗管理类
 */
public class RaffleDialogManager {
    /**
     * Created lazily by getInstance and kept for the rest of the process.
     */
    private static RaffleDialogManager instance;
    /**
     * The single dialog this manager treats as open. It is set when a dialog is registered and
     * cleared by onDialogDismissed.
     */
    private Dialog currentDialog;
    
    /**
     * Changed only through setRaffleBlocked; while it is true, canShowRaffle refuses.
     */
    private boolean raffleBlocked = false;

    /**
     * 获取单例
     */
    public static RaffleDialogManager getInstance() {
        // The second check inside the lock means two threads that both pass the first check still
        // create only one instance.
        if (instance == null) {
            synchronized (RaffleDialogManager.class) {
                if (instance == null) {
                    instance = new RaffleDialogManager();
                }
            }
        }
        return instance;
    }

    public void showRaffleStatusToast(final AppBasicInfo.CashRaffleCfgBean bean
    ) {
        // Toasts and dialog dismissal need the main thread, so a call from another thread reposts
        // itself there with the same bean.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new android.os.Handler(Looper.getMainLooper()).post(() -> showRaffleStatusToast(bean));
            return;
        }
        try {
            // Acts only when the registered dialog is a RaffleDialog; any other dialog is left
            // alone.
            if(currentDialog == null || !(currentDialog instanceof RaffleDialog)){
                return;
            }

            if (bean != null) {
                // Days since activation must fall in 0..6; day 7 or a negative count means the
                // user is not new.
                int dayLen = AppUtils.getDaysSince(bean.getActivateTime());
                //目标用户逻辑
                if ((dayLen > 6 || dayLen < 0) && currentDialog!=null && currentDialog instanceof RaffleDialog && currentDialog.isShowing()) {
                    Toast.makeText(currentDialog.getContext().getApplicationContext(), "此活动仅限新用户参与~", Toast.LENGTH_LONG).show();
                    currentDialog.dismiss();
                    return;
                }
                //封禁账号逻辑
                if (bean.getWithdrawAcctStatus() != 0) {
                    Toast.makeText(currentDialog.getContext().getApplicationContext(), "账户异常~", Toast.LENGTH_LONG).show();
                    currentDialog.dismiss();
                    return;
                }
                String lastDrawTime = bean.getLastDrawTime();
                // No return follows this check, but it is the last one in the branch.
                if (!TextUtils.isEmpty(lastDrawTime) && AppUtils.isToday(lastDrawTime)) {
                    Toast.makeText(currentDialog.getContext().getApplicationContext(), "今天已抽过奖~", Toast.LENGTH_LONG).show();
                    currentDialog.dismiss();
                }
            } else {
                Toast.makeText(currentDialog.getContext().getApplicationContext(), "此活动仅限新用户参与~", Toast.LENGTH_LONG).show();
                currentDialog.dismiss();
            }
        }catch (Exception e){
            // Any exception is printed, and the method then returns normally.
            e.printStackTrace();
        }
    }

    /**
     * 获取抽奖配置信息并构建弹窗
     */
    public void fetchRaffleConfig(final Activity activity) {
        try {
            // Eligibility is checked before the network call, so no request is made for an
            // ineligible user. The dialog state is checked again on the UI thread because it can
            // change while the request is in flight.
            if (!canShowRaffle(activity)) {
                return;
            }
            RaffleApi.instance().getRaffleConfig(activity, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    // A non-zero code, like the empty failure callback, ends without showing any
                    // dialog.
                    if (response.getCode() != 0) {
                        return;
                    }
                    try {
                        RaffleConfig config = AppHelper.convertObject(response.getData(), RaffleConfig.class);
                        if (config != null) {
                            activity.runOnUiThread(() -> {
                                // && binds tighter than ||, so this returns when a dialog is
                                // showing. It also returns whenever the registered dialog is a
                                // JumpToProgressDialog, even one that is already hidden.
                                if ( currentDialog!=null  && currentDialog.isShowing() || currentDialog instanceof JumpToProgressDialog) {
                                    return;
                                }
                                // The shown flag and the show time are saved before the dialog
                                // opens, because the popFrequency cases in canShowRaffle read
                                // them.
                                EvveZaApplication.isRaffleDialogShown = true;
                                AppPrefs.saveRaffleShowTime();
                                // The returned dialog becomes the registered one and blocks other
                                // dialogs until onDialogDismissed clears it.
                                currentDialog = RaffleDialog.show(activity, config, new RaffleDialogListener(this, activity));
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 延迟获取抽奖配置
     * @param delayMillis 延迟触发时间
     */
    public void fetchRaffleConfigDelayed(final Activity activity, long delayMillis) {
        // The no-argument Handler posts to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRaffleConfig(activity);
            }
        }, delayMillis);
    }

    
    /**
     * 检查是否没有弹窗正在显示
     * 
     * @param activity 当前活动
     * @return 如果没有弹窗显示返回true，否则返回false
     */
    public boolean isNoDialogShowing(FragmentActivity activity) {
        // Checks three fragment tags, the same tags SignInDialogHelper shows its dialogs under,
        // and then the registered dialog.
        try {
            // 检查login弹窗
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager(); 
            androidx.fragment.app.Fragment existingDialogFragment = fragmentManager.findFragmentByTag("app_dialog_tip_login");
            
            // A fragment found under the tag does not count as showing when its dialog is null or
            // hidden.
            if (existingDialogFragment != null && existingDialogFragment instanceof androidx.fragment.app.DialogFragment) {
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) existingDialogFragment;
                Dialog dialog = dialogFragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return false;
                }
            }
            
            // 检查red packet弹窗
            existingDialogFragment = fragmentManager.findFragmentByTag("app_dialog_tip_red_packet");
            if (existingDialogFragment != null && existingDialogFragment instanceof androidx.fragment.app.DialogFragment) {
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) existingDialogFragment;
                Dialog dialog = dialogFragment.getDialog(); 
                if (dialog != null && dialog.isShowing()) {
                    return false;
                } 
                
            }

            // 检查7日签到弹窗
            existingDialogFragment = fragmentManager.findFragmentByTag("cash7SignIn");
            if (existingDialogFragment != null && existingDialogFragment instanceof androidx.fragment.app.DialogFragment) {
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) existingDialogFragment;
                Dialog dialog = dialogFragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return false;
                }

            }
            // 检查当前登记的弹窗
            if (currentDialog != null && currentDialog.isShowing()) {
                return false;
            }
        } catch (Exception e) {
            // 忽略异常，返回true表示没有弹窗
        }
        
        return true;
    }

    /**
     * 延迟一段时间后向活动发送InterstitialAd弹窗显示指令
     * @param delayMillis 延迟触发时间
     */
    public void showWelfareDialogDelayed(FragmentActivity activity, InterstitialAd interstitialAd, long delayMillis) {
        // 检查是否需要强制升级
        if (EvveZaApplication.isNeedUpgrade) {
            return;
        }
        // Each of these gates is checked once, at call time; only the open-dialog check is
        // repeated after the delay.
        if (EvveZaApplication.isAdClosed) {
            return;
        }
        // 检查InterstitialAd是否为空或正在显示
        if (interstitialAd == null || interstitialAd.isShowing()) {
            return;
        }
        if (AppPrefs.isVipValid()) {
            return;
        }
        // 检查MainActivity是否正在运行
        MainActivity mainActivity = (MainActivity) activity;
        // The cast above requires activity to be a MainActivity; any other FragmentActivity makes
        // this method throw ClassCastException.
        if (mainActivity.isRunning) {
            return;
        }

        // 检查是否正在展示其他弹窗
        new android.os.Handler().postDelayed(() -> {
            //检查是否有弹窗显示
            if (isNoDialogShowing(activity)) {
                // 切换到UI线程执行广告加载
                activity.runOnUiThread(() -> {
                    // Only loading is triggered here: after the delay, and only if none of the
                    // tracked dialogs is showing at that moment.
                    interstitialAd.load();
                });
            }
        },delayMillis);
    }

    /**
     * 弹窗关闭后清除当前弹窗引用
     */
    public void onDialogDismissed(Dialog dialog) {
        // Clears the reference when the given dialog is the registered one. It also clears it when
        // the registered dialog is no longer showing, so a stale entry is dropped even when a
        // different dialog reports its dismissal.
        if (currentDialog == dialog || (currentDialog!=null && !currentDialog.isShowing())) {
            currentDialog=null;
        }
    }
    
    /**
     * 尝试登记要显示的弹窗，如果当前已有弹窗显示，则不登记
     * 
     * @param dialog 要显示的弹窗
     * @param activity 当前活动
     * @return 是否可以显示弹窗
     */
    public boolean tryShowDialog(Dialog dialog, Activity activity) {
        try{
            // 可以弹抽奖弹窗时，不显示推荐书弹窗
            if (dialog instanceof RecommendBookDialog2) {
                // A RecommendBookDialog2 yields to the raffle: while canShowRaffle holds, it is
                // refused and not registered.
                if (canShowRaffle(activity)) {
                    return false;
                }
            }
            // Same rule as in fetchRaffleConfig: a registered JumpToProgressDialog blocks
            // registration, showing or not, until it is cleared.
            if ( (currentDialog != null && currentDialog.isShowing()) || currentDialog instanceof JumpToProgressDialog)  {
                return false;
            }
            // Only records the dialog; nothing here shows it.
            currentDialog = dialog;
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception during the checks still ends in true.
        return true;
    }

    public boolean canShowRaffle(Activity activity) {
        try {
            // 已有弹窗显示时不弹抽奖弹窗
            if ((currentDialog != null && currentDialog.isShowing()) || currentDialog instanceof JumpToProgressDialog) {
                return false;
            }

            if (raffleBlocked) {
                return false;
            }

            // 检查网络连接是否可用
            if (!NetworkUtils.isConnected()) {
                return false;
            }
            // getApplication() must return an EvveZaApplication; otherwise the cast throws and the
            // catch returns false.
            AppBasicInfo.CashRaffleCfgBean raffleCfgBean = ((EvveZaApplication) activity.getApplication()).getRaffleCfgBean();
            if (raffleCfgBean == null) {
                //接口未返回抽奖为空
                return false;
            }
            if (raffleCfgBean.getWithdrawAcctStatus() != 0) {
                return false;
            }

            // Same 0..6 window as in showRaffleStatusToast: an activation 3 days ago passes, one 7
            // days ago does not.
            int dayLen = AppUtils.getDaysSince(raffleCfgBean.getActivateTime());
            if (dayLen > 6 || dayLen < 0) {
                return false;
            }
            // A draw started today ends eligibility for the day; onRaffleStart saves this click
            // time.
            if (AppUtils.isToday(AppPrefs.getRaffleClickTime())) {
                return false;
            }

            // showedToday becomes true only when case 2 or case 3 passes and the dialog was
            // already shown today. In that case the reading threshold below is skipped.
            boolean showedToday = false;
            int popFrequency = raffleCfgBean.getPopFrequency();
            long lastRaffleShowTime = AppPrefs.getRaffleShowTime();
            // The show time is turned into a date string because isToday takes a string.
            String todayShowTime = TimeUtils.millis2String(lastRaffleShowTime);
            // A popFrequency other than 1, 2 or 3 adds no limit and leaves showedToday false.
            switch (popFrequency) {
                case 1:
                    // 每日一次
                    if (AppUtils.isToday(todayShowTime)) {
                        return false;
                    }
                    break;
                case 2:
                    // 本次运行只弹一次
                    if (EvveZaApplication.isRaffleDialogShown) {
                        return false;
                    }
                    showedToday = AppUtils.isToday(todayShowTime);
                    break;
                case 3:
                    // 每3小时一次
                    long betweenMs = System.currentTimeMillis() - lastRaffleShowTime;
                    // Three hours is 10,800,000 ms, so a dialog shown 2 hours ago is refused.
                    if (betweenMs < 1000 * 60 * 60 * 3) {
                        return false;
                    }
                    showedToday = AppUtils.isToday(todayShowTime);
                    break;

            }

            // A last draw time in the config that falls today also ends eligibility.
            if (AppUtils.isToday(raffleCfgBean.getLastDrawTime())) {
                return false;
            }

            //showedToday 为false  走档位; 为true  普通弹窗
            if (!showedToday) {
                int todayDrawnCnt = raffleCfgBean.getDrawnCnt();
                // drawnCnt selects the threshold entry: after 2 draws, condList.get(2) is used.
                // Values outside 0..6 are refused. A list shorter than drawnCnt + 1 throws, and
                // the catch turns that into false.
                if (todayDrawnCnt > 6 || todayDrawnCnt < 0) {
                    return false;
                }
                AppBasicInfo.CashRaffleCfgBean.CondListBean condListBean = raffleCfgBean.getCondList().get(todayDrawnCnt);
                int condType = raffleCfgBean.getCondType();
                // condType 1 compares minutes read today and condType 2 compares chapters read
                // today, each against the entry's am; any other type sets no threshold. Example:
                // am 30 with 20 minutes read returns false.
                switch (condType) {
                    case 1:
                        //阅读时长
                        int readMinutes = AppPrefs.getTodayReadMinutes(activity);
                        if (readMinutes < condListBean.getAm()) {
                            return false;
                        }
                        break;
                    case 2:
                        //章节量
                        int todayChapters = AppPrefs.getTodayChapterCount();
                        if (todayChapters < condListBean.getAm()) {
                            return false;
                        }
                        break;
                }
            }
        }catch (Exception e) {
            // Any exception counts as not eligible.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 设置是否禁止抽奖弹窗显示
     * 
     * @param blocked 是否禁止
     */
    public void setRaffleBlocked(boolean blocked) {
        // Takes effect at the next canShowRaffle call; a raffle dialog that is already open is not
        // closed.
        this.raffleBlocked = blocked;
    }
}
