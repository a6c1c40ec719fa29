/*
 * Android service that downloads books chapter by chapter, one book at a time. Bound clients get a
 * DownloadBinder that starts, pauses and deletes tasks and reads their status; tasks persist
 * through DLBookEngine, and a queue plus the downloading flag feeds one book at a time to a
 * single-thread executor. The worker refreshes the chapter list, then requests batches through
 * ChapterApi with a ChapterDownloadCallback that reports progress and reads cancelRequested and
 * the task status. Listener events are posted to the main thread.
 */
package com.evveza.adreader.service.download.book;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.storage.BookMarkStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class DLBookService extends Service {
    private Handler handler;
    private List<ListenerEntry> listeners;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Queue of waiting tasks with the running one at its head; synchronized because the worker
     * removes from it while binder calls add and remove.
     */
    private final List<DLBookTask> tasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when a worker is launched and cleared by that worker when it ends, which keeps startTask
     * from launching a second book while one runs.
     */
    private boolean downloading = false;
    /**
     * Set by a pause request and reset by whichever callback check consumes it, so one request
     * cancels one running download.
     */
    volatile boolean cancelRequested = false;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    private DLBookEngine engine = null;

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(getMainLooper());
        engine = new DLBookEngine(this);
        // Every stored task not finished (status 5) is marked 3 and saved, so tasks left running
        // or waiting when the service last stopped now read as paused.
        for (DLBookTask task : engine.getTasks()) {
            if (task.getStatus() != 5) {
                task.setStatus(3);
                engine.saveTask(task);
            }
        }
        listeners = new CopyOnWriteArrayList<>();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same reset as onCreate before state is cleared; shutdownNow interrupts a running worker
        // instead of letting it finish.
        for (DLBookTask task : engine.getTasks()) {
            if (task.getStatus() != 5) {
                task.setStatus(3);
                engine.saveTask(task);
            }
        }
        listeners.clear();
        engine.getTasks().clear();
        tasks.clear();
        executor.shutdownNow();
    }

    private void enqueueTask(DLBookTask task){
        // Only result 1, a finished task already covering the requested latest chapter, is
        // dropped; unknown tasks (3) and known ones in any other state (2) are started.
        int ret = checkTaskState(task);
        if (ret != 1) {
            startTask(task);
        }
    }

    private void startTask(DLBookTask task) {
        // A task with bookId 0 is neither saved nor queued; the call then only tries to launch the
        // head of the queue.
        if (task.getBookId() != 0) {
            engine.saveTask(task);
            tasks.add(task);
        }

        if (tasks.size() > 0 && !downloading) {
            downloading = true;
            // The head is launched rather than the task passed in, so a task added while another
            // runs waits its turn.
            task = tasks.get(0);
            runDownload(task);
        }
    }

    private int checkTaskState(DLBookTask task) {
        for (DLBookTask t : engine.getTasks()) {
            if (t.getBookId() != task.getBookId()) {
                continue;
            }
            // 1: already downloaded up to the requested chapter
            if (t.getStatus() == 5 && t.getLatestChapterId() >= task.getLatestChapterId()) {
                return 1;
            }
            return 2;
        }
        return 3;
    }

    private void runDownload(DLBookTask task) {

        Runnable runnable = () -> {

            ChapterDownloadCallback callback;
            try {
                // Refreshes the book's chapter list first; a failure is only printed and the
                // download goes on.
                ChapterApi.instance().downloadChapterList(this, task.getBookId(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            task.setStatus(2);
            engine.saveTask(task);
            int currentChapterId = task.getCurrentChapterId();
            // Chapter ids run from bookId + 1 to bookId + chapterCount, and id 0 means nothing was
            // loaded yet. For bookId 1000 and 50 chapters the range is 1001 to 1050 and
            // totalChapters is 49.
            if (currentChapterId == 0) {
                currentChapterId = task.getBookId() + 1;
                task.setCurrentChapterId(currentChapterId);
            }

            task.setLatestChapterId(task.getBookId() + task.getChapterCount());
            int totalChapters = task.getLatestChapterId() - currentChapterId;

            int result = 0;// 0 success, 2 cancelled

            while (true) {
                if (currentChapterId > task.getLatestChapterId()) {
                    break;
                }
                if (needsDownload(task.getBookId(), currentChapterId)) {
                    task.setCurrentChapterId(currentChapterId);
                    notifyProgress(task, totalChapters);
                    currentChapterId++;
                    continue;
                }
                if (!NetworkUtils.isConnected()) {
                    result = -1;
                    break;
                }
                // A new callback per batch moves the task's current chapter as chapters load,
                // which is why the next start is read back from the task.
                callback = new ChapterDownloadCallback(this, task, totalChapters);
                DLChapterResult resp = ChapterApi.instance().downloadBatchChapterGZip(this, task.getBookId(), task.getBookName(), currentChapterId, false, callback);
                // A code other than 1 ends the run with its loadResult; otherwise the loop ends
                // once remains shows no chapters left after this batch.
                if (resp.code != 1) {
                    result = resp.loadResult;
                    break;
                }
                result = resp.loadResult;

                if (resp.remains <= 0) {
                    break;
                }
                currentChapterId = task.getCurrentChapterId() + 1;
            }

            // Results 0 and 1 mark the task done (5), 2 from a cancel marks it 3, 4 from a removed
            // task keeps 6, and anything else, such as -1 when offline, marks it 4.
            if (result == 0) {
                task.setStatus(5);
            } else if (result == 1) {
                task.setStatus( 5);
            } else if (result == 2) {
                task.setStatus(3);
            } else if (result == 4) {
                task.setStatus(6);
            } else {
                task.setStatus(4);
            }

            notifyProgress(task, totalChapters);

            // A task in status 6 goes through removeTask instead of being saved, so it is not
            // written back as a row.
            if (task.getStatus() == 6) {
                engine.removeTask(task.getBookId());
            } else {
                engine.saveTask(task);
            }

            tasks.remove(task);
            downloading = false;
            // Posting startTask to the main thread is what launches the next queued book, if any.
            DLBookTask next = new DLBookTask();
            postStartTask(next);
        };
        executor.execute(runnable);
    }

    // a true result makes the download loop skip this chapter
    protected boolean needsDownload(int bookId, int chapId) {
        return !BookMarkStorage.isChapterMissing(this, bookId, chapId);
    }

    final void notifyProgress(DLBookTask task, int totalChapters) {
        // Progress is saved only when the chapter id is a multiple of the step, totalChapters /
        // 100 but at least 10. With 500 chapters the step is 10, so id 1230 saves and notifies
        // while 1231 stays silent during status 2; with 3000 chapters the step is 30.
        int stepPerPercent = totalChapters / 100;
        if (stepPerPercent < 10) {
            stepPerPercent = 10;
        }

        int currentChapterId = task.getCurrentChapterId();

        int remains = currentChapterId % stepPerPercent;
        if (remains == 0) {
            engine.saveTask(task);
        }

        // Any status other than 2, such as the worker's final report, always reaches listeners.
        if (task.getStatus() == 2 && remains != 0) {
            return;
        }

        if (listeners != null) {
            for (ListenerEntry entry : listeners) {
                if (entry.bookId == 0 || entry.bookId == task.getBookId()) {
                    handler.post(() -> entry.listener.onDownloadChange(task.getBookId(), task.getChapterCount(), currentChapterId, task.getStatus()));
                }
            }
        }
    }

    private void notifyResponse(int bookId, int totalCount, int currentId, int code, String msg) {
        if (listeners != null) {
            for (ListenerEntry entry : listeners) {
                if (entry.bookId == 0 || entry.bookId == bookId) {
                    handler.post(() -> entry.listener.onDownloadResponse(bookId, totalCount, currentId, code, msg));
                }
            }
        }
    }

    private void postStartTask(DLBookTask task) {
        handler.post(() -> startTask(task));
    }

    public interface DownloadListener2 {
        void onDownloadChange(int bookId, int totalCount, int currentId, int state);
        void onDownloadResponse(int bookId, int totalCount, int currentId, int code, String text);
    }

    public interface DownloadBinderApi {
        String getStatusText(int bookId, int totalCount);
        int getCurrentChapter(int bookId);
        void startDownload(int bookId, String bookName, int chapterCount);
        int getStatus(int bookId);
        void registerListener(Context context, int bookId, DownloadListener2 listener);
        void unregisterListener(Context context);
        boolean hasMoreChapters(int bookId, int totalCount);
        boolean deleteTask(int bookId);
    }

    public class ListenerEntry {
        public Context context;
        public int bookId;
        public DownloadListener2 listener;
        public ListenerEntry(Context context, int bId, DownloadListener2 listener) {
            this.context = context;
            bookId = bId;
            this.listener = listener;
        }
    }

    class DownloadBinder extends Binder implements DownloadBinderApi {

        private DLBookTask findTask(int bookId) {
            for (DLBookTask t : engine.getTasks()) {
                if (t.getBookId() == bookId) {
                    return t;
                }
            }
            return null;
        }

        /**
         * True unless the stored chapter count already reaches totalCount and the current chapter
         * has reached the latest; an unknown book gives false. A stored count of 50 with
         * totalCount 60 gives true.
         */
        public boolean hasMoreChapters(int bookId, int totalCount) {
            boolean hasMore = false;
            DLBookTask task = findTask(bookId);
            if (task == null) {
                return hasMore;
            }
            int currentId = task.getCurrentChapterId();
            int latestId = task.getLatestChapterId();
            boolean isTaskComplete = task.getChapterCount() >= totalCount;
            hasMore = !(isTaskComplete && currentId >= latestId);
            return hasMore;
        }

        public void unregisterListener(Context context) {
            // Removes only the first entry registered with this exact Context; later entries for
            // the same context stay.
            int i = 0;
            for (; i < listeners.size(); i++) {
                if (listeners.get(i).context == context) {
                    break;
                }
            }
            if (i >= listeners.size()) {
                i = -1;
            }
            if (i >= 0) {
                listeners.remove(i);
            }
        }

        /**
         * Removing the task from the queue does not touch a worker already running it;
         * removeTask's status 6 is what the callbacks report as 4.
         */
        public boolean deleteTask(int bookId) {
            DLBookTask task = findTask(bookId);
            if (task != null) {
                tasks.remove(task);
            }
            return engine.removeTask(bookId);
        }

        public String getStatusText(int bookId, int totalCount) {
            DLBookTask task = findTask(bookId);
            String ret = "离线缓存";
            if (task == null) {
                return ret;
            }

            int status = task.getStatus();
            switch (status) {
                case 0:
                    ret = "离线下载"; break;
                case 1:
                    ret = "等待中"; break;
                case 2:
                    int currentId = task.getCurrentChapterId();
                    // Percent from the id offset: bookId 1000, current chapter 1025 and totalCount
                    // 50 give 50%.
                    ret = (int) (((currentId - bookId) * 100.0f) / totalCount) + "%"; break;
                case 3:
                case 4:
                    ret = "继续下载"; break;
                case 5://"已下载"
                    if (hasMoreChapters(bookId, totalCount)) {
                        ret = "继续下载";
                    } else {
                        ret = "已下载";
                    }
            }
            return ret;
        }

        public int getCurrentChapter(int bookId) {
            DLBookTask task = findTask(bookId);
            int ret = 0;
            if (task != null) {
                ret = task.getCurrentChapterId();
            }
            return ret;
        }

        public void startDownload(int bookId, String bookName, int totalCount) {
            // Works as a toggle: no task creates one, status 3 or 4 resumes, 1 or 2 pauses, and 5
            // resumes only when more chapters exist; other statuses do nothing.
            int status = getStatus(bookId);
            if (status == 0) {
                // The new task's latest chapter id is bookId + totalCount, matching the id range
                // the worker uses.
                addTask(new DLBookTask(bookId, bookName, totalCount, bookId + totalCount));
                notifyResponse(bookId, totalCount, bookId + 1, 1, "下载已启动");
            } else if (status == 4 || status == 3) {
                setDownloadState(bookId, 1, totalCount);
            } else if (status == 2 || status == 1) {
                setDownloadState(bookId, 3, totalCount);
            } else if (status == 5) {
                if (hasMoreChapters(bookId, totalCount)) {
                    setDownloadState(bookId, 1, totalCount);
                }
            }

        }

        public int getStatus(int bookId) {
            int status;
            DLBookTask task = findTask(bookId);
            if (task != null) {
                status = task.getStatus();
            } else {
                status = 0;
            }
            return status;
        }

        @Override
        public void registerListener(Context context, int bookId, DownloadListener2 listener) {
            listeners.add(new ListenerEntry(context, bookId, listener));
        }

        public void addTask(DLBookTask task) {
            enqueueTask(task);
        }

        public void setDownloadState(int bookId, int state, int totalCount) {
            DLBookTask task = findTask(bookId);
            if (task == null) {
                return;
            }

            if (state != 1) {// 3: pause
                if (state == 3) {
                    // A running download is only flagged, and the worker sets status 3 itself once
                    // a callback consumes the flag; a queued or idle task is set to 3 and leaves
                    // the queue at once. States other than 1 and 3 change nothing.
                    if (task.getStatus() == 2) {
                        cancelRequested = true;
                    } else {
                        task.setStatus(state);
                        tasks.remove(task);
                    }
                    notifyResponse(bookId, task.getChapterCount(), task.getCurrentChapterId(), 3, "下载已暂停");
                }
            } else {// 1: start
                // Resuming sets status 1, refreshes the chapter count and requeues; startTask
                // saves the task, and it runs now only if no other book is downloading.
                task.setStatus(1);
                task.setChapterCount(totalCount);
                notifyResponse(bookId, task.getChapterCount(), task.getCurrentChapterId(), 1, "下载已启动");
                startTask(task);
            }
        }
    }
}
