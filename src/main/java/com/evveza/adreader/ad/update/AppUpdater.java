/*
 * Checks the server for a newer app version, shows an upgrade dialog, downloads the APK into app
 * storage and launches the system installer. checkUpdate calls AppApi; on code 0,
 * handleUpdateResponse runs on the UI thread, parses the data into updateInfo, tells the callback
 * whether an update exists and shows UpgradeFragment. The dialog listener either opens the URL in
 * a browser or calls ensureApkDownloaded. That method reuses a cached file whose version matches,
 * or downloads on a worker thread and updates the progress fragment. installApk chooses the
 * install route by API level. The updateInfo and apkFile fields carry state between these steps,
 * and setCallback must be called before checkUpdate.
 */
package com.evveza.adreader.ad.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BookMarkStorage;
import com.evveza.adreader.bean.app.AppUpdateInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.fragment.upgrade.UpgradeFragment;
import com.evveza.adreader.fragment.upgrade.UpgradeProgressFragment;
import com.evveza.adreader.service.api.AppApi;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.FileUtils;
import com.evveza.adreader.util.RaffleDialogManager;
import com.evveza.adreader.view.ToastHelper;

import java.io.File;

public class AppUpdater {

    /**
     * Parsed update data. It is null until a response has been handled, and the dialog listeners
     * and ensureApkDownloaded read it, so they depend on handleUpdateResponse having run first.
     */
    AppUpdateInfo updateInfo;
    /**
     * Set by installApk and read by installDownloadedApk on Android 8.0 and later.
     */
    private File apkFile;
    /**
     * Called without a null check in handleUpdateResponse, so it must be set before the check
     * response arrives.
     */
    private UpdateCallback callback;

    public interface UpdateCallback {
        void onUpdateAvailable();
        void onNoUpdate();
    }

    public void setCallback(@NonNull UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * context must be an Activity, because the result is posted through a cast to
     * Activity.runOnUiThread. A non-zero code or a network failure is dropped silently and the
     * callback is not told. showToastIf decides whether the "already up to date" toast is shown.
     */
    public void checkUpdate(final Context context, final boolean showToastIf) {
        AppApi.instance().checkAppUpdate(context, new ApiListener() {

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    return;
                }
                ((Activity) context).runOnUiThread(() -> {
                    // Any exception from parsing or showing the dialog is caught and only printed,
                    // so the callback may never fire.
                    try {
                        handleUpdateResponse(context, response.getData(), showToastIf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    /**
     * There are three outcomes. Missing info, URL or version calls onNoUpdate. An auto-download
     * (autoDownload 1, webDownload 0) whose APK is not ready also calls onNoUpdate. Otherwise
     * onUpdateAvailable is called and the dialog is shown.
     */
    private void handleUpdateResponse(Context context, Object respData, boolean showToastIf) {
        updateInfo = AppHelper.convertObject(respData, AppUpdateInfo.class);
        if (updateInfo == null) {
            if (showToastIf)
                ToastHelper.show(context, "已经是最新版本", Toast.LENGTH_SHORT);
            callback.onNoUpdate();
            return;
        }

        if (TextUtils.isEmpty(updateInfo.getUrl()) || TextUtils.isEmpty(updateInfo.getApkVersion())) {
            if (showToastIf)
                ToastHelper.show(context, "已经是最新版本", Toast.LENGTH_SHORT);
            callback.onNoUpdate();
            return;
        } else {
            // ensureApkDownloaded returns true only when a matching cached APK already exists.
            // When it starts a fresh download it returns false, so this check reports no update
            // and shows no dialog; a later check, once the file exists, shows the dialog.
            if (updateInfo.getAutoDownload() == 1 && updateInfo.getWebDownload() == 0) {
                if (!ensureApkDownloaded(context, false)) {
                    callback.onNoUpdate();
                    return;
                }
            }
        }
        callback.onUpdateAvailable();

        // Each list item's name is followed by "\n\r"; for example, items "A" and "B" give
        // "A\n\rB\n\r". A null or empty list gives an empty description.
        StringBuilder desc = new StringBuilder();
        if (updateInfo.getList() != null && updateInfo.getList().size() > 0) {
            for (int i = 0; i < updateInfo.getList().size(); i++) {
                desc.append(updateInfo.getList().get(i).getName());
                desc.append("\n\r");
            }
        }
        showUpdateDialog(context, updateInfo.getTitle(), desc.toString());
    }

    /**
     * The file name is the MD5 hex of the URL plus ".apk" under "apk/", so the same URL always
     * maps to the same file. The method returns true only when that file exists and its version
     * name equals apkVersion. Otherwise it deletes the file, starts a background download and
     * returns false at once. install decides whether the installer is launched afterwards.
     */
    final boolean ensureApkDownloaded(Context context, final boolean install) {
        try {
            String fileName = AppHelper.md5Hex(updateInfo.getUrl()) + ".apk";
            final File apkFile = BookMarkStorage.getFile(context, "apk/" + fileName);
            if (apkFile == null) {
                showDownloadError(context);
                return false;
            }

            // A file whose version cannot be read, or whose version differs, falls through to the
            // delete and is downloaded again.
            if (apkFile.exists() && updateInfo.getApkVersion() != null) {
                String versionName = AppHelper.getApkVersionName(context, apkFile.getAbsolutePath());
                if (updateInfo.getApkVersion().equals(versionName)) {
                    if (install) {
                        installApk(context, apkFile);
                    }
                    showDownloadFinished(context);
                    return true;
                }
            }
            apkFile.delete();

            // Looper.prepare gives this worker thread a Looper. The download is synchronous here,
            // and the progress fragment is updated from this thread when it ends.
            new Thread(() -> {
                Looper.prepare();
                byte[] buffer = ApiEngine.getSyncBytes(context, updateInfo.getUrl(), null, true);
                // A null buffer means the download failed; the fragment is marked as errored and
                // nothing is written.
                if (buffer == null) {
                    showDownloadError(context);
                    return;
                }
                FileUtils.writeFileBytes(apkFile, buffer);
                if (install) {
                    installApk(context, apkFile);
                }
                showDownloadFinished(context);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            showDownloadError(context);
        }
        return false;
    }

    /**
     * Relies on the apkFile field set by installApk. It builds a content URI through the app's
     * ".fileprovider" authority and grants the installer read access.
     */
    public void installDownloadedApk(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, AppHelper.getPackageName() + ".fileprovider",
                    apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes forceUpdate to the dialog. The listener keeps title and desc so the same dialog can
     * be shown again after a download error.
     */
    final void showUpdateDialog(Context context, String title, String desc) {
        showUpgradeDialog(context, title, desc, updateInfo.isForceUpdate(),
                new UpdateDialogListener(this, context, title, desc));
    }

    final void installApk(Context context, File apkFile) {
        setApkFile(apkFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, AppHelper.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // Android 8.0+ needs the permission to install unknown apps
            if (!canRequestInstall(context)){
                openUnknownSourcesSettings(context);
            } else {
                installDownloadedApk(context);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean canRequestInstall(Context context){
        // A null context counts as no permission, so installApk takes the settings branch, which
        // also returns early on null.
        if(context==null){
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }


    /**
     * Reacts to the upgrade dialog buttons. It keeps the context, title and description so it can
     * re-show the dialog or finish the host activity.
     */
    class UpdateDialogListener implements UpgradeFragment.OnDialogClickListener {
        final Context context;
        final String title;
        final String desc;
        final AppUpdater updater;

        UpdateDialogListener(AppUpdater updater, Context context, String title, String desc) {
            this.updater = updater;
            this.context = context;
            this.title = title;
            this.desc = desc;
        }

        /**
         * Drives the download through the progress dialog. onShow starts the download without
         * installing. onDismiss installs the file and finishes the activity. onErrorDismiss shows
         * a timeout toast and reopens the upgrade dialog.
         */
        class UpgradeProgressListener implements UpgradeProgressFragment.OnUpgradeProgressDialogViewChangedListener {
            final UpdateDialogListener dialogListener;

            UpgradeProgressListener(UpdateDialogListener listener) {
                this.dialogListener = listener;
            }

            @Override
            public void onDismiss() {
                // Uses the same MD5-of-URL naming as ensureApkDownloaded, so it points at the file
                // that download wrote.
                String fileName = AppHelper.md5Hex(dialogListener.updater.updateInfo.getUrl()) + ".apk";
                final File apkFile = BookMarkStorage.getFile(dialogListener.context, "apk/" + fileName);
                dialogListener.updater.installApk(dialogListener.context, apkFile);
                ((Activity) dialogListener.context).finish();
            }

            @Override
            public void onShow() {
                dialogListener.updater.ensureApkDownloaded(dialogListener.context, false);
            }

            @Override
            public void onErrorDismiss() {
                Toast.makeText(dialogListener.context, "下载超时，请重试。", Toast.LENGTH_LONG).show();
                dialogListener.updater.showUpdateDialog(dialogListener.context, dialogListener.title, dialogListener.desc);
            }
        }


        @Override
        public void onUpgrade(boolean isOnly) {
            if (isOnly) {
                if (updater.updateInfo.getWebDownload() == 1) {
                    AppHelper.openUrlInBrowser((Activity) context, updater.updateInfo.getUrl());
                    if (updater.updateInfo.getFinish() == 1) {
                        ((Activity) context).finish();
                    }
                } else if (context instanceof FragmentActivity) {
                    // Display download progress dialog.
                    ReadSettingInfo setting = AppPrefs.getReadSetting();
                    // A missing reading setting means day mode.
                    boolean isNight = setting != null && setting.isNight();
                    UpgradeProgressFragment upgradeProgressFragment = UpgradeProgressFragment.newInstance(isNight);
                    upgradeProgressFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                            UpgradeProgressFragment.TAG_UPGRADE_PROGRESS);
                    upgradeProgressFragment.addOnUpgradeProgressDialogDismissListener(new UpgradeProgressListener(this));
                }
            } else {
                if (updater.updateInfo.getWebDownload() == 1) {
                    AppHelper.openUrlInBrowser((Activity) context, updater.updateInfo.getUrl());
                } else {
                    updater.ensureApkDownloaded(context, true);
                }
            }
        }

        @Override
        public void onClose(boolean isActivityFinished) {
            // true finishes the host activity. false stores this apkVersion through
            // AppPrefs.saveUpgradeVersion.
            if (isActivityFinished) {
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).finish();
                }
            } else {
                AppPrefs.saveUpgradeVersion(updater.updateInfo.getApkVersion());
            }
        }
    }

    /**
     * Does nothing unless context is a FragmentActivity that is neither finishing nor destroyed.
     * Raffle dialogs are blocked before the upgrade dialog is shown.
     */
    private void showUpgradeDialog(Context context, String title, String desc, boolean isForce, UpgradeFragment.OnDialogClickListener listener) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        ReadSettingInfo setting = AppPrefs.getReadSetting();
        boolean isNight = setting != null && setting.isNight();
        final UpgradeFragment upgradeFragment = UpgradeFragment.newInstance(title, desc, isForce, isNight);
        upgradeFragment.addOnDialogClickListener(listener);
        RaffleDialogManager.getInstance().setRaffleBlocked(true);
        upgradeFragment.show(activity.getSupportFragmentManager(), UpgradeFragment.TAG_UPGRADE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context context) {
        if(context==null){
            return ;
        }
        // Opens the per-app unknown-sources settings with request code 101. The cast below
        // requires context to be an Activity.
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        intent.setData(Uri.parse("package:" + AppHelper.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * Finds the progress dialog by its tag. Does nothing if context is not a FragmentActivity or
     * the dialog is not showing; showDownloadFinished works the same way.
     */
    private void showDownloadError(final Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.TAG_UPGRADE_PROGRESS);
        if (fragment instanceof UpgradeProgressFragment) {
            ((UpgradeProgressFragment) fragment).setProgressError();
        }
    }

    private void showDownloadFinished(final Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(UpgradeProgressFragment.TAG_UPGRADE_PROGRESS);
        if (fragment instanceof UpgradeProgressFragment) {
            ((UpgradeProgressFragment) fragment).setProgressFinished();
        }
    }
}
