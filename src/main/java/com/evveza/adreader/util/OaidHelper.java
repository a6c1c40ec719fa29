/*
 * Requests the device OAID through MdidSdkHelper and hands it to an OaidCallback. requestOaid
 * starts the SDK with this object as its listener. The SDK then calls OnSupport, which records in
 * AppPrefs whether the supplier is supported and passes the OAID string on.
 */
package com.evveza.adreader.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.evveza.adreader.storage.AppPrefs;

public class OaidHelper implements IIdentifierListener {
    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * A null supplier reports null to the callback without touching AppPrefs. Otherwise the
     * support flag is saved before the OAID is read.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier oaid) {
        if (oaid == null) {
            callback.onOaidResult(null);
            return;
        }

        if (oaid.isSupported()) {
            AppPrefs.saveOaidSupport(true);
        } else {
            AppPrefs.saveOaidSupport(false);
        }

        String oaidResult = oaid.getOAID();
        if (callback != null) {
            callback.onOaidResult(oaidResult);
        }
    }

    /**
     * The result arrives later through OnSupport, not from this method.
     */
    public void requestOaid(Context context) {

        long time = System.currentTimeMillis();
        int errorCode = initSdk(context);
        long time1 = System.currentTimeMillis();
    }

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }
}
