package com.evveza.adreader.bus;

/**
 * Posted by a page ad that offers nothing to close it with but buying VIP: show tells the reader
 * to offer the VIP purchase.
 */
public class BuyVipEvent {
    private final boolean show;

    public BuyVipEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
