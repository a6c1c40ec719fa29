/*
 * Runs on the UI thread once the download returns code 0. It dismisses the reader's adLoadingDlg,
 * then shows TtsDownloadErrorDialog with a TtsRetryListener and stores it in unlockDialog.
 */
package com.evveza.adreader.activity;

import com.evveza.adreader.view.dlg.TtsDownloadErrorDialog;

class TtsPostDownloadTask implements Runnable {
    final TtsDownloadTask downloadTask;

    TtsPostDownloadTask(TtsDownloadTask ttsDownloadTask) {
        downloadTask = ttsDownloadTask;
    }

    @Override
    public void run() {
        downloadTask.readActivity.adLoadingDlg.dismiss();
        downloadTask.readActivity.unlockDialog = TtsDownloadErrorDialog.showDialog(downloadTask.readActivity, new TtsRetryListener(TtsPostDownloadTask.this));
    }
}
