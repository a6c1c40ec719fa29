/*
 * Extends Base with one list of CaptureLogBean entries, set through a single setter.
 */
package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.Base;
import com.evveza.adreader.bean.log.CaptureLogBean;
import java.util.List;

/** The diagnostics log upload. */
public class HttpErrorInfo extends Base {
    /**
     * Null until setList is called.
     */
    private List<CaptureLogBean> list;

    public void setList(List<CaptureLogBean> list) {
        this.list = list;
    }
}
