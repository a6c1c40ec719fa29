/*
 * Tracks the unlocked chapter ranges of one book, cached in memory and stored through DbHelper.
 * isUnlocked reads each range as half-open, with the start included and the end excluded.
 * unlockRange stretches a range it touches or inserts a new one.
 */
package com.evveza.adreader.reader;

import com.evveza.adreader.storage.DbHelper;
import com.evveza.adreader.model.SuperUnlockRange;

import java.util.ArrayList;
import java.util.List;

public class SuperUnlockManager {

    private List<SuperUnlockRange> ranges;
    private int bookId;

    public SuperUnlockManager(int bookId) {
        this.bookId = bookId;
        ranges = new ArrayList<>();
        loadRanges(bookId);
    }

    private void loadRanges(int bookId) {
        String[] args = new String[1];
        args[0] = bookId + "";
        DbHelper.getInstance(null).query(ranges, SuperUnlockRange.class, "bookId=?", args, "startChapterId");

        for (SuperUnlockRange range : ranges) {
        }
    }

    /**
     * A chapter equal to a range's end is not covered.
     */
    public boolean isUnlocked(int chapterId) {
        for (SuperUnlockRange range : ranges) {
            if (chapterId >= range.getStartChapterId() && chapterId < range.getEndChapterId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks forward from chapterId, counting only chapters that are not yet unlocked, until days
     * of them are found; unlockEnd ends one past the last. With a stored range 5 to 8, chapterId 3
     * and days 4, chapters 3, 4, 8 and 9 are counted and unlockEnd is 10. With days 0, unlockEnd
     * equals chapterId.
     */
    public synchronized void unlockRange(int chapterId, int days) {


        int count = 0;
        int unlockEnd = chapterId;
        while (count < days) {
            if (!isUnlocked(unlockEnd)) {
                count += 1;
            }
            unlockEnd += 1;
        }

        //先查重叠区间
        SuperUnlockRange startRange = null;
        SuperUnlockRange endRange = null;
        for (SuperUnlockRange range : ranges) {
            // Bounds are inclusive here, so a range ending exactly at chapterId, or starting at
            // unlockEnd, counts as touching and is stretched rather than getting a new row beside
            // it.
            if (chapterId >= range.getStartChapterId() && chapterId <= range.getEndChapterId()) {
                startRange = range;
            }
            if (unlockEnd >= range.getStartChapterId() && unlockEnd <= range.getEndChapterId()) {
                endRange = range;
            }
        }

        boolean merged = false;
        // Changed ranges are edited in place, so the cache stays current without a reload.
        if (startRange != null && unlockEnd > startRange.getEndChapterId()) {
            startRange.setEndChapterId(unlockEnd);
            DbHelper.getInstance(null).updateByPrimaryKey(startRange);
            merged = true;
        }
        if (endRange != null && chapterId < endRange.getStartChapterId()) {
            endRange.setStartChapterId(chapterId);
            DbHelper.getInstance(null).updateByPrimaryKey(endRange);
            merged = true;
        }

        // Only an inserted row needs the cache rebuilt from the database.
        if (!merged) {
            SuperUnlockRange range = new SuperUnlockRange(bookId, chapterId, unlockEnd);
            DbHelper.getInstance(null).insert(range);
            ranges.clear();
            loadRanges(bookId);
        }
    }


}
