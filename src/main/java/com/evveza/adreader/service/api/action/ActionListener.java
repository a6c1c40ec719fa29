package com.evveza.adreader.service.api.action;

/**
 * Result of a service.api call: the server code (0 = success) and the data the call hands on.
 */
public interface ActionListener {
    void onResponse(int code, Object data);
}
