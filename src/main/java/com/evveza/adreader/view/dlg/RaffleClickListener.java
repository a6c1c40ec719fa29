/*
 * Handles taps on the RaffleDialog action button and logs every tap. For a bound user it starts
 * the raffle once, passing a RaffleGameFinishListener so the dialog can close when the game ends.
 * Users who are not bound instead trigger an EventBus StringValue event.
 */
package com.evveza.adreader.view.dlg;

import android.view.View;

import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bus.StringValue;
import com.evveza.adreader.view.NewUserReffle.RaffleButtonView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

class RaffleClickListener implements View.OnClickListener {
    final RaffleDialog dialog;
    final RaffleButtonView buttonView;
    final RaffleDialog.RaffleCallback callback;

    RaffleClickListener(RaffleDialog dialog, RaffleButtonView buttonView, RaffleDialog.RaffleCallback callback) {
        this.dialog = dialog;
        this.buttonView = buttonView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Logged before any check, so every tap is counted, including taps ignored while a raffle
        // runs.
        BiLogManager.getInstance().saveEvent("25-1-2", "click", new HashMap<>());
        if (AppPrefs.isUserBound()) {
            // This isRunning guard keeps repeat taps from restarting a raffle that is already in
            // progress.
            if (!dialog.raffleView.isRunning()) {
                buttonView.setState(RaffleButtonView.STATE_RUNNING, 0);
                callback.onRaffleStart(dialog.raffleView, dialog);
                dialog.raffleView.startRaffle(new RaffleGameFinishListener(this));
            }
        } else {
            EventBus.getDefault().post(new StringValue(10, ""));
        }
    }
}
