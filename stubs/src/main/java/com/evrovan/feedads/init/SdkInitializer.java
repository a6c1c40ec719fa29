/* Stand-in for the initializer of the Sogou feed-ads SDK (com.evrovan.feedads.init, which the project does not hold): no network; init succeeds and fills the SDK's common request parameters. */
package com.evrovan.feedads.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrovan.feedads.api.opensdk.SGAdConfig;
import com.evrovan.feedads.data.CommonParams;

public final class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SGAdConfig config) throws PackageManager.NameNotFoundException {
        CommonParams.setContext(context);
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        CommonParams.packageName = info.packageName;
        CommonParams.versionName = info.versionName;
        CommonParams.versionCode = String.valueOf(info.versionCode);
        CommonParams.androidSDKInt = String.valueOf(Build.VERSION.SDK_INT);
        CommonParams.androidSDKRelease = Build.VERSION.RELEASE;
        CommonParams.manufacturer = Build.MANUFACTURER;
        CommonParams.model = Build.MODEL;
        CommonParams.fingerprint = Build.FINGERPRINT;
    }
}
