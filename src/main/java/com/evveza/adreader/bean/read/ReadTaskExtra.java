/*
 * Holds one string, extra, readable through its getter; no setter exists.
 */
package com.evveza.adreader.bean.read;

public class ReadTaskExtra {


    /**
     * extra : 今日下启动获得长时间阅读任务时间加倍
     */

    private String extra;

    public String getExtra() {
        return extra;
    }

}
