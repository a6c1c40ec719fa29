/*
 * Button handler for TtsDownloadErrorDialog. Reload calls startSpeech again with the context,
 * book, chapter and TTS config held by the original TtsDownloadTask; close does nothing.
 */
package com.evveza.adreader.activity;

import com.evveza.adreader.view.dlg.TtsDownloadErrorDialog;

class TtsRetryListener implements TtsDownloadErrorDialog.ErrorToastListener {
    final TtsPostDownloadTask owner;

    TtsRetryListener(TtsPostDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void clickReload() {
        TtsDownloadTask downloadTask = owner.downloadTask;
        downloadTask.readActivity.startSpeech(downloadTask.context, downloadTask.bookId, downloadTask.chapterId, downloadTask.bookName, downloadTask.chapterName, downloadTask.ttsConfig);
    }

    @Override
    public void clickClose() {
    }
}
