/*
 * Shows a reward card as a DialogFragment, with the coin count from RedPacketManager and two
 * buttons: one to claim and one to close. Each button tells the optional RedPacketCallback and
 * then closes through dismissDialog, which also lifts the raffle block in RaffleDialogManager. The
 * card can only be closed with those buttons, because back presses and outside touches are
 * swallowed. Showing and closing are each logged as BI events, and the card's drawables follow the
 * night-mode flag read from AppPrefs.
 */
package com.evveza.adreader.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.RedPacketManager;
import com.evveza.adreader.util.RaffleDialogManager;

import java.util.HashMap;

public class BookRedPacketDialog extends DialogFragment {
    public static String redPacketTag = "TAG_BOOK_RED_PACKET_DLG";

    /**
     * Optional receiver of the two button events. It is a plain field and is not kept in saved
     * state, so a fragment rebuilt by the system has no listener until setListener is called
     * again; until then, taps only close the card.
     */
    private RedPacketCallback listener;

    public interface RedPacketCallback {
        void onReward();
        void onCancel();
    }

    public static BookRedPacketDialog newInstance() {
        return new BookRedPacketDialog();
    }

    /**
     * The Dialog is closed and the raffle block lifted only when a Dialog exists; before
     * onCreateDialog or after teardown neither happens, so the block stays in place.
     */
    private void dismissDialog() {
        if(getDialog() != null) {
            getDialog().dismiss();
            RaffleDialogManager.getInstance().setRaffleBlocked(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the Dialog, or it would not
        // apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);

        getShowsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false); //点击返回按钮是否消失，默认true消失
        dialog.setCanceledOnTouchOutside(false); //点击外部是否消失，默认true消失
        // Consuming KEYCODE_BACK keeps the back key from closing the card; every other key returns
        // false and gets default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // 不消失
                return true;
            }

            return false;
        });

        //----------------report BI----------------
        BiLogManager.getInstance().saveEvent("12-7-1", "show", new HashMap<>());
        //-----------------------------------------

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_dialog_book_red_packet, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        if(getActivity() != null) getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView coinText = view.findViewById(R.id.dialog_red_packet_tip2);
        // Concatenating with an empty string turns whatever getCoins returns into display text; a
        // bare int passed to setText would be taken as a string resource id instead.
        coinText.setText(""+ RedPacketManager.getInstance().getCoins());

        // Claim path: the listener is told first, then the card closes; unlike the close path, no
        // BI click is logged here.
        view.findViewById(R.id.dialog_red_packet_reward).setOnClickListener(v -> {
            if(listener != null)
                listener.onReward();

            dismissDialog();
        });

        // Close path: onCancel runs, then the click is logged, then the card closes and releases
        // the raffle block.
        view.findViewById(R.id.dialog_red_packet_close).setOnClickListener(v -> {
            if(listener != null)
                listener.onCancel();

            //----------------report BI----------------
            BiLogManager.getInstance().saveEvent("12-7-2", "click", new HashMap<>());
            //-----------------------------------------

            dismissDialog();
        });

        // The night look is used only when a ReadSettingInfo exists and reports night; a missing
        // setting falls back to the day look. The two branches differ only in the content and
        // reward-button backgrounds, while the close drawable and every text color are set the
        // same in both.
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            view.findViewById(R.id.dialog_red_packet_content).setBackgroundResource(R.drawable.book_red_packet_dlg_bg1);
            view.findViewById(R.id.dialog_red_packet_close).setBackgroundResource(R.drawable.book_red_packet_close);
            view.findViewById(R.id.dialog_red_packet_reward).setBackgroundResource(R.drawable.book_red_packet_dlg_bg1_btn);
            TextView rewardButtonLabel = view.findViewById(R.id.dialog_red_packet_tip0);
            rewardButtonLabel.setTextColor(getResources().getColor(R.color.color_F84238));
            TextView descriptionText = view.findViewById(R.id.dialog_red_packet_tip1);
            descriptionText.setTextColor(getResources().getColor(R.color.color_B58300));
            TextView descriptionText2 = view.findViewById(R.id.dialog_red_packet_tip2);
            descriptionText2.setTextColor(getResources().getColor(R.color.color_F5273D));
            TextView descriptionText22 = view.findViewById(R.id.dialog_red_packet_tip22);
            descriptionText22.setTextColor(getResources().getColor(R.color.color_F5273D));
            TextView descriptionText3 = view.findViewById(R.id.dialog_red_packet_tip3);
            descriptionText3.setTextColor(getResources().getColor(R.color.color_FFECAD));
        } else {
            view.findViewById(R.id.dialog_red_packet_content).setBackgroundResource(R.drawable.book_red_packet_dlg_bg);
            view.findViewById(R.id.dialog_red_packet_close).setBackgroundResource(R.drawable.book_red_packet_close);
            view.findViewById(R.id.dialog_red_packet_reward).setBackgroundResource(R.drawable.book_red_packet_dlg_bg_btn);
            TextView rewardButtonLabel = view.findViewById(R.id.dialog_red_packet_tip0);
            rewardButtonLabel.setTextColor(getResources().getColor(R.color.color_F84238));
            TextView descriptionText = view.findViewById(R.id.dialog_red_packet_tip1);
            descriptionText.setTextColor(getResources().getColor(R.color.color_B58300));
            TextView descriptionText2 = view.findViewById(R.id.dialog_red_packet_tip2);
            descriptionText2.setTextColor(getResources().getColor(R.color.color_F5273D));
            TextView descriptionText22 = view.findViewById(R.id.dialog_red_packet_tip22);
            descriptionText22.setTextColor(getResources().getColor(R.color.color_F5273D));
            TextView descriptionText3 = view.findViewById(R.id.dialog_red_packet_tip3);
            descriptionText3.setTextColor(getResources().getColor(R.color.color_FFECAD));
        }
    }

    /**
     * Must be called before the user taps a button for a callback to fire; a later call replaces
     * the earlier listener.
     */
    public void setListener(@NonNull RedPacketCallback listener) {
        this.listener = listener;
    }
}
