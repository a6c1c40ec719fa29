package com.evveza.adreader.bean.block;

/**
 * The server's switches that take VIP reading features out of the app (getAppInfo's blockConfig):
 * 0 the feature is offered as usual, 1 it is taken out, 2 it is taken out for users without VIP.
 */
public class BlockConfig {
    /** The VIP banner of the reader. */
    private int readVip;
    /** The VIP-only scroll page turn. */
    private int slideVip;

    private static boolean normal(int block, boolean isVip) {
        return block == 0 || (block == 2 && isVip);
    }

    public boolean isNormalReadVip(boolean isVip) {
        return normal(readVip, isVip);
    }

    public boolean isNormalSlideVip(boolean isVip) {
        return normal(slideVip, isVip);
    }
}
