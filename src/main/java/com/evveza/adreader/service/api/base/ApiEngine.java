/*
 * Sends form POSTs and GETs in one of two ways. Asynchronously, an EnvelopeListener parses the
 * body and reports to the caller's ApiListener; blocking, the same parse and log steps run inline
 * and the result is returned. A method that takes a dialog shows it before the request and
 * dismisses it once the outcome is known, both through the shared main-looper handler. A transport
 * failure is logged with its code and an empty API code; an envelope error is logged as HTTP 200
 * with the server's code and message.
 */
package com.evveza.adreader.service.api.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evveza.adreader.capturelog.CaptureLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.net.HttpClient;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's request engine over util.net.HttpClient (OkHttp). Async answers reach the listener on
 * the OkHttp worker thread; a progress dialog, when given, is shown and dismissed on the main
 * thread. The body is the {code, msg, data} envelope read with Gson. When capture is true, a
 * failed request or a non-zero code is handed to CaptureLogManager (the diagnostics log).
 */
public class ApiEngine {

    /**
     * Built when the class loads, so showProgress and dismissProgress can post to the main thread
     * from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiEngine() {
    }

    public static void postFormASync(Context context, String url, Map<String, String> params, ApiListener listener,
                                     Dialog progress, boolean capture) {
        // Shown before the request is queued; EnvelopeListener dismisses it in whichever of its
        // two callbacks runs.
        showProgress(progress);
        HttpClient.getInstance().postForm(context, url, params, null,
                new EnvelopeListener(url, params, listener, progress, capture));
    }

    public static void postFormASyncWithTag(String tag, String url, Map<String, String> params, ApiListener listener) {
        // Tagged requests never take a progress dialog; this overload turns failure logging on.
        postFormASyncWithTag(tag, url, params, listener, true);
    }

    public static void postFormASyncWithTag(String tag, String url, Map<String, String> params, ApiListener listener,
                                            boolean capture) {
        HttpClient.getInstance().postFormWithTag(tag, url, params, null,
                new EnvelopeListener(url, params, listener, null, capture));
    }

    public static void getASync(Context context, String url, ApiListener listener, Dialog progress, boolean capture) {
        showProgress(progress);
        HttpClient.getInstance().get(context, url, null, new EnvelopeListener(url, null, listener, progress, capture));
    }

    /**
     * Blocks the calling worker thread. Returns null when the request fails or the body is no
     * envelope.
     */
    public static ApiResponse postFormSync(Context context, String url, Map<String, String> params, Dialog progress,
                                           boolean capture) {
        showProgress(progress);
        try {
            HttpClient.HttpResult result = HttpClient.getInstance().postFormSync(context, url, params, null);
            // A HttpClient result code of 0 means the request went through; any other value is
            // logged in the HTTP-code column and the caller gets null, as for an unparseable body.
            if (result.getCode() != 0) {
                capture(capture, url, params, result.getCode() + "", "", result.getMessage());
                return null;
            }
            // A non-zero envelope code is logged but the response is still returned, so callers
            // must check getCode themselves.
            ApiResponse response = parse(bodyText(result.getBody()));
            if (response == null) {
                capture(capture, url, params, "200", "", "unparseable response");
            } else if (response.getCode() != 0) {
                capture(capture, url, params, "200", response.getCode() + "", response.getMsg());
            }
            return response;
        } finally {
            // In finally, so the dialog is dismissed even when HttpClient throws.
            dismissProgress(progress);
        }
    }

    /**
     * Blocks the calling worker thread and returns the raw body (e.g. an APK), or null on failure.
     */
    public static byte[] getSyncBytes(Context context, String url, Dialog progress, boolean capture) {
        showProgress(progress);
        try {
            HttpClient.HttpResult result = HttpClient.getInstance().getSync(context, url, null);
            if (result.getCode() != 0 || result.getBody() == null) {
                capture(capture, url, null, result.getCode() + "", "", result.getMessage());
                return null;
            }
            Object body = result.getBody();
            // A text body is encoded as UTF-8, so callers always get bytes.
            return body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        } finally {
            dismissProgress(progress);
        }
    }

    /**
     * Blocks the calling worker thread and returns the raw body of a form POST (an archive), or
     * null on failure.
     */
    public static byte[] postFormSyncBytes(Context context, String url, Map<String, String> params) {
        // Unlike getSyncBytes, this takes no dialog and logs every failure.
        HttpClient.HttpResult result = HttpClient.getInstance().postFormSync(context, url, params, null);
        if (result.getCode() != 0 || result.getBody() == null) {
            capture(true, url, params, result.getCode() + "", "", result.getMessage());
            return null;
        }
        Object body = result.getBody();
        return body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String bodyText(Object body) {
        if (body == null) {
            return null;
        }
        // Byte bodies are decoded as UTF-8; any other body goes through toString.
        return body instanceof byte[] ? new String((byte[]) body, StandardCharsets.UTF_8) : body.toString();
    }

    private static ApiResponse parse(String body) {
        if (body == null) {
            return null;
        }
        // Both the sync and async paths report a null from here as "unparseable response".
        return AppHelper.parseJsonOrNull(body, ApiResponse.class);
    }

    private static void capture(boolean capture, String url, Map<String, String> params, String httpCode,
                                String apiCode, String apiMsg) {
        if (!capture) {
            return;
        }
        // The time is formatted to the second; params become JSON, or "" when the request had
        // none, as with GETs.
        CaptureLogManager.getInstance().recordCapture(AppHelper.formatCurrentTime("yyyy-MM-dd HH:mm:ss"), url,
                params == null ? "" : AppHelper.toJson2(params), httpCode, apiCode, apiMsg);
    }

    private static void showProgress(final Dialog progress) {
        if (progress == null) {
            return;
        }
        // An exception from show is printed, not thrown, so a dialog problem never fails the
        // request.
        runOnMain(() -> {
            try {
                if (!progress.isShowing()) {
                    progress.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void dismissProgress(final Dialog progress) {
        if (progress == null) {
            return;
        }
        runOnMain(() -> {
            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the action runs at once; from any other thread it is queued on the
        // main handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Turns HttpClient's raw answer into the envelope for the caller's listener (which may be
     * null for fire-and-forget requests).
     */
    private static class EnvelopeListener implements HttpClient.ResponseListener {
        private final String url;
        private final Map<String, String> params;
        private final ApiListener listener;
        private final Dialog progress;
        private final boolean capture;

        EnvelopeListener(String url, Map<String, String> params, ApiListener listener, Dialog progress, boolean capture) {
            this.url = url;
            this.params = params;
            this.listener = listener;
            this.progress = progress;
            this.capture = capture;
        }

        @Override
        public void onFailure(int httpCode, String message, Object tag) {
            // Dismissed first, so the dialog is gone before the listener runs.
            dismissProgress(progress);
            if (listener != null) {
                listener.onFailure(httpCode, message);
            }
            capture(capture, url, params, httpCode + "", "", message);
        }

        @Override
        public void onResponse(Object body, Object tag) {
            dismissProgress(progress);
            ApiResponse response = parse(bodyText(body));
            if (response == null) {
                if (listener != null) {
                    // -1 marks an unparseable body, the code ApiListener documents for it.
                    listener.onFailure(-1, "unparseable response");
                }
                capture(capture, url, params, "200", "", "unparseable response");
                return;
            }
            if (listener != null) {
                try {
                    listener.onResponse(response);
                } catch (Exception e) {
                    // A listener's own fault is not a failed request: it is printed, and the
                    // listener is not called a second time.
                    e.printStackTrace();
                }
            }
            // Logged after the listener has run, whether or not the listener threw.
            if (response.getCode() != 0) {
                capture(capture, url, params, "200", response.getCode() + "", response.getMsg());
            }
        }
    }
}
