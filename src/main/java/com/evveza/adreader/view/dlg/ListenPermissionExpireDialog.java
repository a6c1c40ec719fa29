/*
 * Tells the user that their listening entitlement has expired. It always offers a VIP purchase,
 * and it also offers a rewarded video while today's watched-video count is below the configured
 * unlock count. The constructor reports a show event, picks the visible buttons from stored TTS
 * settings, applies the night mask, and wires each button to a listener callback plus BiReporter
 * and BiLogManager events. show() builds the dialog non-cancelable and displays it only when
 * RaffleDialogManager accepts it or the host is a SpeechActivity. dismiss() always informs
 * RaffleDialogManager after closing.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.activity.SpeechActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.RaffleDialogManager;

import java.util.HashMap;
import java.util.Map;

public class ListenPermissionExpireDialog extends Dialog {

    private Button openVipButton;
    private Button rewardVideoButton;
    private Button bigVipButton;
    private TextView noticeText;
    private View maskView;
    /**
     * Earliest wall-clock time, in milliseconds, at which another reward-video click is honoured.
     * It starts at 0, so the first click always passes.
     */
    private long lastRewardClickTime;

    public ListenPermissionExpireDialog(Context context, BookShelfItem currentBook, int fromId,
                                        final ListenExpireListener listener)  {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        // This report runs in the constructor, so it fires even when show() later declines to
        // display the dialog. Each call site passes its own code to reportTtsButton: 2 for show, 3
        // for either VIP button, 4 for the reward video and 5 for close.
        BiReporter.reportTtsButton(context,currentBook.getBookId(),currentBook.getBookType(),
                2,"show",fromId+""
                ,currentBook.getSource());
        setCanceledOnTouchOutside(false);
        ImageView closeIv = findViewById(R.id.iv_close);
        openVipButton = findViewById(R.id.button);
        rewardVideoButton = findViewById(R.id.bt_reward_video);
        bigVipButton = findViewById(R.id.big_button);
        noticeText = findViewById(R.id.tv_notice);
        maskView = findViewById(R.id.dialog_mask);
        // This runs only after all views are looked up, because it sets openVipButton,
        // rewardVideoButton, bigVipButton and noticeText.
        refreshButtonState(context);
        applyNightMode(context);

        // Close is the only button here that dismisses the dialog itself. The VIP handlers leave
        // the dialog open, and the reward handler passes the dialog instance to the listener.
        closeIv.setOnClickListener((v) -> {
            BiReporter.reportTtsButton(context,currentBook.getBookId(),currentBook.getBookType(),
                    5,"click",fromId+""
                    ,currentBook.getSource());
            if (listener != null) {
                listener.onClose();
            }
            Map map = BiLogManager.getInstance().generateDataFromMap(currentBook.getBookId(),
                    "", new ChapterIdParamsFirst(this, currentBook));
            BiLogManager.getInstance().saveEvent("12-15-14","click",map);
            dismiss();
        });

        // bigVipButton and openVipButton report the same code 3 and the same event "12-15-13".
        // refreshButtonState makes exactly one of them visible.
        bigVipButton.setOnClickListener((v) -> {
            BiReporter.reportTtsButton(context,currentBook.getBookId(),currentBook.getBookType(),
                    3,"click",fromId+""
                    ,currentBook.getSource());
            if (listener != null) {
                listener.clickOpenVipButton();
            }
            Map map = BiLogManager.getInstance().generateDataFromMap(currentBook.getBookId(),
                    "", new ChapterIdParamsSecond(this, currentBook));
            BiLogManager.getInstance().saveEvent("12-15-13","click",map);
        });
        
        openVipButton.setOnClickListener((v) -> {
            BiReporter.reportTtsButton(context,currentBook.getBookId(),currentBook.getBookType(),
                    3,"click",fromId+""
                    ,currentBook.getSource());
            if (listener != null) {
                listener.clickOpenVipButton();
            }
            Map map = BiLogManager.getInstance().generateDataFromMap(currentBook.getBookId(),
                    "", new ChapterIdParamsThird(this, currentBook));
            BiLogManager.getInstance().saveEvent("12-15-13","click",map);
        });

        rewardVideoButton.setOnClickListener((v) -> {

            // Debounce: a click counts only after the previous accepted click's time plus 2000 ms.
            // For example, an accepted click at t=10000 ignores further taps until the clock
            // passes 12000.
            if (System.currentTimeMillis() > lastRewardClickTime) {
                BiReporter.reportTtsButton(context,currentBook.getBookId(),currentBook.getBookType(),
                        4,"click",fromId+""
                        ,currentBook.getSource());
                if (listener != null) {
                    listener.clickRewardVideo(ListenPermissionExpireDialog.this);
                }
                lastRewardClickTime = System.currentTimeMillis() + 2000;
            }
        });
    }

    private void applyNightMode(Context context) {

        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo == null || !readSettingInfo.isNight()) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: with unlockCount 3 and 2 videos watched today, 2 < 3, so the small VIP button and
     * the reward button show. At 3 watched, only the big VIP button appears. Any exception, such
     * as from a null getTtsConfig() result, is printed, and the views keep their layout defaults.
     */
    private void refreshButtonState(Context context) {

        try {
            int unlockCount = AppPrefs.getTtsConfig().getUnlockCount();
            int todayWatchVideoCount = AppPrefs.getTtsRewardVideoCount();
            if (todayWatchVideoCount < unlockCount) {
                // 展示视频和会员按钮
                openVipButton.setVisibility(View.VISIBLE);
                rewardVideoButton.setVisibility(View.VISIBLE);
                bigVipButton.setVisibility(View.GONE);
                noticeText.setText("您的听书权益已到期，可看视频或者开通会员继续听书；");
            } else {
                // 只展示会员按钮
                openVipButton.setVisibility(View.GONE);
                rewardVideoButton.setVisibility(View.GONE);
                bigVipButton.setVisibility(View.VISIBLE);
                noticeText.setText("您的听书权益已到期，可开通会员继续听书；");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getLayoutId() {
        return R.layout.listen_permission_expire_dlg;
    }

    public static ListenPermissionExpireDialog show(Activity activity, BookShelfItem currentBook,
                                                    int fromId, final ListenExpireListener listener) {

        ListenPermissionExpireDialog dialog = new ListenPermissionExpireDialog(activity, currentBook, fromId,listener);
        dialog.setCancelable(false);
        // tryShowDialog is always evaluated, but a SpeechActivity host shows the dialog even when
        // it returns false. In the refused case the dialog is built and returned but never shown,
        // and no "12-15-12" event is saved.
        if (RaffleDialogManager.getInstance().tryShowDialog(dialog, activity) || activity instanceof SpeechActivity) {
            dialog.show();
            // playState changes only when the dialog is actually shown.
            EvveZaApplication.playState = "iflyPause";
            Map map = BiLogManager.getInstance().generateDataFromMap(currentBook.getBookId(),
                    "", new HashMap<String,String>(){
                        {
                            put("chapterId",currentBook.getListenChapterIndex()+"");
                        }
                    });
            BiLogManager.getInstance().saveEvent("12-15-12","show",map);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // The dialog is non-cancelable and ignores outside touches, so the close button and
        // callers holding the instance are the ways to reach this.
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    public interface ListenExpireListener {
        void clickOpenVipButton();

        void clickRewardVideo(ListenPermissionExpireDialog dialog);

        void onClose();
    }

}
