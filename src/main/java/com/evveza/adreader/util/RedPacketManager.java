/*
 * Decides whether a book's reading screen shows the red packet entry. setRedPacketInfo stores the
 * server config and, on a background task, fills in the active time window and the set of eligible
 * book ids, seeding each book's shown count in AppPrefs. canShowRedPacket requires the current
 * time inside that window, an eligible book, and a count that popFrequency still permits.
 * markPopped raises the count after the entry appears.
 */
package com.evveza.adreader.util;

import android.annotation.SuppressLint;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.app.AppBasicInfo;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 红包入口管理类，负责判断入口弹窗时机
 */
public class RedPacketManager {
    @SuppressLint("StaticFieldLeak")
    private static RedPacketManager instance = null;
    private AppBasicInfo.BookRedPacketBean redPacketInfo;
    /**
     * ConcurrentHashMap: it is written by the task in setRedPacketInfo and read by
     * canShowRedPacket on the caller's thread.
     */
    private Map<String, String> eligibleBookIds = new ConcurrentHashMap<>();
    /**
     * Books shown in this process under popFrequency 2. Nothing clears it, so it lasts as long as
     * the singleton.
     */
    private Map<String, String> poppedBookIds = new HashMap<>();
    /**
     * Window bounds in millis, filled by the background task. Both are 0 until it first runs.
     */
    private volatile long startTime = 0, endTime = 0;

    private RedPacketManager() {}

    public static synchronized RedPacketManager getInstance() {
        if (instance == null) {
            synchronized (RedPacketManager.class) {
                if (instance == null) {
                    instance = new RedPacketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否满足入口弹窗条件
     */
    private boolean isPopAllowed(String bookId) {
        if (redPacketInfo == null) {
            return false;
        }

        int count = AppPrefs.getBookRedPacketCount(bookId);
        // popFrequency 1 allows the entry only while the saved count is 0. 2 allows it while the
        // count is below taskTimes and the book has not been shown in this process. 3 checks only
        // the count; for example, taskTimes 3 with count 2 passes. Any other value never allows
        // it.
        if (redPacketInfo.popFrequency == 1) {
            return count == 0;
        } else if (redPacketInfo.popFrequency == 2) {
            return count < redPacketInfo.taskTimes && !poppedBookIds.containsKey(bookId);
        } else if (redPacketInfo.popFrequency == 3) {
            return count < redPacketInfo.taskTimes;
        }
        return false;
    }

    /**
     * 当前时间是否在活动时间区间内
     */
    private boolean isWithinActivePeriod() {
        long timestamp = System.currentTimeMillis();
        // Both ends of the window are inclusive.
        return timestamp >= startTime && timestamp <= endTime;
    }

    /**
     * 当前书籍阅读界面是否要显示红包入口
     */
    public boolean canShowRedPacket(int bookId) {
        String strBookId = "" + bookId;
        // The int id becomes the string key used by AppPrefs and by the eligible map.
        return isWithinActivePeriod() && isPopAllowed(strBookId) && eligibleBookIds.containsKey(strBookId);
    }

    /**
     * 保存入口弹窗配置信息
     */
    public void setRedPacketInfo(AppBasicInfo.BookRedPacketBean redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        // A null config is stored as it is, which makes isPopAllowed, getCoins and getId fall
        // back. The earlier eligible set and window are left untouched.
        if (redPacketInfo == null) {
            return;
        }

        // Cleared at once, so no book qualifies until the task below refills the set.
        eligibleBookIds.clear();

        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.IMMEDIATE) {
            @Override
            public void run() {
                startTime = AppHelper.parseDateToMillis(RedPacketManager.this.redPacketInfo.startDate);
                endTime = AppHelper.parseDateToMillis(RedPacketManager.this.redPacketInfo.endDate);
                // bookIds is a comma list of "id_count" entries. "12_1,34" marks book 12 eligible
                // and saves its count as 1, while "34" has no underscore and is skipped.
                String[] books = RedPacketManager.this.redPacketInfo.bookIds.split(",");
                for (String entry : books) {
                    if (entry.contains("_")) {
                        String[] idArr = entry.split("_");
                        String bookId = idArr[0];
                        int count = Integer.parseInt(idArr[1]);
                        eligibleBookIds.put(bookId, bookId);
                        AppPrefs.saveBookRedPacketCount(bookId, count);
                    }
                }
            }
        });
    }

    /**
     * 获取入口弹窗金币数
     */
    public int getCoins() {
        if (redPacketInfo == null) {
            return 0;
        }
        return redPacketInfo.coins;
    }

    /**
     * 获取入口弹窗数据表问id
     */
    public int getId() {
        if (redPacketInfo == null) {
            return 0;
        }
        return redPacketInfo.id;
    }

    /**
     * 标记书籍弹窗已显示
     */
    public void markPopped(int bookId) {
        if (redPacketInfo == null) {
            return;
        }

        String strBookId = "" + bookId;
        // Every showing is counted; only popFrequency 2 also remembers the book in memory.
        AppPrefs.incrementBookRedPacketCount(strBookId);
        if (redPacketInfo.popFrequency == 2) {
            poppedBookIds.put(strBookId, strBookId);
        }
    }
}
