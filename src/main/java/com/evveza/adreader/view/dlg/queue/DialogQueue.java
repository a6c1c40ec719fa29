/*
 * Process-wide singleton that shows priority-ranked dialogs one at a time and also offers direct
 * show and is-showing helpers for other dialogs. Queued dialogs are collected during a 160 ms
 * window after the first one arrives. When the window ends, showNext shows only the
 * highest-priority dialog and discards the rest. That dialog stays recorded as current until
 * BaseDialogFragment.dismiss or a failed show calls clearCurrent. The direct show methods skip the
 * queue and only avoid a duplicate tag.
 */
package com.evveza.adreader.view.dlg.queue;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.ui.dialog.NewUserSignDialog;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.ui.read.PermissionDialog;
import com.evveza.adreader.ui.read.PrivacyDialog;
import com.evveza.adreader.ui.read.WebViewDialog;
import com.evveza.adreader.util.SignInDialogHelper;
import com.evveza.adreader.view.dlg.AlertDialogFragment;
import com.evveza.adreader.view.dlg.AppWelfareDialog;
import com.evveza.adreader.view.dlg.BookRedPacketDialog;
import com.evveza.adreader.view.dlg.ExchangeVipDialog;
import com.evveza.adreader.view.dlg.LotteryResultDialog;
import com.evveza.adreader.view.dlg.RewardDownloadDialog;
import com.evveza.adreader.view.dlg.SignRewardDialog;
import com.evveza.adreader.view.dlg.SimpleTipDialog;
import com.evveza.adreader.view.dlg.TipDialog;
import com.evveza.adreader.view.dlg.WebDialog;
import com.evveza.adreader.view.dlg.WelfareLoginTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//弹窗队列管理类
public class DialogQueue {

    /**
     * Holds the dialogs collected during the delay window; showNext empties it each time it picks
     * one.
     */
    private List<BaseDialogFragment> pendingDialogs = new ArrayList<>();
    /**
     * The dialog the queue is showing. While it is non-null, enqueue, scheduleShow and showNext
     * all return early.
     */
    private BaseDialogFragment current = null;

    /**
     * Created lazily on first scheduling, so it is bound to the looper of the thread that first
     * schedules a show.
     */
    private Handler handler;

    private static DialogQueue instance;

    /**
     * Creates the single shared instance lazily, under the class lock.
     */
    public static DialogQueue getInstance() {
        if (instance == null) {
            synchronized (DialogQueue.class) {
                if (instance == null) {
                    instance = new DialogQueue();
                }
            }
        }
        return instance;
    }
    /**
     * 设置show后真正的展示队列操作
     */
    private void enqueue(BaseDialogFragment baseDialogFragment) {
        // A dialog enqueued while another one is current is not kept for later; it is dropped.
        if (current != null) {
            return;
        }
        pendingDialogs.add(baseDialogFragment);

        scheduleShow(this::showNext);
    }

    /**
     * 延迟160ms调度队列
     */
    private void scheduleShow(Runnable runnable) {
        if (current != null) {
            return;
        }

        int size = pendingDialogs.size();
        // Only the first dialog in a window starts the timer; later ones just join the list.
        // Example: the sign dialog (priority 20) is enqueued, then the login dialog (21) within
        // 160 ms. The list holds both, one callback runs, and the login dialog is shown.
        if (size != 1) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }

        // Every pending callback on this handler is removed before posting, so at most one
        // showNext is ever waiting.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 160);
    }

    /**
     * 显示下一个
     */
    private void showNext() {
        if (current != null) {
            return;
        }

        if (pendingDialogs.size() <= 0) {
            return;
        }

        //找出优先级最高的
        current = pendingDialogs.get(0);
        // The comparison is strict less-than, so on a tie the dialog queued first is kept. The
        // loop starts with the first entry already in current.
        for (BaseDialogFragment entry : pendingDialogs) {
            if (current.priority < entry.priority) {
                current = entry;
            }
        }

        //清空其他弹窗
        pendingDialogs.clear();

        // If a BaseDialogFragment already sits under the winner's tag, the new instance is not
        // shown.
        Fragment dialogFragment = current.fragmentManager.findFragmentByTag(current.dialogTag);
        if (dialogFragment instanceof BaseDialogFragment) {
            return;
        }
        // BaseDialogFragment.show ignores a repeat show of the same instance, and it clears
        // current if the framework show throws.
        current.show(current.fragmentManager, current.dialogTag);
    }
    /**
     * Each is-showing check casts whatever fragment holds the tag, so that tag must be used only
     * by the named dialog type. A fragment that exists but whose dialog is null or hidden counts
     * as not showing.
     */
    public boolean isRewardShowing(FragmentManager fragmentManager){
        BookRedPacketDialog bookRedPacketDialog = (BookRedPacketDialog)fragmentManager.findFragmentByTag(BookRedPacketDialog.redPacketTag);
        return bookRedPacketDialog != null && bookRedPacketDialog.getDialog() != null && bookRedPacketDialog.getDialog().isShowing();
    }

    public boolean isExchangeVipShowing(FragmentManager fragmentManager){
        ExchangeVipDialog exchangeVipDialog = (ExchangeVipDialog)fragmentManager.findFragmentByTag("dialog_exchange_vip");
        return exchangeVipDialog != null && exchangeVipDialog.getDialog() != null && exchangeVipDialog.getDialog().isShowing();
    }

    public boolean isExitReadNewShowing(FragmentManager fragmentManager){
        TipDialog tipDialog = (TipDialog)fragmentManager.findFragmentByTag("dialog_exit_read_new");
        return tipDialog != null && tipDialog.getDialog() != null && tipDialog.getDialog().isShowing();
    }

    public boolean isPermissionShowing(FragmentManager fragmentManager){
        PermissionDialog permissionDialog = (PermissionDialog)fragmentManager.findFragmentByTag("POP_STYLE_PERMISSION");
        return permissionDialog != null && permissionDialog.getDialog() != null && permissionDialog.getDialog().isShowing();
    }

    public boolean isPrivacyShowing(FragmentManager fragmentManager){
        PrivacyDialog exchangeVipDialog = (PrivacyDialog)fragmentManager.findFragmentByTag("POP_STYLE_PRIVACY");
        return exchangeVipDialog != null && exchangeVipDialog.getDialog() != null && exchangeVipDialog.getDialog().isShowing();
    }

    public boolean isVipShowing(FragmentManager fragmentManager){
        WebViewDialog webViewDialog = (WebViewDialog)fragmentManager.findFragmentByTag("vipDialog");
        return webViewDialog!= null && webViewDialog.getDialog() != null && webViewDialog.getDialog().isShowing();
    }
    
    public boolean isVipGuideShowing(FragmentManager fragmentManager){
        RewardDownloadDialog rewardDownloadDialog = (RewardDownloadDialog)fragmentManager.findFragmentByTag(RewardDownloadDialog.rewardDownloadTag);
        return rewardDownloadDialog!= null && rewardDownloadDialog.getDialog() != null && rewardDownloadDialog.getDialog().isShowing();
    }

    /**
     * Only BaseDialogFragment instances are dismissed, and dismissing one also clears current.
     * Other fragments under the same tag are left alone.
     */
    public void dismissByTag(FragmentManager fragmentManager, String tag) {
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        if (dialog instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialog).dismiss();
        }
    }

    /**
     * Called from BaseDialogFragment on dismiss and on a failed show. It does not touch
     * pendingDialogs or the handler.
     */
    public void clearCurrent() {
        current = null;
    }

    /**
     * The direct show methods below build a new instance first and throw it away if any
     * BaseDialogFragment already holds the tag. They neither set nor check current, so their
     * dialogs can appear alongside a queued one.
     */
    public void showAlert(FragmentManager fragmentManager,String tip, String submitText){
        BaseDialogFragment baseDialogFragment = AlertDialogFragment.newInstance(tip, submitText);
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_alert_dialog");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        baseDialogFragment.show(fragmentManager, "dialog_alert_dialog");
    }

    public void showExitRead(FragmentManager fragmentManager,String title, String content, String btnLeft, int style, SimpleTipDialog.SimpleTipDialogListener listener){
        SimpleTipDialog exitReadDialog = SimpleTipDialog.newInstance(title, content, btnLeft, style);
        exitReadDialog.setListener(listener);
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_exit_read");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        exitReadDialog.show(fragmentManager, "dialog_exit_read");
    }


    public void showTip(FragmentManager fragmentManager,String tag, String content){
        BaseDialogFragment webDialog = WebDialog.newInstance(content);
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        if (dialog instanceof BaseDialogFragment) {
            return;
        }

        webDialog.show(fragmentManager, tag);
    }

    public void showAppWelfare(FragmentManager fragmentManager,boolean isH5, int todayClickNum, int day, String showNum, String type, AppWelfareDialog.OnWelfareActionListener onWelfareActionListener) {
        AppWelfareDialog appWelfareDialog = AppWelfareDialog.newInstance(isH5, todayClickNum, day, showNum, type);
        appWelfareDialog.setListener(onWelfareActionListener);
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_app_welfare");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        appWelfareDialog.show(fragmentManager, "dialog_app_welfare");
    }

    /**
     * 签到奖励弹窗加入队列
     * 优先级 20
     */
    public void showWelfareSign(FragmentManager fragmentManager,String rewardTitle, String rewardNum, String day, String showNum, SignRewardDialog.OnSignRewardListener onSignRewardListener) {
        //设置优先级20
        SignRewardDialog signRewardDialog = SignRewardDialog.newInstance(rewardTitle, rewardNum, day, showNum);
        // The priority and tag must be set before enqueue, because showNext reads them. Within the
        // same window, 20 loses to the login prompt's 21.
        signRewardDialog.setup(fragmentManager,20, "tag_welfare_sign");
        signRewardDialog.setListener(onSignRewardListener);

        enqueue(signRewardDialog);
    }

    /**
     * 用户登录弹窗加入队列
     * 优先级 21
     */
    public void showWelfareLogin(FragmentManager fragmentManager,WelfareLoginTipDialog.LoginClickListener clickListener){
        WelfareLoginTipDialog dialog = WelfareLoginTipDialog.newInstance();
        dialog.setup(fragmentManager,21, "tag_welfare_login_tip");
        dialog.setClickListener(clickListener);

        enqueue(dialog);
    }

    public void showButtonDialog(FragmentManager fragmentManager,String tag) {
        NewUserSignDialog dialogFragment = NewUserSignDialog.newInstance();
        Fragment dialog = fragmentManager.findFragmentByTag(tag);
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        dialogFragment.show(fragmentManager, tag);
        Map<String, String> map = new HashMap<>();
        // The event records the button type from the shared sign-in helper state. It is read after
        // show is called, and the event is skipped when the tag was already taken.
        map.put("type", ""+SignInDialogHelper.cash7SignInBean.buttonType);
        BiLogManager.getInstance().saveEvent("30-6-1","show",BiLogManager.getInstance().generateDataFromMap(0, "", map));
    }

    public void showExchangeVip(Context context, FragmentManager fragmentManager,boolean isVip, int num, int day, int vipType, int canUseDay, String exchangeKey, ApiListener apiListener){
        ExchangeVipDialog exchangeVipDialog = ExchangeVipDialog.newInstance(isVip, num, day);
        // The exchange request is deferred until the dialog's callback fires, and it uses the
        // arguments captured here rather than any values from the dialog.
        exchangeVipDialog.setListener(() -> UserApi.instance().exchangeVip(context, vipType, canUseDay, exchangeKey, apiListener));
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_exchange_vip");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        exchangeVipDialog.show(fragmentManager, "dialog_exchange_vip");
    }

    public void showLotteryResult(FragmentManager fragmentManager,String num){
        BaseDialogFragment lotteryResultDialog = LotteryResultDialog.newInstance(num);
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_lottery_result");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        lotteryResultDialog.show(fragmentManager, "dialog_lottery_result");
    }

    public void showExitReadNew(FragmentManager fragmentManager, String title, String content, String btnLeft, int style, TipDialog.TipDialogListener listener){
        TipDialog exitReadDialog = TipDialog.newInstance(title, content, btnLeft, style);
        exitReadDialog.setListener(listener);
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_exit_read_new");
        if (dialog instanceof BaseDialogFragment) {
            return;
        }
        exitReadDialog.show(fragmentManager, "dialog_exit_read_new");
    }


}
