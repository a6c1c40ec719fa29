/*
 * Downloads a URL into a local file using one or more worker threads that each issue an HTTP Range
 * request. It reports to DownloadListener2, sending progress, success and error through a
 * main-looper Handler. start2 spawns a thread that issues a plain GET to learn the length and
 * presizes the file. It then splits the bytes after downloadedBytes into threadCount blocks, each
 * written at its own offset by a DownloadThread. The workers share downloadedBytes, runningThreads
 * and status. pause and resume toggle status, and paused workers wait on the STATUS_PAUSED string
 * as a monitor. The last worker to finish sends 100 and then success.
 */
package com.evrovan.feedads.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public static final String KEY_CURR_PROGRESS = "curr_progress";
    private static final String KEY_CURR_LENGTH = "curr_length";
    public static final String KEY_DOWNLOAD_FILE = "download_file";

    /**
     * Every constructor that takes no count uses a single worker.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;
    private static final String KEY_START_POSITION = "start_position";
    private Context context;
    //已下载的长度
    private volatile long downloadedBytes;
    //原始文件长度
    private int fileLength;
    /**
     * The array is allocated lazily in start2 and nulled by cancel and by the last worker to
     * finish.
     */
    private Thread[] threads;
    private String url;
    private String filePath;
    private int threadCount;
    /**
     * Each DownloadThread constructor increments this, and each worker decrements it when its read
     * loop ends.
     */
    private volatile int runningThreads;
    private DownloadListener2 listener;
    /**
     * Holds the last percent delivered, so repeated values are dropped. For example, many 1 KB
     * reads all at 42% produce one onProgress.
     */
    private int lastMessage;
    private String fileName;
    private static final String STATUS_IDLE = "1";
    private static final String STATUS_DOWNLOADING = "2";
    private static final String STATUS_PAUSED = "3";
    /**
     * status is compared with equals. The STATUS_PAUSED literal also serves as the lock for pause
     * waits.
     */
    private String status = STATUS_IDLE;

    /**
     * 0x0101 is 257 and 0x0102 is 258, both above the 0 to 100 percent range, so handleMessage can
     * tell them apart from progress messages.
     */
    private final int MSG_SUCCESS = 0x0101;
    private final int MSG_ERROR = 0x0102;
    /**
     * onProgress, onFinish and onError run on the main thread. onStart, onPause and onResume are
     * called directly on the calling thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                if (msg.what == MSG_SUCCESS) {
                    // 下载成功
                    listener.onFinish(filePath, fileName, fileLength);
                } else if (msg.what == MSG_ERROR) {
                    // 下载失败
                    listener.onError();
                } else if (lastMessage != msg.what) {
                    lastMessage = msg.what;
                    // 下载中
                    if (!status.equals(STATUS_PAUSED)) {
                        // Progress is suppressed while paused, but lastMessage is still updated.
                        listener.onProgress(fileName, fileLength,  downloadedBytes, msg.what);
                    }
                }
            }
        }
    };

    public FileDownloader(Context context, String url, String filePath, String fileName) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT, fileName, null);
    }

    public FileDownloader(Context context, String url, String filePath) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT, "", null);
    }

    public void pause() {
        if (listener != null) {
            // The listener is notified even if no download has started.
            listener.onPause(fileName, fileLength, downloadedBytes);
        }
        if (threads != null) {
            // Workers see this after their next buffer write and then block.
            status = STATUS_PAUSED;
        }
    }

    public void resume() {
        if (listener != null) {
            listener.onResume(fileName, fileLength, downloadedBytes);
        }
        if (threads != null) {
            // Uses the same monitor workers wait on, so notifyAll wakes every blocked worker.
            synchronized (STATUS_PAUSED) {
                status = STATUS_DOWNLOADING;
                STATUS_PAUSED.notifyAll();
            }
        }
    }

    /**
     * This stops the workers, then drops the array, so stopAll and pause do nothing afterwards and
     * start2 allocates a fresh array.
     */
    public void cancel() {
        if (threads != null) {
            stopAll();
            threads = null;
        }
    }

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param url        网络文件的url
     * @param filePath   文件存放路径
     * @param fileName   文件名字
     * @param listener   下载状态回调
     */
    public FileDownloader(Context context, String url, String filePath,
                          String fileName, DownloadListener2 listener) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT, fileName, listener);
    }

    protected void stopAll() {
        if (threads != null) {
            if (status.equals(STATUS_PAUSED)) {
                // Paused workers are woken first so they can leave wait and reach the loop test on
                // running. This also calls listener.onResume.
                resume();
            }
            // Every entry is a DownloadThread created in start2, or null until its first request
            // has answered.
            for (Thread thread : threads) {
                if (thread != null) {
                    ((DownloadThread) thread).requestStop();
                }
            }
        }
    }

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param url        网络文件的url
     * @param filePath   文件存放路径
     * @param threadCount 用于下载网络文件的线程个数
     */
    public FileDownloader(Context context, String url, String filePath,
                          int threadCount, String fileName) {
        this(context, url, filePath, threadCount, fileName, null);
    }

    public FileDownloader(Context context, String url, String filePath,
                          int threadCount, String fileName, DownloadListener2 listener) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.threadCount = threadCount;
        runningThreads = 0;
        this.listener = listener;
        // Creates an empty file if none exists; a failure is only printed.
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From here on filePath holds the full path of the file, not the folder; that is what
        // onFinish and RandomAccessFile receive.
        this.filePath = file.getAbsolutePath();
        this.fileName = fileName;
    }

    /**
     * 开始下载线程
     */
    public void start2() {
        // All network work runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (threads == null) {
                        // An existing array is reused.
                        threads = new Thread[threadCount];
                    }
                    URL address = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) address.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // 获得文件的长度
                        fileLength = conn.getContentLength();
                        conn.disconnect();
                        if (listener != null) {
                            // onStart runs on this background thread.
                            listener.onStart(fileName, fileLength);
                        }
                        // 此时应该在本地的文件夹创建出对应长度的一个空文件
                        RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
                        raf.setLength(fileLength);
                        raf.close();

                        // 得先确定每个线程下载的长度
                        long offset = downloadedBytes;
                        // Example: fileLength 1000, offset 0, threadCount 3 gives blockSize 333.
                        // The ranges are then 0–332, 333–665 and 666–1000.
                        int blockSize = (int) ((fileLength - offset) / threadCount);

                        // Each worker requests its own block of the bytes not yet downloaded; the
                        // last block runs up to the file length.
                        for (int threadId = 0; threadId < threadCount; threadId++) {
                            // The cast to long keeps threadId × blockSize from overflowing int.
                            long start = offset + (long) threadId * blockSize;
                            long end = threadId == threadCount - 1 ? fileLength : start + blockSize - 1;
                            // 开启线程进行下载
                            threads[threadId] = new DownloadThread(start, end);
                            threads[threadId].start();
                        }
                    } else {
                        // 直接将失败的消息传递到handler中
                        conn.disconnect();
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during the probe also ends in onError.
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    // 定义一个下载线程去执行从start到end的下载
    private class DownloadThread extends Thread {

        /**
         * Cleared by requestStop and checked after each read.
         */
        private boolean running = true;
        // 下载的起始点
        private long rangeStart;
        // 下载的结束点
        private long rangeEnd;

        public void requestStop() {
            this.running = false;
        }

        private DownloadThread(long rangeStart, long rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            synchronized (FileDownloader.this) {
                // Incremented under the instance lock shared with the decrement after the read
                // loop.
                runningThreads++;
            }
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                URL address = new URL(url);
                conn = (HttpURLConnection) address.openConnection();
                conn.setRequestMethod("GET");
                // Both ends of an HTTP byte range are inclusive.
                conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
                conn.setConnectTimeout(5000);
                // 这里返回206代表请求部分资源成功
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器未返回部分资源(例如不识别Range)时按失败处理
                    handler.sendEmptyMessage(MSG_ERROR);
                    return;
                }
                InputStream is = conn.getInputStream();
                raf = new RandomAccessFile(filePath, "rwd");
                // 定位到本资源的起始点
                raf.seek(rangeStart);
                byte[] buffer = new byte[1024];
                int read;
                // read runs before running is tested, so after a stop at most one more buffer is
                // read, and it is not written.
                while ((read = is.read(buffer)) != -1 && running) {
                    if (listener != null) {
                        synchronized (FileDownloader.this) {
                            // Bytes are counted, and progress sent, only when a listener is set.
                            // For example, 512 of 1024 bytes gives percent 50, sent as the message
                            // code.
                            downloadedBytes += read;
                        }
                        int percent = (int) ((float) downloadedBytes / fileLength * 100);
                        handler.sendEmptyMessage(percent);
                    }
                    // 将读取到的数据写入到文件中
                    raf.write(buffer, 0, read);
                    // 处理暂停状态
                    synchronized (STATUS_PAUSED) {
                        // Looping on the condition re-checks status after every wake-up.
                        while (status.equals(STATUS_PAUSED)) {
                            STATUS_PAUSED.wait();
                        }
                    }
                }
                is.close();
                raf.close();
                int remaining;
                synchronized (FileDownloader.this) {
                    // Capturing the decremented value inside the lock lets only the worker that
                    // brought the count to zero act on it.
                    remaining = --runningThreads;
                }
                // A stopped worker finishes without reporting success.
                if (running) {
                    // 当运行中的线程数==0的时候才能发送成功的消息
                    if (remaining == 0) {
                        // 100 is sent before MSG_SUCCESS so the final onProgress arrives before
                        // onFinish.
                        handler.sendEmptyMessage(100);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        // Clearing the array makes later pause, cancel and stopAll do nothing and
                        // lets start2 allocate a fresh one.
                        threads = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Each failing worker sends its own error, so several failures give several
                // onError calls.
                handler.sendEmptyMessage(MSG_ERROR);
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
    }

    public interface DownloadListener2 {
        /**
         * length is the server's reported content length.
         */
        void onStart(String fileName, long length);
        void onPause(String fileName, long length, long downloadedBytes);
        void onResume(String fileName, long length, long downloadedBytes);
        void onProgress(String fileName, long length, long downloadedBytes, int progress);
        void onError();
        void onFinish(String filePath, String fileName, long length);
    }

}
