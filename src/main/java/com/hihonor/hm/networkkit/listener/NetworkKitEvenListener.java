/*
 * Times each phase of an OkHttp call and reports the result. Every lifecycle callback overwrites
 * one millisecond timestamp field, so when an event repeats, such as a second connection attempt,
 * the last occurrence wins. When the call ends with a stored response, computeTimings fills twelve
 * duration fields. Those fields then feed a success event to NetworkKitReporter, onSuccess on the
 * ReportCallback, a debug summary and a timestamp reset. When the call fails,
 * computeTimingsWithFallback substitutes whichever timestamps exist for the missing ones, and a
 * failure event carrying only the total time, onFailure, the summary and the reset follow. The
 * nested Factory builds a fresh listener for each Call, so every call made through it has its own
 * fields.
 */
package com.hihonor.hm.networkkit.listener;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.net.kit.base.url.UrlHelper;
import lib.net.kit.core.model.NetworkMetrics;
import lib.net.kit.core.callback.ReportCallback;
import lib.net.kit.core.util.Logger;
import lib.net.kit.core.util.NetworkUtils;

import com.hihonor.hm.networkkit.report.NetworkKitReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: Okhttp事件监听器，Okhttp请求的所有时间节点。在这个监听器里面可以记录整个okhttp请求过程的内部信息。该类继承了okhttp3.EventListener的抽象类。
 */
public class NetworkKitEvenListener extends EventListener {
    /** 上报code 成功 */
    private static final String reportIdCode11 = "885601010011";

    /** 上报code 失败 */
    private static final String reportIdCode12 = "885601010012";

    private static final String reportIdCode9 = "885601010009";

    private static final String reportIdCode10 = "885601010010";

    /** 1. 调用开始时间 */
    private long callStartTime;

    /** 调用结束时间 */
    private long callEndTime;

    /** 调用失败时间 */
    private long callFailedTime;

    /** 2. 连接开始时间 */
    private long connectStartTime;

    /** 连接结束时间 */
    private long connectEndTime;

    /** 连接失败时间 */
    private long connectFailedTime;

    /** 3. DNS解析开始时间 */
    private long dnsStartTime;

    /** dns解析结束时间 */
    private long dnsEndTime;

    /** 4. 代理服务器选择开始时间 开始时间*/
    private long proxySelectStartTime;

    /** 代理服务器选择结束时间 结束时间*/
    private long proxySelectEndTime;

    /** 5. 请求体发送结束时间*/
    private long requestBodyEndTime;

    /** 6.请求头 开始时间*/
    private long requestHeadersStartTime;

    /** 请求头 结束时间*/
    private long requestHeadersEndTime;

    /** 请求 失败时间*/
    private long requestFailedTime;

    /** 7.响应体结束时间*/
    private long responseBodyEndTime;

    /** 响应失败时间*/
    private long responseFailedTime;

    /** 8.响应头 开始时间*/
    private long responseHeadersStartTime;

    /** 响应头 结束时间*/
    private long responseHeadersEndTime;

    /** 9.安全链接 开始时间*/
    private long secureConnectStartTime;

    /** 安全链接 结束时间*/
    private long secureConnectEndTime;

    /** 调用总耗时 */
    private long callTotalTime;

    /** 路由代理选择耗时 */
    private long proxySelectTime;

    /** 队列等待时长 */
    private long queueWaitingTime;

    /** DNS解析时长 */
    private long dnsResolutionTime;

    /** TCP连接时长 */
    private long tcpConnectionTime;

    /** TLS连接时长 */
    private long tlsConnectionTime;

    /** 连接总时长 */
    private long totalConnectionTime;

    /** 客户端处理请求时长 */
    private long clientProcessingTime;

    /** 请求发送时长 */
    private long requestSendingTime;

    /** 服务器处理时长 */
    private long serverProcessingTime;

    /** 响应接收时长 */
    private long responseReceivingTime;

    /** 响应体解析时长 */
    private long responseBodyParsingTime;

    /**
     * Optional; when null, reportMetrics returns before building NetworkMetrics, while reporter
     * events and the log summary are still produced.
     */
    private ReportCallback reportCallback;

    /**
     * Context from the constructor, passed to NetworkKitReporter.getInstance and
     * NetworkUtils.getNetworkType by both report methods.
     */
    private Context context2;

    /**
     * Set by responseHeadersEnd and read by reportSuccess and reportSuccessToDatabase; while it is
     * null, callEnd reports nothing. resetTimestamps does not clear it.
     */
    private Response response;

    public final String startReqTimeKey = "start_req_time"; // 请求开始时间
    public final String endReqTimeKey = "end_req_time"; // 请求结束时间
    public final String rttKey = "rtt";
    public final String serverUrlKey = "server_url"; // 后台服务地址
    public final String statusCodeKey = "status_code"; // 请求结果状态码
    public final String protocolKey = "protocol"; // 协议
    public final String exceptionMsgKey = "exception_msg"; // 异常信息
    /**
     * Keys putDurations uses for the twelve computed durations; reportSuccessToDatabase writes the
     * same strings as literals, so a renamed key must be changed there as well.
     */
    private final String callTotalTimeKey = "call_total_time"; // 总体耗时
    private final String proxySelectTimeKey = "proxy_select_time"; // 路由代理选择耗时
    private final String queueWaitingDurationKey = "queue_waiting_duration"; // 队列等待时长
    private final String dnsResolutionDurationKey = "dns_resolution_duration"; // DNS解析时长
    private final String tcpConnectionDurationKey = "tcp_connection_duration"; // TCP连接时长
    private final String tlsConnectionDurationKey = "tls_connection_duration"; // TLS连接时长
    private final String totalConnectionDurationKey = "total_connection_duration"; // 连接总时长
    private final String clientProcessingRequestDurationKey = "client_processing_request_duration"; // 客户端处理请求时长
    private final String requestSendingDurationKey = "request_sending_duration"; // 请求发送时长
    private final String serverProcessingDurationKey = "server_processing_duration"; // 服务器处理时长
    private final String responseReceivingDurationKey = "response_receiving_duration"; // 响应接收时长
    private final String responseBodyParsingDurationKey = "response_body_parsing_duration"; // 响应体解析时长

    private static final String TAG = "NetworkKitEvenListener";

    /**
     * Failure-path counterpart of computeTimings: a failed call can stop at any phase, so each
     * missing end falls back to earlier or failure timestamps, and many chains make start and end
     * resolve to the same value so an unreached phase yields 0 instead of a difference against an
     * unset 0.
     */
    private void computeTimingsWithFallback() throws Exception {
        computeIntermediateDurations();

        long callStart = callStartTime;
        // When callEndTime is 0, as after callFailed, the end comes from callFailedTime; e.g.
        // callStart 1000 and callFailed 1500 give callTotalTime 500.
        long callEnd = (callEndTime != 0L) ? callEndTime : callFailedTime;

        // Call total time - fall back to the failure timestamp
        callTotalTime = callEnd - callStart;

        // Connection timing - use available timestamps with fallbacks
        long connectionEndTimestamp = (connectEndTime != 0L) ? connectEndTime :
                (connectFailedTime != 0L) ? connectFailedTime : connectStartTime;
        // Using connectStartTime as the last fallback turns a connect that neither finished nor
        // failed into 0; with no connect events at all, both sides are 0.
        long connectionStart = connectStartTime;
        long connectionEnd = connectionEndTimestamp;
        long totalConnectionDuration = connectionEnd - connectionStart;
        totalConnectionTime = totalConnectionDuration;

        // Client processing time - handle missing start/end timestamps
        long requestHeadersStart = (requestHeadersStartTime != 0L) ?
                requestHeadersStartTime :
                (connectEndTime != 0L) ? connectEndTime : connectFailedTime;
        // Start and end of client processing fall back onto each other, so when either side is
        // missing the result is 0: e.g. requestHeadersStart 1200 with no connect events gives 1200
        // - 1200.
        long connectionEndForProcessing = (connectEndTime != 0L) ?
                connectEndTime :
                (connectFailedTime != 0L) ? connectFailedTime : requestHeadersStartTime;
        clientProcessingTime = requestHeadersStart - connectionEndForProcessing;

        // Request sending time - use multiple fallback paths
        long requestBodySendEnd = (requestBodyEndTime != 0L) ?
                requestBodyEndTime :
                (requestHeadersEndTime != 0L) ? requestHeadersEndTime : requestFailedTime;
        // The start is taken as is, while the end takes body end, then headers end, then the
        // request failure time; e.g. headers start 1200 and requestFailed 1250 with nothing else
        // recorded give 50.
        long requestHeadersSendStart = requestHeadersStartTime;
        requestSendingTime = requestBodySendEnd - requestHeadersSendStart;

        // Server processing time - multiple fallback strategies
        long responseStartTimestamp = (responseHeadersStartTime != 0L) ?
                responseHeadersStartTime :
                (requestBodyEndTime != 0L) ? requestBodyEndTime :
                        (requestHeadersEndTime != 0L) ? requestHeadersEndTime : requestFailedTime;

        // responseStartTimestamp uses this same chain below its first choice, so a call that
        // failed before response headers began gets server processing 0; e.g. requestHeadersEnd
        // 1202 and responseHeadersStart 1300 give 98.
        long requestSendEndTimestamp = (requestBodyEndTime != 0L) ?
                requestBodyEndTime :
                (requestHeadersEndTime != 0L) ?
                        requestHeadersEndTime : requestFailedTime;
        long serverProcessingStart = requestSendEndTimestamp;
        long serverProcessingEnd = responseStartTimestamp;
        serverProcessingTime = serverProcessingEnd - serverProcessingStart;

        // Response receiving time - various fallback paths
        long responseReceiveEnd = (responseBodyEndTime != 0L) ?
                responseBodyEndTime :
                (responseHeadersEndTime != 0L) ?
                        responseHeadersEndTime : responseFailedTime;

        // Receiving starts where server processing ended: at response headers start, or at the end
        // of sending when headers never started; the end takes body end, then headers end, then
        // responseFailedTime.
        long responseReceiveStart = responseStartTimestamp;
        if (responseHeadersStartTime == 0L) {
            responseReceiveStart = (requestBodyEndTime != 0L) ?
                    requestBodyEndTime :
                    (requestHeadersEndTime != 0L) ?
                            requestHeadersEndTime : requestFailedTime;
        }
        responseReceivingTime = responseReceiveEnd - responseReceiveStart;

        // Response body parsing time - multiple fallbacks
        long bodyParseEnd = (callEndTime != 0L) ? callEndTime :
                (responseBodyEndTime != 0L) ?
                        responseBodyEndTime :
                        (responseHeadersEndTime != 0L) ?
                                responseHeadersEndTime : responseFailedTime;

        // Start and end share the same response fallbacks, so while callEndTime is 0 both resolve
        // to one value and parsing time is 0; only a recorded callEndTime makes it nonzero.
        long bodyParseStart = (responseBodyEndTime != 0L) ?
                responseBodyEndTime :
                (responseHeadersEndTime != 0L) ?
                        responseHeadersEndTime :
                        (responseFailedTime != 0L) ?
                                responseFailedTime : callEndTime;
        responseBodyParsingTime = bodyParseEnd - bodyParseStart;
    }

    /**
     * 计算正常结束的请求各阶段耗时
     */
    private void computeTimings() throws Exception{
        // 计算耗时
        computeIntermediateDurations();

        // 调用总耗时
        callTotalTime = callEndTime - callStartTime;

        // 总连接耗时
        long connectionStartTime = connectStartTime;
        // The success path subtracts the raw stamps; when no connection was opened both connect
        // stamps are 0 and the total connection time is 0.
        long connectionEndTime = connectEndTime;
        totalConnectionTime = connectionEndTime - connectionStartTime;

        // 客户端处理请求时长
        long clientProcessingStart = requestHeadersStartTime;
        // With no connectEnd the end falls back to the headers start, giving client processing 0
        // rather than a difference against 0.
        long connectionEnd = (connectEndTime != 0) ? connectEndTime : requestHeadersStartTime;
        clientProcessingTime = clientProcessingStart - connectionEnd;

        // 请求发送时长
        long requestHeadersStart = requestHeadersStartTime;
        // A request without a body fires no requestBodyEnd, so sending ends at requestHeadersEnd:
        // e.g. headers start 1200 and headers end 1202 give 2.
        long requestBodyEnd = (requestBodyEndTime != 0) ? requestBodyEndTime : requestHeadersEndTime;
        requestSendingTime = requestBodyEnd - requestHeadersStart;

        // 服务器处理时长
        long requestBodyEndTime = (this.requestBodyEndTime != 0) ? this.requestBodyEndTime : this.requestHeadersEndTime;
        // Locals from here on shadow the fields of the same name, which is why the fields are read
        // through this; server processing is response headers start minus the end of sending.
        long responseHeadersStartTime = this.responseHeadersStartTime;
        serverProcessingTime = responseHeadersStartTime - requestBodyEndTime;

        // 响应接收时长
        long responseBodyEndTime = (this.responseBodyEndTime != 0) ? this.responseBodyEndTime : this.responseHeadersEndTime;
        // Receiving runs from response headers start to response body end, or to headers end when
        // no body end was recorded.
        responseReceivingTime = responseBodyEndTime - responseHeadersStartTime;

        // 响应体解析时长
        long responseBodyStartTime = (this.responseBodyEndTime != 0) ? this.responseBodyEndTime : this.responseHeadersEndTime;
        // Parsing is the gap from the end of the response body (or headers) to callEnd; e.g. body
        // end 1400 and callEnd 1405 give 5.
        long callEndTime = this.callEndTime;
        responseBodyParsingTime = callEndTime - responseBodyStartTime;
    }


    /**
     * Zeroes all twenty raw timestamps, which every fallback reads as "event did not happen", so
     * the next call this instance sees starts clean; computed durations, response and
     * reportCallback are left untouched.
     */
    private void resetTimestamps() {
        callStartTime = 0;
        callEndTime = 0;
        callFailedTime = 0;
        connectStartTime = 0;
        connectEndTime = 0;
        connectFailedTime = 0;
        dnsStartTime = 0;
        dnsEndTime = 0;
        proxySelectStartTime = 0;
        proxySelectEndTime = 0;
        requestBodyEndTime = 0;
        requestHeadersStartTime = 0;
        requestHeadersEndTime = 0;
        requestFailedTime = 0;
        responseBodyEndTime = 0;
        responseFailedTime = 0;
        responseHeadersStartTime = 0;
        responseHeadersEndTime = 0;
        secureConnectStartTime = 0;
        secureConnectEndTime = 0;
    }

    /**
     * 计算持续时间
     */
    private void computeIntermediateDurations() throws Exception {
        // 路由代理选择耗时
        long proxyStart = proxySelectStartTime;
        // Proxy selection has no fallback: end minus start, and 0 when neither was recorded.
        long proxyEnd = proxySelectEndTime;
        proxySelectTime = proxyEnd - proxyStart;

        // 队列等待耗时
        long dnsStart = dnsStartTime;
        long queueWaitingStart = callStartTime;
        // Queueing ends at the first recorded of DNS start, proxy select end or proxy select
        // start, else at callStart itself; e.g. callStart 1000, no DNS and proxySelectEnd 1003
        // give 3.
        long queueWaitingEnd = (dnsStart != 0) ? dnsStart : proxyEnd != 0 ? proxyEnd : proxyStart != 0 ? proxyStart : callStartTime;
        queueWaitingTime = queueWaitingEnd - queueWaitingStart;

        // DNS解析耗时
        long dnsResolutionStart = dnsStart;
        // A lookup that started but never ended, or never started, gives 0.
        long dnsResolutionEnd = (dnsEndTime != 0) ? dnsEndTime : dnsResolutionStart;
        dnsResolutionTime = dnsResolutionEnd - dnsResolutionStart;

        // TCP连接耗时
        long tcpConnectionStart = secureConnectStartTime;
        // TCP ends where TLS begins when a handshake started, else at connectEnd, else at
        // connectStart (giving 0); e.g. connectStart 1010 and secureConnectStart 1040 give 30.
        long tcpConnectionEnd = (tcpConnectionStart != 0) ? tcpConnectionStart : connectEndTime != 0 ? connectEndTime : connectStartTime;
        long tcpConnectionStart2 = connectStartTime;
        tcpConnectionTime = tcpConnectionEnd - tcpConnectionStart2;

        // TLS连接耗时
        long tlsConnectionStart = secureConnectStartTime;
        // The TLS end falls back to its own start, so a handshake that never ended, or no
        // handshake at all, gives 0.
        long tlsConnectionEnd = (secureConnectEndTime != 0) ? secureConnectEndTime : tlsConnectionStart;
        tlsConnectionTime = tlsConnectionEnd - tlsConnectionStart;
    }


    /**
     * Copies the twelve durations into the given map under the key constants, reading whatever the
     * last compute method left in the fields.
     */
    private void putDurations(Map<String, Object> attributeEvent) throws Exception {
        attributeEvent.put(callTotalTimeKey, callTotalTime);
        attributeEvent.put(proxySelectTimeKey, proxySelectTime);
        attributeEvent.put(queueWaitingDurationKey, queueWaitingTime);
        attributeEvent.put(dnsResolutionDurationKey, dnsResolutionTime);
        attributeEvent.put(tcpConnectionDurationKey, tcpConnectionTime);
        attributeEvent.put(tlsConnectionDurationKey, tlsConnectionTime);
        attributeEvent.put(totalConnectionDurationKey, totalConnectionTime);
        attributeEvent.put(clientProcessingRequestDurationKey, clientProcessingTime);
        attributeEvent.put(requestSendingDurationKey, requestSendingTime);
        attributeEvent.put(serverProcessingDurationKey, serverProcessingTime);
        attributeEvent.put(responseReceivingDurationKey, responseReceivingTime);
        attributeEvent.put(responseBodyParsingDurationKey, responseBodyParsingTime);
    }

    /**
     * Hands the same twelve durations to the ReportCallback as one NetworkMetrics, choosing
     * onSuccess or onFailure from the flag.
     */
    private void reportMetrics(Boolean isSuccessful) throws Exception {
        // 检查reportCallback是否为空
        if (this.reportCallback == null) {
            return;
        }
        // 创建NetworkMetrics对象，并设置相关属性
        NetworkMetrics networkMetrics = new NetworkMetrics.NetworkMetricsBuilder()
                .callTotalTime(callTotalTime)
                .proxySelectTime(proxySelectTime)
                .queueWaitingDuration(queueWaitingTime)
                .dnsResolutionDuration(dnsResolutionTime)
                .tcpConnectionDuration(tcpConnectionTime)
                .tlsConnectionDuration(tlsConnectionTime)
                .totalConnectionDuration(totalConnectionTime)
                .clientProcessingRequestDuration(clientProcessingTime)
                .requestSendingDuration(requestSendingTime)
                .serverProcessingDuration(serverProcessingTime)
                .responseReceivingDuration(responseReceivingTime)
                .responseBodyParsingDuration(responseBodyParsingTime)
                .build();

        // 将networkMetrics交给reportCallback
        if (isSuccessful) {
            this.reportCallback.onSuccess(networkMetrics);
        } else {
            this.reportCallback.onFailure(networkMetrics);
        }
    }

    /**
     * 请求失败时计算耗时并上报
     */
    private void handleCallFailure(Call call, Exception e) {
        // Order matters: durations must be computed before either report reads them, and the reset
        // comes last; any exception skips the remaining steps, including the reset, and is only
        // logged.
        try {
            // 计算耗时
            computeTimingsWithFallback();

            // Returns without an event when the sanitized URL is null, but the callback and log
            // below still run.
            reportFailureToDatabase(call, e);

            reportMetrics(false);

            // 打印请求结束状态
            logSummary("失败结束");

            // 重置时间戳
            resetTimestamps();
        } catch (Exception error) {
            Logger.error(TAG, error.toString());
        }
    }


    /**
     * Failure event under reportIdCode12: with no response, URL and method come from the Call's
     * request, and it sends the exception class's simple name and only the total call time.
     */
    private void reportFailureToDatabase(Call call, Exception e) throws Exception {

        Request request = call.request();
        HttpUrl url = request.url();
        String urlStr = url.toString();
        String sanitizedUrl = UrlHelper.sanitizeUrl(urlStr);
        if (sanitizedUrl == null) {
            Logger.debug(TAG, "The request url is null.");
            return;
        }
        NetworkKitReporter.getInstance(context2).event(reportIdCode12)
                .addParam("Url", sanitizedUrl)
                .addParam("Method", request.method())
                .addParam("NetworkType", NetworkUtils.getNetworkType(context2))
                .addParam("ExceptionType", e.getClass().getSimpleName())
                .addGroupParam("Duration","call_total_time", callTotalTime)
                .setVersionStats(NetworkKitReporter.getInstance(context2).buildVersionStats(reportIdCode12))
                .report();
        Logger.debug(TAG, "Fail report to database.");
    }

    /**
     * Writes all twelve durations and the given end status as a single debug message.
     */
    private void logSummary(String message) throws Exception {
        // 打印请求结束状态
        Logger.debug(TAG,
                ">>>>Message generalization<<<<" +
                        "\n 调用请求总体耗时（调用开始到结束）:" + callTotalTime + "(ms)" +
                        "\n 路由选择时间（从路由代理开始到结束）：" + proxySelectTime + "(ms)" +
                        "\n 队列等待时长（从Call开始到DNS解析开始）：" + queueWaitingTime + "(ms)" +
                        "\n DNS解析时长（DNS从开始到结束）：" + dnsResolutionTime + "(ms)" +
                        "\n TCP连接时长（连接开始到TLS的开始）：" + tcpConnectionTime + "(ms)" +
                        "\n TLS连接时长（TLS开始到TLS结束）：" + tlsConnectionTime + "(ms)" +
                        "\n 连接总时长（连接开始到连接结束）：" + totalConnectionTime + "(ms)" +
                        "\n 客户端处理请求时长（连接结束到请求头发送开始）：" + clientProcessingTime + "(ms)" +
                        "\n 请求发送时长（请求头发送开始到请求体发送结束）：" + requestSendingTime + "(ms)" +
                        "\n 服务器处理时长（请求体发送结束到响应开始时间）：" + serverProcessingTime + "(ms)" +
                        "\n 响应应答时间（响应接收时长,响应头开始到响应体结束）：" + responseReceivingTime + "(ms)" +
                        "\n 响应体解析时间（响应体应答结束到调用结束时间）：" + responseBodyParsingTime + "(ms)" +
                        "\n 请求结束状态：" + message
        );
    }

    /**
     * Runs only when responseHeadersEnd stored a response; a call that ends without one computes,
     * reports and resets nothing, so its timestamps stay set.
     */
    private void reportSuccess() {
        // Same order as the failure path: compute, reporter event, callback, log, reset; an
        // exception stops the sequence and is only logged.
        try {
            if (response != null) {
                computeTimings();
                reportSuccessToDatabase();

                reportMetrics(true);

                logSummary("正常结束");

                resetTimestamps();
            }
        } catch (Exception error) {
            Logger.error(TAG, error.toString());
        }
    }

    /**
     * Success event under reportIdCode11 built from the stored response: URL and method come from
     * response.request(), the status is sent as "code_" plus the number (e.g. code_200), and every
     * duration goes into the Duration group under the key strings.
     */
    private void reportSuccessToDatabase() throws Exception {
        Request request = response.request();
        HttpUrl url = request.url();
        String urlStr = url.toString();
        // A null sanitized URL skips only this event; reportSuccess still calls the callback and
        // logs.
        String sanitizedUrl = UrlHelper.sanitizeUrl(urlStr);
        if (sanitizedUrl == null) {
            Logger.debug(TAG, "The request url is null.");
            return;
        }
        NetworkKitReporter.getInstance(context2).event(reportIdCode11)
                .addParam("Url", sanitizedUrl)
                .addParam("Method", response.request().method())
                .addParam("Code","code_" + response.code())
                .addParam("Protocol", response.protocol().toString())
                .addParam("NetworkType", NetworkUtils.getNetworkType(context2))
                .addGroupParam("Duration","call_total_time", callTotalTime)
                .addGroupParam("Duration","proxy_select_time", proxySelectTime)
                .addGroupParam("Duration","queue_waiting_duration", queueWaitingTime)
                .addGroupParam("Duration","dns_resolution_duration", dnsResolutionTime)
                .addGroupParam("Duration","tcp_connection_duration", tcpConnectionTime)
                .addGroupParam("Duration","tls_connection_duration", tlsConnectionTime)
                .addGroupParam("Duration","total_connection_duration", totalConnectionTime)
                .addGroupParam("Duration","client_processing_request_duration", clientProcessingTime)
                .addGroupParam("Duration","request_sending_duration", requestSendingTime)
                .addGroupParam("Duration","server_processing_duration", serverProcessingTime)
                .addGroupParam("Duration","response_receiving_duration", responseReceivingTime)
                .addGroupParam("Duration","response_body_parsing_duration", responseBodyParsingTime)
                .setVersionStats(NetworkKitReporter.getInstance(context2).buildVersionStats(reportIdCode11))
                .report();
        Logger.debug(TAG, "Success report to database.");
    }

    /**
     * Final success callback; its timestamp ends callTotalTime and the body parsing time.
     */
    @Override
    public void callEnd(@NonNull Call call) {
        callEndTime = System.currentTimeMillis();
        reportSuccess();
    }

    /**
     * Final failure callback; callFailedTime takes the place of callEndTime in
     * computeTimingsWithFallback.
     */
    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException e) {
        callFailedTime = System.currentTimeMillis();
        Logger.error(TAG, "callFailed:exception=" + e.getMessage());
        handleCallFailure(call, e);
    }

    /**
     * 调用开始
     * @param call call
     */
    @Override
    public void callStart(@NonNull Call call) {
        // Start of callTotalTime and of queue waiting.
        callStartTime = System.currentTimeMillis();
    }

    /**
     * 连接结束
     * @param call okhttp请求的call
     */
    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        // End of the connection on the success path and, when no TLS handshake starts, the end of
        // TCP time.
        connectEndTime = System.currentTimeMillis();
    }

    /**
     * 连接失败
     * @param call okhttp call请求对象
     * @param ioe IOException
     */
    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        // Read only by computeTimingsWithFallback, where it replaces a missing connectEnd.
        connectFailedTime = System.currentTimeMillis();
    }

    /**
     * 连接开始
     * @param call okhttp call请求对象
     */
    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        // OkHttp may report several connection attempts for one call; each overwrites this field,
        // so durations use the last attempt.
        connectStartTime = System.currentTimeMillis();
    }

    /**
     * DNS结束
     * @param call okhttp call请求对象
     * @param inetAddressList 解析得到的地址列表
     */
    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        // Paired with dnsStartTime for dnsResolutionTime; without it that duration is 0.
        this.dnsEndTime = System.currentTimeMillis();
    }

    /**
     * DNS开始
     * @param call okhttp call请求对象
     * @param domainName 域名
     */
    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        // Also the first choice for the end of queue waiting.
        dnsStartTime = System.currentTimeMillis();
    }


    /**
     * set reportCallback
     */
    public void setReportCallback(@NonNull ReportCallback reportCallback) {
        // Called by Factory.create when the factory has a callback; without one, metrics go only
        // to the reporter and the log.
        this.reportCallback = reportCallback;
    }


    /**
     * 代理选择结束
     * @param call okhttp call请求对象
     * @param url httpURL路由
     * @param proxies 代理列表
     */
    @Override
    public void proxySelectEnd(@NonNull Call call, @NonNull HttpUrl url, @NonNull List<Proxy> proxies) {
        // End of proxy selection and the second choice for the end of queue waiting.
        proxySelectEndTime = System.currentTimeMillis();
    }

    /**
     * 代理选择开始
     * @param call okhttp call请求对象
     * @param url httpUrl
     */
    @Override
    public void proxySelectStart(@NonNull Call call, @NonNull HttpUrl url) {
        // Start of proxy selection and the third choice for the end of queue waiting.
        proxySelectStartTime = System.currentTimeMillis();
    }

    /**
     * 请求体 结束
     * @param call okhttp call请求对象
     * @param byteCount 请求体长度
     */
    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        // Preferred end of request sending and start of server processing; requests without a body
        // never set it.
        requestBodyEndTime = System.currentTimeMillis();
    }

    /**
     * 请求 失败
     * @param call okhttp call请求对象
     * @param ioe IOException
     */
    @Override
    public void requestFailed(@NonNull Call call, @NonNull IOException ioe) {
        // Read only by the failure-path fallbacks, as the last end for request sending and server
        // processing.
        requestFailedTime = System.currentTimeMillis();
    }

    /**
     * 请求头 结束
     * @param call okhttp call请求对象
     * @param request 请求
     */
    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        // Takes the place of requestBodyEndTime when the request had no body.
        requestHeadersEndTime = System.currentTimeMillis();
    }

    /**
     * 请求头 开始
     * @param call okhttp call请求对象
     */
    @Override
    public void requestHeadersStart(@NonNull Call call) {
        // Start of request sending and, on the success path, end of client processing.
        requestHeadersStartTime = System.currentTimeMillis();
    }

    /**
     * 响应体 结束
     * @param call okhttp call请求对象
     * @param byteCount 响应体长度
     */
    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        // End of response receiving and start of body parsing.
        responseBodyEndTime = System.currentTimeMillis();
    }

    /**
     * 响应失败
     * @param call okhttp call请求对象
     * @param ioe IOException
     */
    @Override
    public void responseFailed(@NonNull Call call, @NonNull IOException ioe) {
        // Last fallback in the failure path for the response end timestamps.
        responseFailedTime = System.currentTimeMillis();
    }

    /**
     * 响应头 结束
     * @param call okhttp call请求对象
     * @param response 响应
     */
    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        // The stored response is what reportSuccess requires; a later headers response overwrites
        // it.
        responseHeadersEndTime = System.currentTimeMillis();
        this.response = response;
    }

    /**
     * 响应头 开始
     * @param call okhttp call请求对象
     */
    @Override
    public void responseHeadersStart(@NonNull Call call) {
        // Start of response receiving and end of server processing.
        responseHeadersStartTime = System.currentTimeMillis();
    }

    /**
     * TLS end; without it the TLS time is 0.
     */
    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        secureConnectEndTime = System.currentTimeMillis();
    }

    /**
     * 安全连接 开始
     * @param call okhttp call请求对象
     */
    @Override
    public void secureConnectStart(@NonNull Call call) {
        // Marks both the end of TCP time and the start of TLS time.
        secureConnectStartTime = System.currentTimeMillis();
    }

    /**
     * Set the callback before calls are made, because create copies it into each new listener at
     * that moment and later changes reach only later listeners.
     */
    public static class Factory implements EventListener.Factory {

        private Context context;

        private ReportCallback reportCallback;

        public Factory(Context context) {
            this.context = context;
        }

        public void setReportCallback(@NonNull ReportCallback reportCallback) {
            this.reportCallback = reportCallback;
        }

        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            // A new instance per call keeps timestamps of concurrent calls in separate fields.
            NetworkKitEvenListener networkKitEvenListener = new NetworkKitEvenListener(context);
            // When no callback is set, the listener keeps a null one and reportMetrics does
            // nothing for it.
            if (this.reportCallback != null) {
                networkKitEvenListener.setReportCallback(this.reportCallback);
            }
            return networkKitEvenListener;
        }
    }

    /**
     * Only stores the context; the callback arrives separately through setReportCallback.
     */
    public NetworkKitEvenListener(Context context) {
        this.context2 = context;
    }
}
