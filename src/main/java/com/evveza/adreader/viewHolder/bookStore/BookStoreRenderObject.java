package com.evveza.adreader.viewHolder.bookStore;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the book store lists. type is the adapter's view type; the data of the row is kept
 * under one or more keys in map, and mapKey selects the key shown now (a tab switch only moves
 * mapKey). The traces and attributes are stored per key the same way, and each getter returns
 * the value stored for the current mapKey, or "" when none is.
 */
public class BookStoreRenderObject {
    public int type;
    /** Block id of the row (-1 for ad rows). */
    public int id;
    public int mapKey;
    /** Rank, special or feed item the row currently belongs to. */
    public int mRankId;
    /** Content rows to keep between this ad and the previous one. */
    public int adTimes;
    public int feedBlockId;
    public int feedModuleId;
    public int color;
    public int isShowReaders;
    public int isShowScore;
    public String preTrace = "";
    public String unit = "";
    /** Comma-separated book ids of the rank, handed to the rank list page. */
    public String subIds = "";
    public String backgroundImg = "";
    /** One-shot flag: the banner starts again from its first page. */
    public boolean resetSelectItem = false;
    public View adView;
    public Map<Integer, List<Object>> map = new HashMap<>();
    public Map<Integer, String> unitMap = new HashMap<>();
    public Map<Integer, Integer> showScoreMap = new HashMap<>();

    private final Map<Integer, String> blockTraces = new HashMap<>();
    private final Map<Integer, String> sectionTraces = new HashMap<>();
    private final Map<Integer, String> bookTraces = new HashMap<>();
    private final Map<Integer, String> blockAttrs = new HashMap<>();
    private final Map<Integer, String> bookAttrs = new HashMap<>();
    private final List<Integer> realRanks = new ArrayList<>();

    public void addBlockTrace(int id, String trace) {
        blockTraces.put(id, trace);
    }

    public void addSectionTrace(int id, String trace) {
        sectionTraces.put(id, trace);
    }

    public void addBookTrace(int id, String trace) {
        bookTraces.put(id, trace);
    }

    public void addBlockAttr(int id, String attr) {
        blockAttrs.put(id, attr);
    }

    public void addBookAttr(int id, String attr) {
        bookAttrs.put(id, attr);
    }

    /** Marks the key as a ranking (data type 5) rather than a plain rank. */
    public void addRealRank(int id, boolean realRank) {
        if (realRank) {
            if (!realRanks.contains(id)) realRanks.add(id);
        } else {
            realRanks.remove(Integer.valueOf(id));
        }
    }

    public String getBlockTrace() {
        return valueOf(blockTraces);
    }

    public String getSectionTrace() {
        return valueOf(sectionTraces);
    }

    public String getBookTrace() {
        return valueOf(bookTraces);
    }

    public String getBlockAttr() {
        return valueOf(blockAttrs);
    }

    /** A section carries the attribute of the block it was built from. */
    public String getSectionAttr() {
        return valueOf(blockAttrs);
    }

    public String getBookAttr() {
        return valueOf(bookAttrs);
    }

    public boolean realRank() {
        return realRanks.contains(mapKey);
    }

    private String valueOf(Map<Integer, String> values) {
        String value = values.get(mapKey);
        return value == null ? "" : value;
    }
}
