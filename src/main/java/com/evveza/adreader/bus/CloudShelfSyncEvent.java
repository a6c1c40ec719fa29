package com.evveza.adreader.bus;

import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;

/**
 * The cloud shelf has to be synchronised with the local one: either the local progress is to be
 * uploaded (upload, after the account changed), or the books pulled from the cloud are handed on
 * (shelfBean, may be null or empty).
 */
public class CloudShelfSyncEvent {
    private final boolean changed;
    private final boolean upload;
    private final QueryCloudyShelfBean shelfBean;

    public CloudShelfSyncEvent(boolean changed, boolean upload, QueryCloudyShelfBean shelfBean) {
        this.changed = changed;
        this.upload = upload;
        this.shelfBean = shelfBean;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isUpload() {
        return upload;
    }

    public QueryCloudyShelfBean getShelfBean() {
        return shelfBean;
    }
}
