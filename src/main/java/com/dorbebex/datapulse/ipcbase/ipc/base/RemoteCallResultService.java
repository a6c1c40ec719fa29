/*
 * Receives remote call results through an AIDL callback stub and decrypts the payload when it is
 * flagged as encrypted. It then hands the result to the subclass through callResult, but only once
 * per instance. A flag set on the first call makes every later call return early without
 * forwarding anything.
 */
package com.dorbebex.datapulse.ipcbase.ipc.base;

import android.os.Bundle;

import com.dorbebex.datapulse.ipcbase.ipc.model.CallResult;
import com.dorbebex.datapulse.ipcserver.aidl.RemoteCallResultCallBack;

import datapulse.opensdk.OpenSdkUtils;

import java.io.IOException;

public abstract class RemoteCallResultService extends RemoteCallResultCallBack.Stub {

    private static final String TAG = "RCResultService->";

    // onInterceptor = true 时进行拦截
    private boolean onInterceptor = false;

    @Override
    public void onRemoteCallResult(String callId, int resultCode, String jsonContext, String errorMsg,
        boolean isCrypt, Bundle bundle) {
        String logMsg = "onInterceptor" + onInterceptor;

        if (onInterceptor) {
            return;
        }
        // The flag is set before decryption and delivery, so even a result whose decryption fails
        // uses up the single delivery.
        onInterceptor = true;

        if (isCrypt) {
            try {
                // If decryption throws, the content is cleared and the error is passed on in errorMsg.
                jsonContext = OpenSdkUtils.decrypt(jsonContext);
            } catch (IOException e) {
                String errorLog = "onRemoteCallResult, error! " + e.getMessage();
                jsonContext = null;
                errorMsg = errorLog;
            }
        }
        // isCrypt is passed through unchanged, so the CallResult may report encryption even though
        // its content is already decrypted or null.
        callResult(callId, new CallResult(resultCode, jsonContext, errorMsg, isCrypt, bundle));
    }

    public abstract void callResult(String callId, CallResult callResult);
}
