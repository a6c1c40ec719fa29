/*
 * Carries one extra string, with a getter and no setter.
 */
package com.evveza.adreader.bean.ad;

public class SignInRewardVideoBean {
    private String extra;

    public String getExtra() {
        return extra;
    }
}
