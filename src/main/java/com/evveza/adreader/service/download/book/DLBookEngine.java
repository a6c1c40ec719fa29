/*
 * Keeps an in-memory list of book download tasks in step with their database rows. The list is
 * filled once in the constructor; afterwards lookups, inserts, updates and removals go through
 * synchronized methods that change the list and the stored row together. Tasks are matched by
 * bookId and the first match wins.
 */
package com.evveza.adreader.service.download.book;

import android.content.Context;

import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class DLBookEngine {
    private Context context;
    /**
     * DLBookService iterates and clears this list through getTasks, outside this object's lock.
     */
    List<DLBookTask> tasks;
    public DLBookEngine(Context context) {
        this.context = context;
        loadTasks();
    }

    private synchronized DLBookTask findTask(int bookId) {
        int index = indexOfTask(bookId);
        if (index >= 0) {
            return tasks.get(index);
        }
        return null;
    }

    private synchronized int indexOfTask(int bookId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getBookId() == bookId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The null check makes loading happen once; the list receives every stored DLBookTask row.
     */
    private void loadTasks() {
        if (tasks != null) {
            return;
        }
        tasks = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        dbHelper.loadAll(tasks, DLBookTask.class);
    }

    public synchronized boolean removeTask(int bookId) {
        int index = indexOfTask(bookId);
        if (index < 0) {
            return false;
        }
        DLBookTask task = tasks.get(index);
        // Status 6 is set on the shared object before it leaves the list, so the download
        // callbacks holding it report 4 at their next check.
        task.setStatus(6);
        DbHelper dbHelper = DbHelper.getInstance(context);
        dbHelper.deleteByPrimaryKey(tasks.get(index));
        tasks.remove(index);
        return true;
    }

    public List<DLBookTask> getTasks() { return tasks; }

    public synchronized boolean saveTask(DLBookTask task) {
        try {
            DLBookTask taskInDB = findTask(task.getBookId());
            // A book seen for the first time is appended and inserted; otherwise the existing
            // entry takes the new counts, chapter ids and status and the row is updated. Any
            // exception gives false.
            if (taskInDB == null) {
                tasks.add(task);
                DbHelper dbHelper = DbHelper.getInstance(context);
                dbHelper.insert(task);
            } else {
                taskInDB.setChapterCount(task.getChapterCount());
                taskInDB.setLatestChapterId(task.getLatestChapterId());
                taskInDB.setCurrentChapterId(task.getCurrentChapterId());
                taskInDB.setStatus(task.getStatus());
                DbHelper dbHelper = DbHelper.getInstance(context);
                dbHelper.updateByPrimaryKey(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
