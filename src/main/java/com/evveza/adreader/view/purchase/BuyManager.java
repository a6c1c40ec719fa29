/*
 * Finishes a purchase using static state that is set beforehand. setBuyParams must run first so
 * that onBuyComplete knows the purchase type and which callback to tell. Types 1 and 3 save a
 * provisional VIP end time and request VIP info, and type 2 stores the auto-buy flag. After that,
 * every open window gets "buy" through WindowStack, and then the callback runs.
 */
package com.evveza.adreader.view.purchase;

import android.content.Context;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.UserApi;

import java.util.Date;

public class BuyManager {
    private static int buyType;
    private static BuySucceedListener buyCallback;
    private static CloseListener closeListener;
    public interface BuySucceedListener {
        void buySucceed(int type);
    }
    public interface CloseListener {
        void onClose();
    }
    public static void setBuyParams(int type, BuySucceedListener callback) {
        buyType = type;
        buyCallback = callback;
    }
    public static void setCloseListener(CloseListener callback) {
        closeListener = callback;
    }
    public static void onBuyComplete(Context context, boolean cancelable) {
        switch (buyType) {
            case 1:
            case 3:
                Date endTime = new Date();
                long currentTime = System.currentTimeMillis();
                // The provisional VIP end is now plus 1000 × 60 = 60000 ms, that is, one minute.
                currentTime += 1000 * 60;
                endTime.setTime(currentTime);
                AppPrefs.saveUserVipEndTime(endTime);
                UserApi.instance().getUserVipInfo(context, 0, null);
                break;
            case 2:
                // For type 2, the cancelable flag is passed on as the auto-buy setting.
                ChapterApi.instance().setAutoBuy(cancelable);
                break;
        }

        WindowStack.getInstance().buyAll();
        if (buyCallback != null) {
            buyCallback.buySucceed(buyType);
        }
    }

    /**
     * Runs the close listener at most once: it is cleared after use, so a new one must be set for
     * the next close.
     */
    public static void invokeCloseListener() {
        if (closeListener != null) {
            closeListener.onClose();
            closeListener = null;
        }
    }
}
