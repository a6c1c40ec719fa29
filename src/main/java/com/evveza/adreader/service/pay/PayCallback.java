package com.evveza.adreader.service.pay;

/**
 * Told when a payment went through; the flags are those the payment was started with.
 */
public interface PayCallback {
    void onPayFinished(boolean fromBuy, boolean autoBuy);
}
