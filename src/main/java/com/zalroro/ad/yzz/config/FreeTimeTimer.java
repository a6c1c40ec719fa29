/*
 * Android CountDownTimer bound to one AdInitialize whose onTick and onFinish pass to A.V; as a
 * CountDownTimer subclass it fits AdInitialize.mCountDownTimer.
 */
package com.zalroro.ad.yzz.config;

import android.os.CountDownTimer;

import com.baidu.protect.sdk.A;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class FreeTimeTimer extends CountDownTimer {
    public final AdInitialize initialize;

    /**
     * Nothing runs until start() is called; for example, millisInFuture 60000 with
     * countDownInterval 1000 gives about sixty onTick calls and then onFinish.
     */
    public FreeTimeTimer(AdInitialize initialize, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.initialize = initialize;
    }

    @Override
    public void onFinish() {
        A.V(-15211, this, null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        A.V(-15206, this, millisUntilFinished);
    }
}
