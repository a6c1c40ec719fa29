/*
 * Delayed task that stops the raffle wheel on the won prize; it keeps only the view and the
 * result.
 */
package com.evveza.adreader.util;

import com.evveza.adreader.bean.newUserRaffle.RaffleResult;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.view.NewUserReffle.NewUserRaffleView;

class RaffleDelayedScroll implements Runnable {
    final NewUserRaffleView raffleView;
    final RaffleResult raffleResult;

    RaffleDelayedScroll(ApiListener listener, NewUserRaffleView newUserRaffleView, RaffleResult result) {
        this.raffleView = newUserRaffleView;
        this.raffleResult = result;
    }

    @Override
    public void run() {
        // The view gets the prize id minus one, so prize id 3 scrolls to slot 2.
        raffleView.scrollToPrize(raffleResult.getPrize().getId() - 1);
    }
}
