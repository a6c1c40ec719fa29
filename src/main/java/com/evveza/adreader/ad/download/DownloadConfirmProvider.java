package com.evveza.adreader.ad.download;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

public class DownloadConfirmProvider {
    /**
     * Shared listener: each confirmation request builds and shows a new dialog for the given URL.
     * The int argument is not used.
     */
    public static final DownloadConfirmListener listener = new DownloadConfirmListener() {

        public void onDownloadConfirm(Activity activity, int i, String str, DownloadConfirmCallBack downloadConfirmCallBack) {
            DownloadConfirmDialog downloadConfirmDialog = new DownloadConfirmDialog(activity, str, downloadConfirmCallBack);
            downloadConfirmDialog.show();
        }
    };
}
