/*
 * Downloads a URL into a file under the external storage root and resumes from the bytes an
 * existing file already holds by sending a Range header. start checks that storage is mounted and
 * the idle flag, reports the current progress, and runs download on a new thread; download clears
 * idle while it works and sets it back in its finally block. A failure posts a delayed message to
 * a Handler whose only action is to call start again. Progress, completion, pause, cancel and
 * error go out through DownloadListener2, while the cancelled and paused flags are checked between
 * reads of the response body.
 */
package com.evveza.adreader.service.download.tts;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.evveza.adreader.util.net.HttpClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TtsDownloader {
    /**
     * Evaluated once, when the class loads, from the external storage root.
     */
    private static final String downloadDir = Environment.getExternalStorageDirectory()
            + File.separator + "downloadTTSPath";
    private String url;
    private String fileName;
    private DownloadListener2 listener;
    private boolean paused = false;
    private boolean idle;// 下载器空闲
    private boolean cancelled = false;
    private int lastProgress = 0;


    public TtsDownloader(String url, DownloadListener2 listener, int lastProgress) {
        this.url = url;
        // Derived from the URL's hash, so the same URL always maps to the same file and a later
        // run can resume it; the hash may be negative, giving names such as "-123.tar.gz".
        this.fileName = url.hashCode() + ".tar.gz";
        this.listener = listener;
        // Starts true so that the first start call can launch a download thread.
        idle = true;
        // Seeds both the first report in start and the threshold that reportProgress compares
        // against.
        this.lastProgress = lastProgress;

    }

    /**
     * Retries scheduled after an error arrive here and simply call start again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // start checks storage and idle again, so a retry that fires while a download is
            // running does nothing.
            start();
        }
    };

    private void download() {
        idle = false;
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;
        try {
            long downloadedLength = 0;
            File directory = new File(downloadDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
            file = new File(downloadDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // The length already on disk becomes the resume offset; a 3,000-byte partial file
                // leads to a header of "bytes=3000-".
                downloadedLength = file.length();
            }

            Response response = new OkHttpClient.Builder().addInterceptor(HttpClient.SERVER_INTERCEPTOR).build().newCall(new Request.Builder()
                    .url(url).addHeader("RANGE", "bytes=" + downloadedLength + "-").build()).execute();
            if (response != null) {
                // 416：请求范围超出文件长度，视为已下载完成
                if (response.code() == 416) {
                    response.close();
                    listener.onCompleted(this, file.getAbsolutePath());
                    return;
                }
                // Any status that is not 2xx becomes an exception, so the catch block schedules
                // the retry.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                // A 200 reply means the server ignored the range and sent the whole body, so
                // writing starts again at offset 0.
                if (response.code() != 206) {
                    downloadedLength = 0;
                }

                is = response.body().byteStream();
                long contentLen= response.body().contentLength();
                // For a 206 reply the content length counts only the remaining bytes; with 3,000
                // bytes on disk and 7,000 remaining, the total is 10,000.
                long totalLength = contentLen + downloadedLength;
                // The "rwd" mode writes each change to the file's content synchronously to the
                // storage device.
                savedFile = new RandomAccessFile(file, "rwd");
                savedFile.seek(downloadedLength);

                int cnt = 0;
                byte[] buffer = new byte[16 * 1024];
                int batchLen = 14 * 1024;
                // At most 14 KiB is read per pass, into a 16 KiB buffer.
                while ((cnt = is.read(buffer, 0, batchLen)) > 0) {
                    // The flags are checked after a read but before its bytes are written, so that
                    // chunk is dropped; the next run resumes from the file length.
                    if (cancelled) {
                        listener.onCancelled(this);
                        return;
                    }
                    if (paused) {
                        listener.onPaused(this,lastProgress);
                        return;
                    }
                    downloadedLength += cnt;
                    savedFile.write(buffer, 0, cnt);
                    // Multiplying before dividing keeps precision; 5,000 of 10,000 bytes gives 50.
                    int percent = (int) ((downloadedLength * 100) / totalLength);
                    reportProgress(percent);
                }

                response.body().close();
                listener.onCompleted(this, file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 30秒后重试
            handler.sendEmptyMessageDelayed(1, 30 * 1000);
            // onError is called after the retry is scheduled, so it is reported from the worker
            // thread.
            listener.onError(this);
        } finally {
            try {
                // Cleared before closing the streams, so start can run again even if closing
                // throws.
                idle = true;
                if (is != null) {
                    is.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                // A cancelled download deletes its partial file, so the next run starts from byte
                // zero.
                if (cancelled && file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A value of 0 is ignored and 100 is always reported. Any other value is reported only when it
     * is more than one point above the last reported value: after 10, a value of 11 is skipped and
     * 12 is reported and stored. The paused branch runs only when nothing was reported.
     */
    private void reportProgress(int precent) {
        if (listener == null)
            return;
        if (precent == 0) {
            return;
        } else if (precent == 100) {
            listener.onProgress(this, 100);
            return;
        }

        if (precent - lastProgress > 1) {
            lastProgress = precent;
            listener.onProgress(this, precent);
            return;
        }

        if (paused) {
            listener.onPaused(this, precent);
            return;
        }
    }

    public synchronized void start() {
        String currentStorageState = Environment.getExternalStorageState();
        // The storage check comes before the idle check, so onNoStorage fires even while a
        // download is running.
        if (!currentStorageState.equals(Environment.MEDIA_MOUNTED)) {
            listener.onNoStorage(this);
            return;
        }
        if (!idle) {
            return;
        }
        // 开始前先回报一次当前进度
        listener.onProgress(this, lastProgress);
        new Thread(() -> {
            Looper.prepare();
            download();
        }).start();
    }

    /**
     * Callbacks from download arrive on its worker thread, while onNoStorage and the first
     * onProgress arrive on whichever thread called start.
     */
    public interface DownloadListener2 {
        void onProgress(TtsDownloader downloader, int precent);

        void onCompleted(TtsDownloader downloader, String savePath);

        void onPaused(TtsDownloader downloader, int precent);

        void onCancelled(TtsDownloader downloader);

        void onError(TtsDownloader downloader);

        void onNoStorage(TtsDownloader downloader);
    }

}
