package com.evveza.adreader.service.api.base;

/**
 * The server's envelope {code, msg, data}. code 0 means success. data stays Gson's untyped tree
 * (map, list or primitive); callers convert it with AppHelper.convertObject.
 */
public class ApiResponse {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
