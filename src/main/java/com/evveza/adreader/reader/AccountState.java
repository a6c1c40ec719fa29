package com.evveza.adreader.reader;

import com.evveza.adreader.util.AppHelper;

/**
 * The app's mode: 1 the full app, 2 the basic function mode, in which the reader offers no
 * downloads, listening, auto page or scroll mode. The mode is stored and holds across starts.
 */
public class AccountState {
    public static final AccountState INSTANCE = new AccountState();

    private static final String KEY_MODE = "account_mode";

    public int getMode() {
        return AppHelper.getInt(KEY_MODE, 1);
    }

    public void switchMode(int mode) {
        AppHelper.putInt(KEY_MODE, mode);
    }
}
