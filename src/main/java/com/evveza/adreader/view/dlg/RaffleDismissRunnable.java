/*
 * Closes the raffle dialog, then passes its raffle view to RaffleCallback.onRaffleFinish. It
 * reaches both through the listener chain back to RaffleClickListener.
 */
package com.evveza.adreader.view.dlg;

class RaffleDismissRunnable implements Runnable {
    final RaffleGameFinishListener listener;

    RaffleDismissRunnable(RaffleGameFinishListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.clickListener.dialog.dismiss();
        RaffleClickListener clickListener = listener.clickListener;
        clickListener.callback.onRaffleFinish(clickListener.dialog.raffleView);
    }
}
