/* Stand-in for the MSA device-id (OAID) SDK (com.bun.*): reports that the device offers no id. */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public final class MdidSdkHelper {
    /** Result code: this device offers no id. */
    public static final int DEVICE_NOSUPPORT = -1;

    private MdidSdkHelper() {
    }

    /** Answers at once through the listener that no id is supported, with an empty id. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        IdSupplier none = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        };
        if (listener != null) listener.OnSupport(false, none);
        return DEVICE_NOSUPPORT;
    }
}
