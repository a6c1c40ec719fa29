/*
 * Asks a remote service for install-related app info about one package. The request bundle carries
 * the package name and a binder listener. When the service calls back, the listener turns the
 * error code, message and optional AppInfo into an InstallableAppInfo and stores it in the
 * inherited mResult.
 */
package com.hihonor.dlinstall.ability;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.dlinstall.ability.base.AbstractAbility;
import com.hihonor.dlinstall.ability.base.ResponseData;
import com.hihonor.dlinstall.appInfo.InstallableAppInfo;
import com.hihonor.dlinstall.clone.AppInfo;
import com.hihonor.dlinstall.ipc.AbilityCallbacks;
import com.hihonor.dlinstall.util.DlLog;

import java.io.Serializable;

public class QueryInstallableAppInfoAbility extends AbstractAbility<Void, InstallableAppInfo> {
    private final String pkgName;

    public QueryInstallableAppInfoAbility(Context context, String pkgName) {
        // Passes no request object and uses the base class's pending-query timeout.
        super(context, null, PENDING_QUERY_COMMAND_TIMEOUT_MS);
        this.pkgName = pkgName;
    }

    @Override
    public int commandFlag() {
        return 15;
    }

    @Override
    public String commandStr() {
        return "QueryInstallableAppInfoAbility";
    }

    @Override
    public Bundle buildRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("key_pkg_name", pkgName);
        // The listener is sent as a binder so the remote side can call onQueryResult back in this
        // process.
        bundle.putBinder("key_listener", new AbilityCallbacks.QueryResultListener() {
            @Override
            public void onQueryResult(Bundle bundle) throws RemoteException {
                DlLog.log(tag(),"query installable appInfo success");
                int errorCode = bundle.getInt("key_error_code");
                String errorMessage = bundle.getString("key_error_message");
                Serializable response = bundle.getSerializable("key_response_data");
                DlLog.log(tag(), " errorCode is :" + errorCode + ",errorMessage is " + errorMessage);
                InstallableAppInfo installableAppInfo = new InstallableAppInfo(errorCode, errorMessage);
                // AppInfo is attached only when the response has that type; otherwise the stored
                // result still carries the error code and message.
                if (response instanceof AppInfo) {
                    installableAppInfo.setAppInfo((AppInfo) response);
                    mResult.set(new ResponseData<>(installableAppInfo,errorCode,errorMessage));
                }
                mResult.set(new ResponseData<>(installableAppInfo,errorCode,errorMessage));
            }
        });
        return bundle;
    }
}
