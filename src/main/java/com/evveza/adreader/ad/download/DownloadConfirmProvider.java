package com.evveza.adreader.ad.download;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

public class DownloadConfirmProvider {
    /**
     * Shared listener: each confirmation request builds and shows a new dialog for the given URL.
     * The scenes argument is not used.
     */
    public static final DownloadConfirmListener listener = new DownloadConfirmListener() {

        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack downloadConfirmCallBack) {
            DownloadConfirmDialog downloadConfirmDialog = new DownloadConfirmDialog(activity, infoUrl, downloadConfirmCallBack);
            downloadConfirmDialog.show();
        }
    };
}
