package com.evveza.adreader.service.ad.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the APK of a clicked download ad with the system download manager, which shows the
 * progress and, when done, a notification that opens the installer.
 */
public class DownService {

    /**
     * Starts the download of url under name; requestCode numbers the downloads of one session, and
     * is kept as the file's suffix so two downloads of one name do not overwrite each other.
     */
    public static long startDownload(Context context, String url, String name, int requestCode) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                name + "_" + requestCode + ".apk");
        return manager.enqueue(request);
    }
}
