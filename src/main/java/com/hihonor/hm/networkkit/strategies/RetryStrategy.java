/*
 * Retries OkHttp calls through an interceptor, choosing for each failure a retry mode and a wait.
 * intercept resets the per-thread state and calls the chain in a loop. After each failure,
 * shouldRetry picks a mode from the business checker, the status-code table or the exception
 * table, and may set a new attempt limit. sleepBeforeRetry then blocks for computeDelay's result,
 * and reportRetryEvent sends a statistic for each retry. The constructors fill the default tables,
 * apply a BackoffConfig (passed in or parsed from JSON) and register a version statistics provider
 * with ReportCallback.
 */
package com.hihonor.hm.networkkit.strategies;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import sdk.mobile.kit.network.strategy.BaseStrategy;
import sdk.mobile.kit.network.config.BackoffConfig;
import sdk.mobile.kit.network.report.ReportCallback;
import sdk.mobile.kit.network.factory.StrategyFactory;
import sdk.mobile.kit.network.util.ContentUtils;
import sdk.mobile.kit.network.util.Logger;
import sdk.mobile.kit.network.checker.BusinessChecker;
import sdk.mobile.kit.common.exception.CodedException;
import sdk.mobile.kit.common.event.StatEventRecord;

import com.google.auto.service.AutoService;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSource;

import org.json.JSONObject;

/**
 * 重试策略实现类
 */
@AutoService(StrategyFactory.class)
public class RetryStrategy extends BaseStrategy {
    /**
     * getName returns this identifier for the strategy.
     */
    public static final String TYPE_NAME = "retry";
    private static final String EVENT_ID = "885601010008";
    /**
     * These keys name the fields of the retry event map built in reportRetryEvent, and
     * KEY_RETRY_TIMES is also used by buildVersionStats.
     */
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_RETRY_MODE = "retry_mode";
    public static final String KEY_RETRY_TIMES = "retry_times";
    public static final String KEY_RETRY_DELAY_TIME = "retry_delay_time";
    public static final String KEY_STATUS_CODE = "status_code";
    /**
     * 系统能够区分的几种重试模式
     */
    public enum RetryMode {
        /**
         * 固定时间重试
         */
        FIXED,
        /**
         * 递增时间重试
         */
        INC,
        /**
         * 指数退避重试
         */
        EXP,
        /**
         * 立即重试
         */
        IMM,
        /**
         * 带有随机时间重试
         */
        RAND,
        /**
         * 无需重试
         */
        IGNORE,

        /**
         * check retry-after
         */
        LIMITING
    }
    private static final String TAG = "RetryStrategy";

    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * 第一次重试前的延迟规则配置
     */
    private static final String KEY_BASE_DELAY = "baseDelayTimeMs";

    /**
     * 递增重试规则配置
     */
    private static final String KEY_INCREMENT_DELAY = "incrementDelayMs";

    /**
     * 重试最大次数配置
     */
    private static final String KEY_MAX_ATTEMPTS = "maximumAttempts";

    /**
     * Read by shouldRetry from error responses; only the LIMITING mode uses the stored value.
     */
    private static final String HEADER_RETRY_AFTER = "Retry-After";

    /**
     * http 规范的时间解析格式，格式多样，此处仅解析RFC1123格式
     */
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * ISO 8601 时间解析格式
     */
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    // 首次请求，不计入重试次数
    private final int initialAttempts = 1;

    /**
     * 默认重试次数
     */
    private final int fallbackAttempts = 3;

    /**
     * 随机延迟的最大附加时间，单位ms
     */
    private final int randomRangeMs = 2000;

    // 某一时刻系统能使用的重试模式
    // retryMode, maxAttempts and retryAfter belong to one request: each calling thread keeps its
    // own, and intercept starts them afresh, so concurrent requests do not overwrite each other.
    private final ThreadLocal<RetryMode> retryMode = ThreadLocal.withInitial(() -> RetryMode.EXP);

    // 第一次重试前的延迟规则
    private long baseDelayMs = 100;

    // 递增重试规则
    private long incrementDelayMs = 50;

    // 默认最大重试次数
    private int defaultMaxAttempts = fallbackAttempts;

    // 最大重试次数配置，与retryMode绑定
    private final ThreadLocal<Integer> maxAttempts = ThreadLocal.withInitial(() -> defaultMaxAttempts);

    // http 错误码重试模式
    private HashMap<Integer, RetryMode> statusCodeModes = new HashMap<>();

    // 异常的判断条件重试模式
    private HashMap<Class<? extends Throwable>, RetryMode> exceptionModes = new HashMap<>();

    /**
     * Set only by loadConfig when the JSON parses, and left null otherwise, so the JSON
     * constructor falls back to a default BackoffConfig.
     */
    private BackoffConfig backoffConfig;

    // 服务端下发的额外延迟规则
    private final ThreadLocal<String> retryAfter = new ThreadLocal<>();

    // 判断指定的异常或HTTP错误码是否可以进行重试的回调接口
    private BusinessChecker businessChecker;

    /**
     * A plain field shared across threads, unlike the ThreadLocal state, so it holds whatever the
     * most recently running request wrote. intercept resets it to 0, and buildVersionStats reads
     * it.
     */
    private int retryCount = 0;
    private final String KEY_VERSION = "retry_strategy_version";
    private static final String VERSION_1_5_3 = "1.5.3";
    /**
     * Used only to fetch base event parameters in reportRetryEvent; it stays null after the
     * no-argument constructor.
     */
    private Context context;

    /**
     * 设置异常对应重试模式
     *
     * @param exceptionModes exceptionModes
     * @return RetryStrategy
     */
    public RetryStrategy setExceptionModes(
            HashMap<Class<? extends Throwable>, RetryMode> exceptionModes) {
        // Replaces the whole table, including the defaults from initModeTables, and later
        // putExceptionMode calls write into the map given here.
        this.exceptionModes = exceptionModes;
        return this;
    }

    /**
     * 设置状态码对应的重试模式
     *
     * @param statusCodeModes statusCodeModes
     * @return RetryStrategy
     */
    public RetryStrategy setStatusCodeModes(HashMap<Integer, RetryMode> statusCodeModes) {
        // Replaces the whole table, so any HTTP or coded-error default that the new map lacks is
        // no longer retried.
        this.statusCodeModes = statusCodeModes;
        return this;
    }

    /**
     * 设置业务重试校验器
     *
     * @param businessChecker businessChecker
     * @return RetryStrategy
     */
    public RetryStrategy setBusinessChecker(BusinessChecker businessChecker) {
        // Consulted before both tables, so a yes from it forces a retry for any response or
        // exception.
        this.businessChecker = businessChecker;
        return this;
    }

    /**
     * 重试策略默认无参构造，该构造会在通过反射创建实例的过程使用到。
     * 应用侧无需直接使用该方法。
     */
    public RetryStrategy() {

    }

    /**
     * 使用默认退避配置构造
     *
     * @param context context
     */
    public RetryStrategy(Context context) {
        // Passing null makes the next constructor use default BackoffConfig values.
        this(context, (BackoffConfig) null);
    }

    /**
     * 该构造用于初始化注入配置信息进去
     *
     * @param context       context
     * @param backoffConfig backoffConfig
     */
    public RetryStrategy(Context context, BackoffConfig backoffConfig) {
        super();
        this.context = context;
        if (backoffConfig == null) {
            backoffConfig = new BackoffConfig();
        }
        // The tables are filled before the config is applied. An instance built with the
        // no-argument constructor skips this step and has empty tables, so it retries only on the
        // business checker's say or on entries added later.
        initModeTables();
        applyConfig(backoffConfig);
        // Every constructed instance adds its own provider, so each strategy made by
        // createStrategy adds another one.
        registerStatsProvider();
    }

    /**
     * 该构造用于初始化注入配置信息进去，通过 createStrategy 方法时调用
     *
     * @param context       context
     * @param configuration configuration
     */
    public RetryStrategy(Context context, JSONObject configuration) {
        // 从配置文件中加载配置
        this.context = context;
        // A null or malformed configuration is caught inside loadConfig and leaves backoffConfig
        // null.
        loadConfig(configuration);
        initModeTables();
        // 配置读取失败时使用默认配置
        applyConfig(backoffConfig != null ? backoffConfig : new BackoffConfig());
        registerStatsProvider();
    }

    /**
     * 配置变化时可以重复应用
     *
     * @param backoffConfig backoffConfig
     * @return RetryStrategy
     */
    public RetryStrategy applyConfig(@NonNull BackoffConfig backoffConfig) {
        // This set affects only the calling thread. Because intercept removes maxAttempts before
        // each request, requests take the limit from defaultMaxAttempts through the withInitial
        // supplier, which is why that field is updated as well.
        this.maxAttempts.set(backoffConfig.getMaxAttempts());
        this.defaultMaxAttempts = backoffConfig.getMaxAttempts();
        this.baseDelayMs = backoffConfig.getBaseDelayMs();
        this.incrementDelayMs = backoffConfig.getIncrementDelayMs();
        return this;
    }

    /**
     * 配置异常类型对应的重试模式
     *
     * @param exceptionClass exceptionClass
     * @param retryMode      retryMode
     * @return RetryStrategy
     */
    public RetryStrategy putExceptionMode(Class<? extends Throwable> exceptionClass,
                                          RetryMode retryMode) {
        // Writes into whichever map is current, including one passed to setExceptionModes.
        this.exceptionModes.put(exceptionClass, retryMode);
        return this;
    }

    /**
     * 配置HTTP状态码对应的重试模式
     *
     * @param statusCode statusCode
     * @param retryMode  retryMode
     * @return RetryStrategy
     */
    public RetryStrategy putStatusCodeMode(int statusCode, RetryMode retryMode) {
        this.statusCodeModes.put(statusCode, retryMode);
        return this;
    }

    /**
     * 从配置文件中实例化
     *
     * @param context       context
     * @param configuration configuration
     * @return StrategyFactory
     */
    @Override
    public StrategyFactory createStrategy(Context context, JSONObject configuration) {
        // Builds a new instance from the JSON alone, so tables and the checker set on the receiver
        // are not carried over.
        return new RetryStrategy(context, configuration);
    }

    /**
     * 策略对应标识
     *
     * @return String
     */
    @Override
    public String getName() {
        return TYPE_NAME;
    }

    /**
     * 检查给出的response和error是否匹配，并在命中的情况下刷MaxAttempts和retryMode
     *
     * @param response response
     * @param error    error
     * @return boolean
     */
    private boolean shouldRetry(Response response, Throwable error) {
        // A yes from the business checker wins outright and leaves retryMode and maxAttempts as
        // they were, so the delay follows this request's previous mode (EXP before any).
        if (this.businessChecker != null && this.businessChecker.needRetry(response, error)) {
            // 业务方判断为需要重试
            Logger.debug(TAG, "业务校验结果：需要重试");
            return true;
        }
        // A null result means neither table has an entry for this status code or exception.
        RetryMode rm = this.modeFor(response, error);
        if (rm == null || rm == RetryMode.IGNORE) {
            Logger.debug(TAG, "校验结果为无需重试");
            return false;
        }
        // 命中错误码或异常
        String retryAfterHeader = null;
        if (response != null) {
            // Kept even when absent; a null header makes LIMITING fall back to baseDelayMs in
            // retryAfterDelay.
            retryAfterHeader = response.header(HEADER_RETRY_AFTER);
        }
        // The mode must be stored first because updateMaxAttempts reads it to choose the limit.
        this.setRetryModeAndRetryAfter(rm, retryAfterHeader);
        this.updateMaxAttempts();
        return true;
    }

    /**
     * 注册统计信息提供者，在上报统计信息时调用
     */
    private void registerStatsProvider() {
        // The lambda holds this instance and reads retryCount each time statistics are collected.
        ReportCallback.getInstance().addStatsProvider(() -> buildVersionStats());
    }

    /**
     * 处理立即重试失败情况
     */
    private void switchToExponentialBackoff() {
        // intercept calls this at most once per request, after an IMM wait.
        this.retryMode.set(RetryMode.EXP);
        this.maxAttempts.set(defaultMaxAttempts);
    }

    /**
     * 计算距指定时间的延迟时长，单位ms
     *
     * @param date date
     * @return time
     */
    private static long delayUntil(Date date) {
        // A date in the past gives a negative delay.
        long delay = date.getTime() - System.currentTimeMillis();
        return delay;
    }

    /**
     * 实现指数退避
     *
     * @param retriedCount 已经重试的次数
     * @return 本次重试需要增加的等待时间，单位ms
     */
    private long exponentialDelay(int retriedCount) {
        // With baseDelayMs 100, retries 0, 1 and 2 wait 100, 200 and 400 ms.
        long timeMillis = (long) Math.pow(2, retriedCount) * baseDelayMs;
        return timeMillis;
    }

    /**
     * 实现固定间隔
     *
     * @return 本次重试需要增加的等待时间，单位ms
     */
    private long fixedDelay() {
        return baseDelayMs;
    }

    /**
     * 实现递增间隔
     *
     * @param retriedCount 已经重试的次数
     * @return 本次重试需要增加的等待时间，单位ms
     */
    private long incrementalDelay(int retriedCount) {
        // With base 100 and increment 50, retry 2 waits 100 + 2 * 50 = 200 ms.
        long timeMillis = baseDelayMs + retriedCount * incrementDelayMs;
        return timeMillis;
    }

    /**
     * 获取服务端建议的重试间隔时长，单位ms
     *
     * @return 服务端下发的额外延迟时间，单位ms
     */
    private long retryAfterDelay() {
        try {
            // 首先尝试作为 HTTP 日期标准解析
            Date datetime = parseHttpDate(this.retryAfter.get());
            if (datetime != null) {
                return delayUntil(datetime);
            }

            // 再次尝试作为 ISO 日期标准解析
            datetime = parseIsoDate(this.retryAfter.get());
            if (datetime != null) {
                return delayUntil(datetime);
            }

            // 其次作为相对时间标准解析
            return parseSecondsToMillis(this.retryAfter.get());
        } catch (NumberFormatException e) {
            // This path is also taken when the header was absent, because Long.parseLong(null)
            // throws NumberFormatException.
            Logger.error(TAG, "解析失败，无法确定是绝对时间还是相对时间: " + this.retryAfter.get()
                    + "，使用默认重试间隔");
            return this.baseDelayMs;
        }
    }

    /**
     * 实现随机间隔，随机额外追加的延迟，用于避免集中执行时的惊群现象
     *
     * @return 本次重试需要增加的等待时间，单位ms
     */
    private long randomDelay() {
        Random rand = new Random();
        // nextInt excludes its bound, so the wait falls between baseDelayMs and baseDelayMs + 1999
        // ms.
        int moreDelay = rand.nextInt(randomRangeMs);
        return baseDelayMs + moreDelay;
    }

    /**
     * closeResponse
     * @param response response
     */
    private void closeResponse(Response response) {
        try {
            // A response without a body is left alone, and a failure while closing is only logged
            // so the retry loop continues.
            if (response != null && response.body() != null) {
                response.close();
                Logger.debug(TAG, "关闭Response流");
            }
        } catch (Exception e) {
            Logger.error(TAG, "关闭Response流失败");
        }
    }

    /**
     * 依据当前的模式计算延迟
     *
     * @param retriedCount 已经重试的次数
     * @return 计算点的预计延迟时间，单位ms
     */
    private long computeDelay(int retriedCount) {
        long delay;
        // shouldRetry never stores IGNORE, and the business-checker path keeps the earlier mode,
        // so IGNORE never reaches this switch from intercept.
        switch (this.retryMode.get()) {
            case FIXED:
                delay = this.fixedDelay();
                break;
            case INC:
                delay = this.incrementalDelay(retriedCount);
                break;
            case EXP:
                delay = this.exponentialDelay(retriedCount);
                break;
            case IMM:
                // IMM does not wait; intercept then switches the request to EXP.
                delay = 0;
                break;
            case RAND:
                delay = this.randomDelay();
                break;
            case LIMITING:
                delay = this.retryAfterDelay();
                break;
            default:
                throw new IllegalArgumentException("Invalid retry mode: " + this.retryMode.get());
        }
        return delay;
    }

    /**
     * 检查某一个异常是否带有相应的重试模式
     *
     * @param error 在执行Call期间抛出的异常
     * @return error 对应的重试模式
     */
    private RetryMode modeForThrowable(Throwable error) {
        if (error instanceof CodedException) {
            // 对于该类异常需要从编码信息中取出真正的错误码
            int errorCode = ((CodedException) error).getCode();
            Logger.debug(TAG, "异常封装错误码为" + errorCode);
            return this.statusCodeModes.get(errorCode);
        } else {
            // The lookup is by exact class, so a subclass of a mapped exception finds no entry
            // unless it is mapped itself; that is why SocketTimeoutException is listed next to
            // IOException.
            return this.exceptionModes.get(error.getClass());
        }
    }

    /**
     * 查询响应对应的重试策略
     *
     * @param response 响应数据
     * @param error    执行Call期间抛出的异常
     * @return 如果对应的response或error不存在对应的策略，返回null，否则返回真正对应的模式
     */
    private RetryMode modeFor(Response response, Throwable error) {
        Logger.debug(TAG, "开始错误码校验");

        // 命中时策略的唯一入口，可以统一在这里进行各种兼容处理
        if (response != null && error == null) {
            return this.statusCodeModes.get(response.code());
        }

        return this.modeForThrowable(error);
    }

    /**
     * 设置当前需要的重试模式，并将重试模式与配置值关联起来
     *
     * @param retryMode  需要设置的重试模式
     * @param retryAfter 服务端返回的延迟
     */
    private void setRetryModeAndRetryAfter(RetryMode retryMode, String retryAfter) {
        this.retryMode.set(retryMode);
        this.retryAfter.set(retryAfter);
    }

    /**
     * 当前重试模式与配置值关联刷MaxAttempts的最大错误次数
     */
    private void updateMaxAttempts() {
        // IMM gets one retry. Every other mode gets defaultMaxAttempts, because the second branch
        // tests the same condition.
        if (this.retryMode.get() == RetryMode.IMM) {
            this.maxAttempts.set(1);
        } else if (this.retryMode.get() == RetryMode.IMM) {
            this.maxAttempts.set(3);
        } else {
            this.maxAttempts.set(this.defaultMaxAttempts);
        }

        Logger.debug(TAG, "retryMode:" + this.retryMode.get()
                + " maximumAttempts:" + this.maxAttempts.get());
    }

    /**
     * loadConfig
     * @param configuration configuration
     */
    private void loadConfig(JSONObject configuration) {
        try {
            // 解析配置文件
            BackoffConfig newBackoffConfig = new BackoffConfig();

            // An absent key keeps the BackoffConfig default for that value.
            if (configuration.has(KEY_BASE_DELAY)) {
                newBackoffConfig.setBaseDelayMs(configuration.getLong(KEY_BASE_DELAY));
            }

            if (configuration.has(KEY_INCREMENT_DELAY)) {
                newBackoffConfig.setIncrementDelayMs(configuration.getLong(KEY_INCREMENT_DELAY));
            }

            if (configuration.has(KEY_MAX_ATTEMPTS)) {
                newBackoffConfig.setMaxAttempts(configuration.getInt(KEY_MAX_ATTEMPTS));
            }

            // 配置文件读取成功
            this.backoffConfig = newBackoffConfig;
        } catch (Exception e) {
            // Any failure discards the whole partly built config, so none of the parsed values are
            // applied.
            Logger.error(TAG, "init RetryStrategy error:" + e.getMessage());
        }
    }

    /**
     * 设置重试判定规则
     */
    private void initModeTables() {
        // 指定重试异常
        this.exceptionModes.put(java.io.IOException.class, RetryMode.EXP);
        // Entries match exact classes in modeForThrowable. Unlisted exceptions get no mode and are
        // rethrown by intercept.
        this.exceptionModes.put(java.util.concurrent.TimeoutException.class, RetryMode.EXP);
        this.exceptionModes.put(java.net.SocketTimeoutException.class, RetryMode.EXP);
        this.exceptionModes.put(java.sql.SQLException.class, RetryMode.EXP);
        this.exceptionModes.put(java.net.NoRouteToHostException.class, RetryMode.FIXED);

        // 指定不重试异常
        this.exceptionModes.put(NullPointerException.class, RetryMode.IGNORE);
        this.exceptionModes.put(javax.net.ssl.SSLException.class, RetryMode.IGNORE);
        this.exceptionModes.put(java.net.ConnectException.class, RetryMode.IGNORE);
        this.exceptionModes.put(InterruptedIOException.class, RetryMode.IGNORE);
        this.exceptionModes.put(UnknownHostException.class, RetryMode.IGNORE);

        // 指定重试状态码
        this.statusCodeModes.put(500, RetryMode.EXP);
        // 429 and 503 use LIMITING, so their wait comes from the Retry-After header.
        this.statusCodeModes.put(504, RetryMode.EXP);
        this.statusCodeModes.put(408, RetryMode.EXP);
        this.statusCodeModes.put(502, RetryMode.INC);
        this.statusCodeModes.put(429, RetryMode.LIMITING);
        this.statusCodeModes.put(503, RetryMode.LIMITING);

        // 指定重试错误码
        this.statusCodeModes.put(10001001, RetryMode.EXP);
        // These codes are reached through CodedException.getCode in modeForThrowable.
        this.statusCodeModes.put(10002004, RetryMode.EXP);
        this.statusCodeModes.put(10002005, RetryMode.EXP);
        this.statusCodeModes.put(10002006, RetryMode.EXP);
        this.statusCodeModes.put(10004001, RetryMode.EXP);
        this.statusCodeModes.put(10004002, RetryMode.EXP);
        this.statusCodeModes.put(10004003, RetryMode.EXP);
        this.statusCodeModes.put(10005001, RetryMode.EXP);

        // 指定不重试状态码
        this.statusCodeModes.put(10000000, RetryMode.IGNORE);
        this.statusCodeModes.put(10001003, RetryMode.IGNORE);
        this.statusCodeModes.put(10001004, RetryMode.IGNORE);
        this.statusCodeModes.put(10003001, RetryMode.IGNORE);
        this.statusCodeModes.put(10003002, RetryMode.IGNORE);
        this.statusCodeModes.put(10003003, RetryMode.IGNORE);
    }

    /**
     * 构建版本统计信息
     *
     * @return Map
     */
    private Map buildVersionStats() {
        // A raw map whose retry count is whatever the shared retryCount holds when the provider
        // runs.
        Map map = new HashMap();
        map.put(KEY_VERSION, VERSION_1_5_3);
        map.put(KEY_RETRY_TIMES, retryCount);
        return map;
    }

    /**
     * 解析 Http 日期标准，格式示例：Date: Wed, 21 Oct 2015 07:28:00 GMT"
     *
     * @param str str
     * @return Date
     */
    private static Date parseHttpDate(String str) {
        Date datetime = null;
        try {
            // A null or non-matching string raises a ParseException or other exception here, which
            // is swallowed, so the method returns null and the next format is tried.
            SimpleDateFormat df = new SimpleDateFormat(HTTP_DATE_FORMAT);
            datetime = df.parse(str);
        } catch (Exception e) {
            // 不处理
        }
        return datetime;
    }

    /**
     * 解析 ISO日期标准，格式示例：2021-07-02T13:47:00Z
     *
     * @param str str
     * @return Date
     */
    private static Date parseIsoDate(String str) {
        Date datetime = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);
            datetime = df.parse(str);
        } catch (Exception e) {
            // 不处理
        }
        return datetime;
    }

    /**
     * 解析 秒级时间
     *
     * @param str str
     * @return long
     */
    private static long parseSecondsToMillis(String str) {
        // Throws NumberFormatException for null or non-numeric text, which retryAfterDelay
        // catches.
        long millis = Long.parseLong(str) * MILLIS_PER_SECOND;
        return millis;
    }

    /**
     * 实现okhttp Interceptor重试
     *
     * @param chain 在每次执行call时执行
     * @param request  request
     * @return Response
     * @throws IOException 请求失败且无法重试时抛出
     */
    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain, @NonNull Request request)
            throws IOException {
        Response response = null;
        IOException lastError = null;
        // httpCode keeps the last received status, or 0 if none has come yet, and is reported with
        // each retry even when that attempt threw.
        int httpCode = 0;
        boolean switchToExp = false;
        // Removing the ThreadLocals makes each request start in EXP mode with no Retry-After and
        // with maxAttempts re-read from defaultMaxAttempts.
        retryCount = 0;
        retryMode.remove();
        retryAfter.remove();
        maxAttempts.remove();
        // The bound is re-read each pass because shouldRetry can change maxAttempts. With the
        // default of 3, up to 4 calls run, with retriedCount 0 through 3.
        for (int retriedCount = 0;
             retriedCount < initialAttempts + this.maxAttempts.get();
             retriedCount++) {
            try {
                if (retriedCount > 0) {
                    retryCount = retriedCount;
                    Logger.debug(TAG, "开始第" + retriedCount + "次重试");
                }
                // Closes the previous attempt's response before a new call so that only the latest
                // response stays open.
                closeResponse(response);
                response = chain.proceed(request);
                httpCode = response.code();
                // For a successful response, a retry happens only when the body is readable text
                // and the body check finds a rule.
                if (response.isSuccessful()) {
                    Logger.debug(TAG, "成功响应 " + response.code());
                    // Leaves the loop unless the body is readable text and the body check finds
                    // a retry rule.
                    if ((!HttpHeaders.hasBody(response)
                            || ContentUtils.hasUnsupportedEncoding(response.headers())
                            || !isResponseBodyRetryable(response))) {
                        Logger.debug(TAG, "成功响应不进行重试");
                        break;
                    }
                } else {
                    Logger.debug(TAG, "错误响应 " + response.code());
                    // A non-retryable error response leaves the loop and is returned to the caller
                    // as is.
                    if (!this.shouldRetry(response, null)) {
                        // 不需要进行重试
                        Logger.debug(TAG, "错误响应不进行重试");
                        break;
                    }
                }
            } catch (Exception e) {
                closeResponse(response);
                response = null;
                // Non-IO exceptions are wrapped so that the final throw after the loop stays an
                // IOException.
                if (e instanceof IOException) {
                    lastError = (IOException) e;
                } else {
                    lastError = new IOException(e.getMessage());
                }
                Logger.error(TAG, "检测到异常：" + e.getClass());
                // A retryable exception falls through to the report and wait steps, with response
                // left null.
                if (this.shouldRetry(null, e)) {
                    // 发生异常，需要执行重试逻辑
                } else {
                    // 该异常无需进行重试
                    Logger.error(TAG, "该异常无需进行重试: " + e);
                    if (retryCount != 0) {
                        Logger.debug(TAG, "当前请求重试次数: " + retryCount);
                    }
                    // Rethrows the original exception, not the wrapped lastError.
                    throw e;
                }
            }

            // 第一次请求不是重试，不上报
            if (retriedCount != 0) {
                // The report uses the retry mode and code after this attempt, before its wait.
                reportRetryEvent(request.url().toString(), retriedCount, httpCode);
            }

            // 执行重试的延迟操作
            this.sleepBeforeRetry(retriedCount);
            // 立即重试仅执行一次
            if (this.retryMode.get() == RetryMode.IMM && retriedCount >= 0 && !switchToExp) {
                Logger.debug(TAG, "立即重试失败, " + "使用指数退避");
                // The switchToExp flag limits this fallback to once per request; it restores the
                // default attempt limit and EXP waits.
                this.switchToExponentialBackoff();
                switchToExp = true;
            }
        }
        if (retryCount != 0) {
            Logger.debug(TAG, "当前请求重试次数: " + retryCount);
        }
        // A null response here means the last attempt threw. When the loop ran out on error
        // responses, the last failed response is returned instead.
        if (response == null) {
            throw lastError == null ? new IOException("重试失败, 无法执行请求") : lastError;
        } else {
            return response;
        }
    }

    private boolean isResponseBodyRetryable(Response response) throws IOException {
        if (response.body() != null) {
            BufferedSource source = response.body().source();
            // Buffers up to PEEK_BYTE_COUNT bytes without consuming them, so isPlaintext can
            // inspect the start of the body.
            source.request(ContentUtils.PEEK_BYTE_COUNT);
            if (ContentUtils.isPlaintext(source.getBuffer())) {
                // 复制response，不会对后续 Response 流的使用产生影响
                ResponseBody peekBody = response.peekBody(Long.MAX_VALUE);
                Response copyResponse = response.newBuilder().body(peekBody).build();
                // A 2xx code is retried only if the checker says so or statusCodeModes maps that
                // code.
                boolean shouldRetry = this.shouldRetry(copyResponse, null);
                Logger.debug(TAG, "[interceptor] response body check done, canRetry: " + shouldRetry);
                copyResponse.close();
                return shouldRetry;

            } else {
                Logger.error(TAG, "[interceptor] response body is NOT plaintext");
            }
        }
        return false;
    }

    private void reportRetryEvent(String url, int count, int code) {
        try {
            // Any failure while building or sending the event is logged and dropped, so reporting
            // never ends the request.
            Map resultMap = ReportCallback.getInstance().getBaseParams(context);
            resultMap.put(KEY_SERVER_URL, url);
            resultMap.put(KEY_RETRY_MODE, retryMode.get().name());
            resultMap.put(KEY_RETRY_TIMES, count);
            // The delay is computed separately from the real wait, so under RAND this value is a
            // fresh random draw.
            resultMap.put(KEY_RETRY_DELAY_TIME, computeDelay(count));
            resultMap.put(KEY_STATUS_CODE, code);
            StatEventRecord event = new StatEventRecord(EVENT_ID, "", resultMap);
            ReportCallback.getInstance().onEvent(event);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * 在重试前执行按照某种模式执行等待的操作
     * 该方法会依据当前的retryMode进行等待，该方法阻塞当前线程
     *
     * @param retriedCount 已经重试的次数，不代表当前守护的重试次数
     */
    public void sleepBeforeRetry(int retriedCount) {
        // 若重试模块已经尝试次数达到次数，不再等待
        if (retriedCount == this.maxAttempts.get()) {
            // Skips the wait after the final allowed attempt, since no further call follows it.
            return;
        }
        long nextDelay = this.computeDelay(retriedCount);
        Logger.debug(TAG, "重试预计延时: " + nextDelay + "ms, 当前重试模式为" + this.retryMode.get());
        // Blocks the calling thread, which OkHttp runs the interceptor on, for the computed time.
        SystemClock.sleep(nextDelay);
    }

}
