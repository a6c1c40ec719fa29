/*
 * Starts a TtsDownloader for a fixed archive URL as soon as the service is created, with a
 * starting progress of zero and a listener whose callbacks all do nothing. On each start command
 * it registers itself with the default EventBus if it is not yet registered, and it unregisters in
 * onDestroy. Binding returns null, so the service is only used in its started form.
 */
package com.evveza.adreader.service.download.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class DownloadTtsService extends Service {
    String downloadUrl = "https://files.example/apks/baidu/OfflineTTSDatFiles.tar.gz";

    /**
     * Every callback body is empty, so progress, completion, pause, cancel, error and
     * missing-storage events have no effect in this service.
     */
    private TtsDownloader.DownloadListener2 listener = new TtsDownloader.DownloadListener2() {
        @Override
        public void onProgress(TtsDownloader downloader, int precent) {

        }

        @Override
        public void onCompleted(TtsDownloader downloader, String savePath) {

        }

        @Override
        public void onPaused(TtsDownloader downloader, int precent) {

        }

        @Override
        public void onCancelled(TtsDownloader downloader) {

        }

        @Override
        public void onError(TtsDownloader downloader) {

        }

        @Override
        public void onNoStorage(TtsDownloader downloader) {

        }
    };

    private void startDownload() {
        // A last progress of 0 makes the first onProgress report from start carry 0.
        TtsDownloader downloader = new TtsDownloader(downloadUrl, listener, 0);
        downloader.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so repeated startService calls reach
        // onStartCommand but do not launch a second download.
        startDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // No subscriber methods to register; nothing to receive.
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
