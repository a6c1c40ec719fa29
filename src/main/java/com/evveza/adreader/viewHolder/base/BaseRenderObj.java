package com.evveza.adreader.viewHolder.base;

import java.util.Map;

/**
 * Base of the list render objects that carry their own show/click tracking data. Holders hand
 * the four fields to the YY tracking views (setTrackInfoAndShow).
 */
public class BaseRenderObj {
    /** Event code of the row, e.g. "43-1-5". */
    public String biKey;
    /** Id reported with the event. */
    public int biId;
    /** Trace of the page the row sits on. */
    public String biPreTrace;
    /** Extra parameters reported with the event. */
    public Map<String, String> biMap;

    public void addBiData(String key, int id, String preTrace, Map<String, String> map) {
        this.biKey = key;
        this.biId = id;
        this.biPreTrace = preTrace;
        this.biMap = map;
    }
}
