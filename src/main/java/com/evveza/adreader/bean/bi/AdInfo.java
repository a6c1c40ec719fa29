/*
 * Holds one ad event's attributes as public mutable fields with no accessors or logic, so callers
 * set and read each value directly and any unset field keeps its Java default.
 */
package com.evveza.adreader.bean.bi;

public class AdInfo {
    public String placeId;
    public int action;
    public int adType;
    public String appName;
    public boolean clicked;
    public boolean displayEnd;
    public String resId;
    public String title;
    public String desc;
    public String result;
    public int failType;
    public long ts;
    public int size;
    public long duration;
    public int isDownload;
    public int isWidget;
    public String materialUrl;
    public String requestId;

    /**
     * The ints below read 0 when never assigned, so 0 cannot signal that a value is absent.
     */
    public int siteCfgId;
    public int siteId;
    public int policyId;
    public int style;
    public String cp;
    public int vtype;
    public int layout;
    public int ecpmLevel;
    public int sence;
    public int status;
}
