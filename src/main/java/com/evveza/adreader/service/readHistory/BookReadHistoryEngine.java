/*
 * Keeps an in-memory list of book read-history records that mirrors the database through DbHelper,
 * with the most recently read record first. The constructor loads the list once. Adding,
 * recording, removing and looking up all go through a linear search by bookId and write the same
 * change to the database. Last-read times are stored as strings of milliseconds and parsed as
 * longs for sorting. The mutating methods are synchronized on the engine, and they can call one
 * another because Java monitors are reentrant.
 */
package com.evveza.adreader.service.readHistory;

import android.content.Context;

import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.model.BookReadHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookReadHistoryEngine {

    private Context context;
    /**
     * Starts null, and loadFromDatabase fills it only while it is null. getItems hands out this
     * same list, so callers see later sorting and edits.
     */
    private List<BookReadHistoryItem> readHistoryItems;

    public BookReadHistoryEngine(Context context) {
        this.context = context;
        loadFromDatabase();
    }

    /** 按照bookId找到对应的index，找不到时返回-1 */
    private synchronized int findIndexByBookId(int bookId) {
        int index = -1;

        // Returns the first match, so if bookIds are duplicated the later entries are never found.
        for (int i = 0; i < readHistoryItems.size(); i++) {
            if (readHistoryItems.get(i).getBookId() == bookId) {
                index = i;
                break;
            }
        }

        return index;
    }

    /** 从数据库加载阅读记录并按最后阅读时间排序，已加载时不重复加载 */
    private void loadFromDatabase() {
        if (this.readHistoryItems != null) return;

        this.readHistoryItems = new ArrayList<>();
        DbHelper.getInstance(context).loadAll(this.readHistoryItems, BookReadHistoryItem.class);
        sortByLastReadTime();
    }

    public synchronized boolean addOrUpdateItem(BookReadHistoryItem item) {
        boolean needZeroIndexAction = false;

        try {
            int index = findIndexByBookId(item.getBookId());

            /* 判断是否需要插入一行新的数据 */
            if (index < 0) {
                this.readHistoryItems.add(item);
                DbHelper.getInstance(context).insert(item);
            } else {
                // An existing record only gets a fresh timestamp. Other fields of the passed item
                // are not copied, and the stored object, not the argument, is written back.
                this.readHistoryItems.get(index).setLastReadTime(System.currentTimeMillis() + "");
                DbHelper.getInstance(context).updateByPrimaryKey(this.readHistoryItems.get(index));
            }
            sortByLastReadTime();
            // True means a new row was inserted; false means an update or a caught exception.
            return index < 0;
        } catch (Exception e) {
            e.printStackTrace();
            return needZeroIndexAction;
        }
    }

    public List<BookReadHistoryItem> getItems() {
        return readHistoryItems;
    }

    /**
     * 清空数据库中的阅读记录表
     */
    public synchronized void clearAll() {
        DbHelper.getInstance(context).clearTable(BookReadHistoryItem.class.getSimpleName());
    }

    /** 移除某个bookId对应的item，如果查找不到(index < 0)就移除失败 */
    public synchronized boolean removeByBookId(int bookId) {
        int index = findIndexByBookId(bookId);

        if (index < 0) {
            return false;
        }

        // The row is deleted through the stored object before it leaves the list, while the index
        // still points at it.
        DbHelper.getInstance(context).deleteByPrimaryKey(this.readHistoryItems.get(index));
        this.readHistoryItems.remove(index);
        return true;
    }

    public synchronized BookReadHistoryItem getByBookId(int bookId) {
        int index = findIndexByBookId(bookId);
        return index < 0 ? null : this.readHistoryItems.get(index);
    }

    /* 返回第一条已有阅读进度的记录，没有则返回null */
    public BookReadHistoryItem findPendingItem() {
        if (this.readHistoryItems == null || this.readHistoryItems.size() == 0) {
            return null;
        }

        for (int i = 0; i < this.readHistoryItems.size(); i++) {
            BookReadHistoryItem item = this.readHistoryItems.get(i);

            if (item == null) continue;
            if (item.getChapterIndex() - item.getBookId() > 1 || item.getDisplayOffset() > 0) {
                return item;
            }
        }

        return null;
    }

    public synchronized boolean containsBookId(int bookId) {
        try {
            int index = findIndexByBookId(bookId);
            /** 当index大于等于0才认为是存在 */
            return index >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void recordRead(BookReadHistoryItem historyItem) {
        try {
            if (containsBookId(historyItem.getBookId())) {
                historyItem.setLastReadTime(System.currentTimeMillis() + "");
                // Unlike addOrUpdateItem, this replaces the stored object with the passed one, so
                // all of the passed item's fields are kept.
                this.readHistoryItems.set(findIndexByBookId(historyItem.getBookId()), historyItem);
                DbHelper.getInstance(context).updateByPrimaryKey(historyItem);
            } else {
                addOrUpdateItem(historyItem);
            }

            // Skips the sort when this record already heads the list.
            if (this.readHistoryItems.get(0) != historyItem) {
                sortByLastReadTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        this.readHistoryItems.clear();
        // Nulling the field is what lets loadFromDatabase read the table again instead of
        // returning early.
        this.readHistoryItems = null;
        loadFromDatabase();
    }

    /* 按最后阅读时间降序排序(新的在前) */
    public synchronized void sortByLastReadTime() {
        try {
            for (BookReadHistoryItem historyItem : this.readHistoryItems) {
            }
            // Sorts in descending order: with o1 "1500" and o2 "900", Long.compare(900, 1500) is
            // negative, so "1500" is placed first. A time that is not a number makes parseLong
            // throw; the exception is printed and the sort is abandoned.
            Collections.sort(readHistoryItems, (o1, o2) -> {
                long o1LastReadTime = Long.parseLong(o1.getLastReadTime());
                long o2LastReadTime = Long.parseLong(o2.getLastReadTime());
                return Long.compare(o2LastReadTime, o1LastReadTime);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
