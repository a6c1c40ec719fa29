package com.evveza.adreader.service.api.base;

/**
 * Receives the outcome of an ApiEngine request, on the OkHttp worker thread (callers switch to the
 * main thread themselves before touching views).
 */
public interface ApiListener {

    /**
     * The server answered with a parseable envelope; success is code 0.
     */
    void onResponse(ApiResponse response);

    /**
     * -1 on an I/O error, an empty or unparseable body; the HTTP status on a non-2xx answer.
     */
    void onFailure(int code, String msg);
}
