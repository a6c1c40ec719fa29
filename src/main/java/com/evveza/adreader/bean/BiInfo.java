package com.evveza.adreader.bean;

/** One exposure to report; key tells the same exposure apart from others. */
public class BiInfo {
    public int sid;
    public String trace;
    public String eventId;
    public String action;
    public String alg;
    public String key;

    public BiInfo(int sid, String trace, String eventId, String action, String alg) {
        this.sid = sid;
        this.trace = trace;
        this.eventId = eventId;
        this.action = action;
        this.alg = alg;
        this.key = eventId + "_" + sid + "_" + trace;
    }
}
