/*
 * Shows the raffle dialog. The constructor logs a show event, configures the NewUserRaffleView
 * from RaffleConfig, wires the close icon and the action button, and toggles a night-mode mask.
 * The action button's RaffleClickListener reads raffleView from this dialog. After the game ends,
 * RaffleDismissRunnable dismisses the dialog and calls RaffleCallback.onRaffleFinish. The static
 * show method checks the activity and defers to RaffleDialogManager, and the overridden dismiss
 * reports each close back to it.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.evveza.adreader.R;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.newUserRaffle.RaffleConfig;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.NewUserReffle.NewUserRaffleView;
import com.evveza.adreader.view.NewUserReffle.RaffleButtonView;

import java.util.HashMap;

public class RaffleDialog extends Dialog {
    /**
     * Package-private so RaffleClickListener and RaffleDismissRunnable can start the raffle and
     * hand the view to the callback.
     */
    NewUserRaffleView raffleView;
    public RaffleDialog(Activity context, RaffleConfig config, RaffleCallback callback) {
        super(context, R.style.dialog_deep_dim);
        // Logged in the constructor, so it fires even when show later returns null because the
        // manager declines.
        BiLogManager.getInstance().saveEvent("25-1-1", "show", new HashMap<>());
        setContentView(getLayoutId());
        raffleView = findViewById(R.id.raffle_view);
        raffleView.setRaffleConfig(config, context);
        ((ImageView)findViewById(R.id.iv_close)).setOnClickListener(v -> {
            BiLogManager.getInstance().saveEvent("25-1-3", "click", new HashMap<>());
            dismiss();
        });

        final RaffleButtonView buttonView = findViewById(R.id.btn_action);
        buttonView.setOnClickListener(new RaffleClickListener(this, buttonView, callback));
        // Any exception while reading the setting or finding the mask is printed, and the mask
        // keeps its layout visibility.
        try {
            ReadSettingInfo readSettingInfo = AppPrefs.getReadSetting();
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dialog_mask).setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * True for a null, finishing or destroyed activity. Showing a dialog on such an activity would
     * attach a window to one that is going away.
     */
    private static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static RaffleDialog show(Activity activity, RaffleConfig config, RaffleCallback callback) {
        // Checked before construction, so no dialog and no show event are created for an unusable
        // activity.
        if (isActivityInvalid(activity)) return null;

        RaffleDialog dialog = new RaffleDialog(activity, config, callback);
        if (!RaffleDialogManager.getInstance().tryShowDialog(dialog, activity)) {
            return null;
        }

        // Back press and outside touches both go through Dialog.cancel, which calls the overridden
        // dismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RaffleDialogManager.getInstance().onDialogDismissed(this);
    }

    protected int getLayoutId() {
        return R.layout.new_user_raffle_dlg;
    }

    public interface RaffleCallback {
        void onRaffleStart(NewUserRaffleView raffleView, RaffleDialog raffleDialog);
        void onRaffleFinish(NewUserRaffleView raffleView);
    }
}
