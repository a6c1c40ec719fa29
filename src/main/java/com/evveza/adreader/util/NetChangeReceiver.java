/*
 * Process-wide receiver that turns connectivity broadcasts into listener callbacks. The single
 * instance lives in InstanceHolder; registerReceiver and unregister attach it to a Context, and
 * addListener adds to its list. Each broadcast rereads the network type. Only when that differs
 * from the cached type does it cache the new one and tell every listener either that the network
 * is gone or which type is now active.
 */
package com.evveza.adreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 网络变化时更新缓存的网络状态；
 */
public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Cached type, first read when the singleton is created. Comparing against it suppresses
     * repeated broadcasts for the same type.
     */
    private NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
    private List<NetworkChangeListener> listeners = new ArrayList<>();

    private void dispatchNetworkChange(NetworkUtils.NetworkType newType) {
        if (networkType == newType) {
            return;
        }
        networkType = newType;

        // NETWORK_NO and NETWORK_UNKNOWN both count as unavailable, and any other type is reported
        // as a change. A listener that throws is logged, and the loop moves on to the next one.
        if (newType == NetworkUtils.NetworkType.NETWORK_NO || newType == NetworkUtils.NetworkType.NETWORK_UNKNOWN) {
            for (NetworkChangeListener listener : listeners) {
                try {
                    listener.onNetworkUnavailable();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            for (NetworkChangeListener listener : listeners) {
                try {
                    listener.onNetworkChanged(newType);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private static class InstanceHolder {
        private static final NetChangeReceiver INSTANCE = new NetChangeReceiver();
    }

    /**
     * Null is ignored, and a listener already in the list by equals is not added twice.
     */
    public static void addListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!InstanceHolder.INSTANCE.listeners.contains(listener)) {
            InstanceHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void unregister(Context context) {
        try {
            // Exceptions, such as unregistering a receiver that was never registered, are printed
            // rather than thrown.
            context.unregisterReceiver(InstanceHolder.INSTANCE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void registerReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(InstanceHolder.INSTANCE, intentFilter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            dispatchNetworkChange(NetworkUtils.getNetworkType());
        }
    }
}
