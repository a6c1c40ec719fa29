/*
 * Callbacks from NetChangeReceiver: either a new connected network type or loss of connectivity.
 */
package com.evveza.adreader.util;

import com.blankj.utilcode.util.NetworkUtils;

public interface NetworkChangeListener {

    void onNetworkChanged(NetworkUtils.NetworkType networkType);

    void onNetworkUnavailable();
}
