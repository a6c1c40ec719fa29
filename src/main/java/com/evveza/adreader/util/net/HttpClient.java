/*
 * Wraps one shared OkHttpClient with 10-second timeouts for GET, form, JSON and multipart
 * requests. A request is either queued, with its outcome sent to a ResponseListener, or run
 * synchronously into an HttpResult. Every call passes SERVER_INTERCEPTOR, which can send it to an
 * overriding server. All request methods go through enqueue or execute, which sort responses into
 * success and failure and pass most failures to CrashReporter via reportFailure. Calls that carry
 * an OkHttp tag can be cancelled with cancelByTag, and such cancellations never reach a listener.
 */
package com.evveza.adreader.util.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evveza.adreader.ad.report.CrashReporter;
import com.evveza.adreader.activity.EvveZaApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    /**
     * Outcome of a synchronous request. code is 0 on success and the HTTP status on an error
     * status or null body. It is -1 on an I/O failure. error is true on every failure and false
     * on success.
     */
    public static class HttpResult {
        private int code;
        private String message;
        private boolean error;
        private Object body;// byte[] or String
        private Object tag;

        public HttpResult() {
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public void markByteResponse(boolean byteResponse) {
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public void setBody(Object body) {
            this.body = body;
        }

        public Object getBody() {
            return body;
        }
    }

    /**
     * httpCode is -1 for I/O errors, thrown exceptions and a null body, and it is the HTTP status
     * for an unsuccessful response. tag is the caller's value, echoed back unchanged.
     */
    public interface ResponseListener {
        void onFailure(int httpCode, String message, Object tag);

        void onResponse(Object response, Object tag);
    }

    /**
     * The one server setting: the system property "evveza.server" (e.g. "http://127.0.0.1:8080"),
     * read once. When it is set, every request made through this client (and the clients built
     * from it) goes to that scheme, host and port, with its own path and query; when it is not
     * set, the hosts written in the code stay.
     */
    public static final HttpUrl SERVER_OVERRIDE = HttpUrl.parse(System.getProperty("evveza.server", ""));

    /**
     * Rewrites the request's scheme, host and port to SERVER_OVERRIDE.
     */
    public static final Interceptor SERVER_INTERCEPTOR = chain -> {
        Request request = chain.request();
        // HttpUrl.parse returns null for the empty default, so when the property is unset the
        // request goes on unchanged.
        if (SERVER_OVERRIDE != null) {
            // Only the scheme, host and port are replaced. A request for /x?a=1 keeps that path
            // and query but goes to the overriding host and port.
            HttpUrl url = request.url().newBuilder()
                    .scheme(SERVER_OVERRIDE.scheme())
                    .host(SERVER_OVERRIDE.host())
                    .port(SERVER_OVERRIDE.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    };

    private OkHttpClient client;
    /**
     * volatile so that the double-checked locking in getInstance hands out a fully built instance.
     */
    private static volatile HttpClient mInstance;

    private HttpClient() {
        try {
            // If the builder throws, the exception is only printed and client stays null.
            // cancelByTag is the one method that checks client for null.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .addInterceptor(SERVER_INTERCEPTOR)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpClient getInstance() {
        if (null == mInstance) {
            synchronized (HttpClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (null == mInstance) {
                    mInstance = new HttpClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Writes the request, status, message and exception text to the request log, then sends the
     * URL and message to CrashReporter.report.
     */
    private static void reportFailure(Context context, Request request, int httpCode, String httpMsg, String exception) {
        CrashReporter.logRequest(context, "request: %s \nhttpCode: %d \nresult: %s\nException: %s",
                request.toString(), httpCode, httpMsg, exception);

        CrashReporter.report(context, request.url(), 1, httpMsg);
    }


    /**
     * tag is compared with each request's OkHttp tag, not with the listener tag. Both queued and
     * running calls are checked. tag must not be null.
     */
    public void cancelByTag(String tag) {
        if (null != client) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    private void enqueue(final Context context, final Request request, final Object tag, final ResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Calls cancelled through cancelByTag fail with an IOException whose text contains
                // Canceled. Those are dropped with no listener call and no report.
                if (e.toString().contains("Canceled")) return;
                listener.onFailure(-1, e.getMessage(), tag);
                reportFailure(context, request, 0, e.getMessage(), e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Closing releases the connection, because the body of an error response is
                    // never read.
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onFailure(response.code(), response.message(), tag);
                        reportFailure(context, request, response.code(), response.message(), "");
                    } else {
                        ResponseBody body = response.body();

                        if (null != body) {
                            // body.string() reads the whole body and closes it. enqueue callbacks
                            // run on an OkHttp background thread, so the listener is called off
                            // the main thread.
                            listener.onResponse(body.string(), tag);

                        } else {
                            // A null body is passed on with -1 and is not sent to reportFailure.
                            listener.onFailure(-1, "Response Body Is Null!", tag);
                        }
                    }
                } catch (Exception e) {
                    // This catch also covers exceptions thrown inside listener.onResponse, which
                    // then reach listener.onFailure with -1. A cancellation during the body read
                    // is again dropped.
                    if (e.toString().contains("Canceled")) {
                        return;
                    }
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage(), tag);
                    reportFailure(context, request, response.code(), response.message(), e.getMessage());
                }
            }
        });
    }

    public void get(final Context context, String url, final Object tag, final ResponseListener listener) {
        final Request request = new Request.Builder()
                .url(url).build();
        enqueue(context, request, tag, listener);
    }

    public HttpResult getSync(final Context context, String url, final Object tag) {
        final Request request = new Request.Builder()
                .url(url).build();
        // Blocks until the response arrives, so it must run off the Android main thread.
        return execute(context, request, tag);
    }

    private HttpResult execute(final Context context, final Request request, final Object tag) {
        Call call = client.newCall(request);

        HttpResult result = new HttpResult();
        try {
            Response response = call.execute();

            if (!response.isSuccessful()) {
                response.close();
                reportFailure(context, request, response.code(), response.message(), "");
                result.setCode(response.code());
                result.setError(true);
                result.setTag(tag);
                result.setMessage(response.message());
                result.markByteResponse(false);
            } else {
                ResponseBody body = response.body();
                if (null == body) {
                    reportFailure(context, request, response.code(), response.message(), "");
                    result.setCode(response.code());
                    result.setError(true);
                    result.setTag(tag);
                    result.setMessage(response.message());
                    result.markByteResponse(false);
                } else {

                    result.setTag(tag);
                    result.setError(false);// No Error
                    result.setCode(0);

                    // The body is kept as a String only when Content-Type contains
                    // application/json or text/plain. For example, "application/json;
                    // charset=utf-8" gives a String, while image/png or a missing header gives a
                    // byte[].
                    String contentType = response.header("Content-Type");
                    if (null == contentType ||
                            (!contentType.contains("application/json")
                                    && !contentType.contains("text/plain"))) {
                        result.markByteResponse(true);
                        // bytes() and string() read and close the body. If that read throws, the
                        // IOException catch below overwrites the success fields with code -1 and
                        // error set to true.
                        result.setBody(body.bytes());
                    } else {
                        result.markByteResponse(false);
                        result.setBody(body.string());
                    }
                }
            }
        } catch (IOException e) {
            reportFailure(context, request, 0, "", e.getMessage());
            result.setCode(-1);
            result.setError(true);
            result.setTag(tag);
            result.setMessage(e.getMessage());
            result.markByteResponse(false);
        }

        return result;
    }

    public void postForm(final Context context, String url, Map<String, String> map, final Object tag, final ResponseListener listener) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Entries whose key or value is null are left out. A null or empty map sends a single
        // empty tmp field instead.
        if (null != map && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (null != key && null != value) {
                    bodyBuilder.add(key, value);
                }
            }
        } else {
            bodyBuilder.add("tmp", "");
        }
        Request request;
        // Ad-config requests for one site replace each other. Earlier calls tagged with the same
        // siteId are cancelled, and this call is tagged so the next one can cancel it. The URL
        // test is a substring match.
        if (null != map && map.containsKey("siteId") && url.contains("/api/ad/conf/new_list")) {
            String siteId = map.get("siteId");
            // An empty siteId skips the cancelling but is still used as the tag.
            if (!TextUtils.isEmpty(siteId)) {
                getInstance().cancelByTag(siteId);
            }
            request = new Request.Builder()
                    .url(url)
                    .tag(siteId)
                    .post(bodyBuilder.build())
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .post(bodyBuilder.build())
                    .build();
        }

        enqueue(context, request, tag, listener);
    }

    /**
     * tag becomes the OkHttp tag that cancelByTag matches, while extraTag is what the listener
     * receives. The application context is used for failure reports.
     */
    public void postFormWithTag(String tag, String url, Map<String, String> map, final Object extraTag, final ResponseListener listener) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (null != map && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (null != key && null != value) {
                    bodyBuilder.add(key, value);
                }
            }
        } else {
            bodyBuilder.add("tmp", "");
        }
        final Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(bodyBuilder.build())
                .build();
        enqueue(EvveZaApplication.getContext(), request, extraTag, listener);
    }

    /**
     * Same form rules as postForm but without the siteId handling, and the request runs
     * synchronously through execute.
     */
    public HttpResult postFormSync(final Context context, String url, Map<String, String> map, final Object tag) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (null != map && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (null != key && null != value) {
                    bodyBuilder.add(key, value);
                }
            }
        } else {
            bodyBuilder.add("tmp", "");
        }
        final Request request = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .build();
        return execute(context, request, tag);
    }

    public void postJson(final Context context, String url, String json, final Object tag, final ResponseListener listener) {
        // The JSON string is sent encoded as UTF-8 under the declared media type.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        enqueue(context, request, tag, listener);
    }

    public void postMultipart(final Context context, String url, Map<String, String> map, List<String> filePaths,
                              MediaType mediaType, String keyForFiles, final Object tag, final ResponseListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each file becomes its own part under the same keyForFiles name, with the full path as
        // its filename and mediaType as its type. A null filePaths list adds no file parts.
        for (int i = 0; null != filePaths && i < filePaths.size(); i++) {
            final File file = new File(filePaths.get(i));
            // The file is read when the request body is written, not here, so it must still exist
            // when the call runs.
            final RequestBody fileBody = RequestBody.create(mediaType, file);
            builder.addFormDataPart(keyForFiles, filePaths.get(i), fileBody);
        }

        if (null != map && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.addFormDataPart(key, value);
            }

        } else {
            // As in the form methods, a null or empty map sends one empty tmp field.
            builder.addFormDataPart("tmp", "");
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        enqueue(context, request, tag, listener);
    }

    /**
     * Clients made from this one with newBuilder keep its timeouts and SERVER_INTERCEPTOR.
     */
    public OkHttpClient getClient() {
        return client;
    }
}
