/*
 * One batch of ad records with public fields only: shared user, app, channel, platform, version
 * and device fields plus a list of AdInfo entries.
 */
package com.evveza.adreader.bean.bi.base;

import com.evveza.adreader.bean.bi.AdInfo;
import java.util.List;

/** One batch of ad log records (/api/advertisement/createBatch). */
public class AdBase {
    public String userId;
    public String appId;
    public String channelId;
    public int platId;
    public String version;
    public String appVersion;
    public String srcChannelId;
    public String deviceId;
    public String udid;
    /**
     * Unlike Base, where insTs is also public, this class does not inherit its shared fields but
     * declares each one itself.
     */
    public long insTs;
    public String transId;
    public List<AdInfo> list;
}
