/*
 * Runs after the TTS package is unzipped. It reloads TtsEngine model paths and returns early if
 * ClickThrottle reports a repeat. If the model files check out, the task's busy flag is clear and
 * the loading dialog is still showing, it opens SpeechActivity and dismisses the dialog on the UI
 * thread. In every other case it logs a result of 1.
 */
package com.evveza.adreader.activity;

import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.util.ZipUtils;
import com.evveza.adreader.util.cache.TtsEngine;

// 解压结果回调
class TtsUnzipCallback implements ZipUtils.FileUnzipCallback {
    final TtsDownloadTask task;

    TtsUnzipCallback(TtsDownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public void onFileUnzipped(String fileName, String content) {
        TtsEngine.getInstance().loadModelPaths();
        TtsUnzipResultMap params = new TtsUnzipResultMap(this);
        if (ClickThrottle.isRepeatClick(2)) {
            return;
        }
        boolean checkOK = TtsEngine.getInstance().checkModelFiles(task.readActivity);
        if (checkOK) {
            if (!task.busy[0] && task.readActivity.adLoadingDlg.isShowing()) {
                SpeechActivity.start(task.context, task.bookId, task.chapterId, task.bookName, "ReadActivity", task.ttsConfig);
                // Dismissal is posted to the UI thread because this callback may arrive off it.
                task.readActivity.runOnUiThread(task.readActivity.adLoadingDlg::dismiss);
                return;
            }
        }
        BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
    }
}
