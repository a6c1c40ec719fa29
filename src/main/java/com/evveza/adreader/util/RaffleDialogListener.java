/*
 * Runs one raffle draw from the raffle dialog. When the spin starts, it records the click,
 * requests the result, hands the result to the raffle view and schedules the wheel to stop on the
 * prize. When the spin finishes, it opens the result dialog with that result. The constructor's
 * ApiListener argument is not stored.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.newUserRaffle.RaffleResult;
import com.evveza.adreader.service.api.RaffleApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.view.NewUserReffle.NewUserRaffleView;
import com.evveza.adreader.view.dlg.RaffleDialog;
import com.evveza.adreader.view.dlg.RaffleResultDialog;

class RaffleDialogListener implements RaffleDialog.RaffleCallback {

    final Activity activity;

    RaffleDialogListener(ApiListener listener, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRaffleStart(NewUserRaffleView view, RaffleDialog raffleDialog) {
        // canShowRaffle checks this saved click time, so the raffle is not offered again the same
        // day.
        AppPrefs.saveRaffleClickTime();
        EvveZaApplication.isWelfareNeedRefresh = true;
        // Start of the request, used below to keep the wheel spinning for a minimum time.
        long startTime = System.currentTimeMillis();
        RaffleApi.instance().getRaffleResult(activity, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (view == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                if (response.getCode() != 0) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "抱歉，抽奖失败", Toast.LENGTH_SHORT).show());
                    raffleDialog.dismiss();
                    return;
                }

                RaffleResult result = AppHelper.convertObject(response.getData(), RaffleResult.class);
                // An incomplete result closes the dialog without any message.
                if (result == null || result.getPrize() == null || result.getUserState() == null) {
                    raffleDialog.dismiss();
                    return;
                }
                view.setRaffleResult(result);
                long endTime = System.currentTimeMillis();
                long diff = endTime - startTime;
                // 抽奖动画至少转动4秒再停到中奖位置
                if (diff > 4 * 1000) {
                    activity.runOnUiThread(() -> view.scrollToPrize(result.getPrize().getId() - 1));
                    return;
                }
                // Example: a response after 1,500 ms schedules the stop 2,500 ms later. The
                // Handler is created inside runOnUiThread, so the delayed stop also runs on the UI
                // thread.
                activity.runOnUiThread(() -> new Handler().postDelayed(new RaffleDelayedScroll(this, view, result), 4 * 1000 - diff));
            }

            @Override
            public void onFailure(int code, String msg) {
                raffleDialog.dismiss();
            }
        });
    }

    @Override
    public void onRaffleFinish(NewUserRaffleView view) {
        // Reads the result that onRaffleStart stored through setRaffleResult; the callback passed
        // along does nothing.
        activity.runOnUiThread(() -> RaffleResultDialog.show(activity, true, view.getRaffleResult(), new EmptyRaffleCallback(this)));
    }
}
