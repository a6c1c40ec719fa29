/*
 * Priority task that fetches the TTS voice package for the reader. It takes the download URL from
 * the app's basic info when voicePkgDlUrl is present, and otherwise from TtsEngine. It calls
 * downloadBdTtsGzip with a TtsUnzipCallback bound to this task. When the call returns code 0, it
 * logs a result of 2 and posts TtsPostDownloadTask to the UI thread. Its fields keep the book,
 * chapter and config so later steps can start or retry speech.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.cache.TtsEngine;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.HashMap;

class TtsDownloadTask extends PriorityTask {
    final Context context;
    final int bookId;
    final int chapterId;
    final String bookName;
    final String chapterName;
    final TtsConfigBean ttsConfig;
    final ReadActivity readActivity;
    /**
     * Shared array; TtsUnzipCallback reads only element 0 to decide whether to open the speech
     * screen.
     */
    final boolean[] busy;

    TtsDownloadTask(ReadActivity activity, TaskPriority taskPriority, boolean[] busyFlags, Context ctx, int bid, int cid, String book, String chapter, TtsConfigBean ttsConfigBean) {
        super(taskPriority);
        readActivity = activity;
        busy = busyFlags;
        context = ctx;
        bookId = bid;
        chapterId = cid;
        bookName = book;
        chapterName = chapter;
        ttsConfig = ttsConfigBean;
    }

    @Override
    public void run() {
        String url = "";
        AppBasicInfo appBasicInfo = AppInfoHolder.getInstance().getAppBasicInfo();
        // A null info object or an empty URL both fall back to the engine's URL.
        if (appBasicInfo != null && !TextUtils.isEmpty(appBasicInfo.voicePkgDlUrl)) {
            url = AppInfoHolder.getInstance().getAppBasicInfo().voicePkgDlUrl;
        } else {
            url = TtsEngine.getInstance().getDownloadUrl();
        }
        // Any code other than 0 ends the task here with no log and no UI work.
        if (ChapterApi.instance().downloadBdTtsGzip(readActivity, url, new TtsUnzipCallback(this)).code == 0) {
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("result", "2");
                }
            };
            BiLogManager.getInstance().saveEvent("12-32-1", "show", BiLogManager.getInstance().generateDataFromMap(0, "", params));
            readActivity.runOnUiThread(new TtsPostDownloadTask(this));
        }
    }
}
