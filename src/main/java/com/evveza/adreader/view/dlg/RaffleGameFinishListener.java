/*
 * Receives the raffle view's game-finished signal and schedules RaffleDismissRunnable after a 500
 * ms delay. The final raffle state therefore stays visible briefly before the dialog closes.
 */
package com.evveza.adreader.view.dlg;

import android.os.Handler;

import com.evveza.adreader.view.NewUserReffle.NewUserRaffleView;

class RaffleGameFinishListener implements NewUserRaffleView.RaffleGameCallback {
    final RaffleClickListener clickListener;

    RaffleGameFinishListener(RaffleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void gameFinish() {
        Handler handler = new Handler();
        handler.postDelayed(new RaffleDismissRunnable(this), 500);
    }
}
