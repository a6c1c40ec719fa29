package com.evveza.adreader.service.download.apk;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.evveza.adreader.service.ad.common.DownService;

/**
 * Looks after the APK downloads the app handed to the system download manager (DownService).
 */
public class DownloadService {

    private DownloadService() {
    }

    /**
     * Starts again every APK download of this app that failed (e.g. the network went away while
     * the app was closed); the download manager lists only this app's downloads.
     */
    public static void checkDownloads(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED))) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                String url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
                manager.remove(id);
                DownService.startDownload(context, url, String.valueOf(title), (int) id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
