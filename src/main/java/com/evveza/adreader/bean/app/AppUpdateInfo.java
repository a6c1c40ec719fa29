/*
 * Read-only description of an available app update: download URL, version and title, int flags for
 * auto download, web download and finish, a boolean force-update switch and a list of named items.
 */
package com.evveza.adreader.bean.app;

import java.util.List;

public class AppUpdateInfo {
    private String url;
    private String apkVersion;
    private String title;
    /**
     * These three flags are ints, not booleans like forceUpdate, and they stay 0 when the source
     * leaves them out.
     */
    private int autoDownload;
    private int webDownload;
    private int finish;
    private boolean forceUpdate;
    /**
     * Null unless filled; each Item carries only a name.
     */
    private List<Item> list;

    public String getUrl() {
        return url;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getTitle() {
        return title;
    }

    public int getAutoDownload() {
        return autoDownload;
    }

    public int getWebDownload() {
        return webDownload;
    }

    public int getFinish() {
        return finish;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String name;

        public String getName() {
            return name;
        }
    }
}
