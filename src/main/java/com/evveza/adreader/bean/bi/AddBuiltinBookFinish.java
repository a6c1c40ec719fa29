package com.evveza.adreader.bean.bi;

import com.evveza.adreader.bean.bi.base.Base;

/** BI "addbuildinbookfinish": whether the built-in books reached the shelf. */
public class AddBuiltinBookFinish extends Base {
    private boolean result;
    private String msg;

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
