package com.hihonor.hm.networkkit.strategies.report;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import lib.network.kit.common.report.StatEventRecord;
import lib.network.kit.common.report.EventReporter;
import lib.network.kit.common.report.ReporterFactory;
import lib.network.kit.dns.event.EventListener;
import lib.network.kit.util.net.DeviceUtils;
import lib.network.kit.util.log.Logger;

import com.hihonor.hm.httpdns.data.entity.DnsData;
import com.hihonor.hm.httpdns.sa.EventType;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HADataReporter  data reporter
 * Reports DNS failure events immediately and aggregates DNS resolution counts per host,
 * which are reported in batches once the configured interval has passed.
 *
 */
public class HADataReporter implements EventListener {

    /**
     * DNS record event ID
     */
    private static final String DNS_RECORD_EVENT_ID = "885601010002";

    /**
     * DNS fail event ID
     */
    private static final String DNS_FAILURE_EVENT_ID = "885601010001";

    /**
     * Log tag for identifying reporter logs
     */
    private static final String LOG_TAG = "HADataReporter";

    /**
     * SharedPreferences file name
     */
    private static final String PREFS_NAME = "dns_reporter";

    /**
     * Default reporting interval in days
     */
    public static final int DEFAULT_DAYS = 10;

    /**
     * Strategy name identifier for events
     */
    private static final String STRATEGY_NAME = "DnsStrategy";

    /**
     * Default value for stored counts and timestamps
     */
    private static final int DEFAULT_FLAG = 0;

    /**
     * Key for storing the start timestamp in SharedPreferences
     */
    private static final String START_TIMESTAMP_KEY = "start_timestamp";

    /**
     * Key for storing the HTTP count in SharedPreferences
     */
    private static final String HTTP_COUNT_KEY = "http_count";

    /**
     * Key for storing the local count in SharedPreferences
     */
    private static final String LOCAL_COUNT_KEY = "local_count";

    /**
     * Key for storing the host list in SharedPreferences
     */
    private static final String HOST_LIST_KEY = "host_list";

    /**
     * Event parameter key for the app ID
     */
    private static final String APP_ID_KEY = "app_id";

    /**
     * Event parameter key for the host
     */
    private static final String HOST_KEY = "host";

    /**
     * Event parameter key for the analysis type
     */
    private static final String ANALYSIS_TYPE_KEY = "analysis_type";

    /**
     * Event parameter key for the total count
     */
    private static final String COUNT_KEY = "count";

    /**
     * Key for the HTTP count in stored records and event parameters
     */
    private static final String HTTP_COUNT = "http_count";

    /**
     * Key for the local count in stored records and event parameters
     */
    private static final String LOCAL_COUNT = "local_count";

    /**
     * Key for storing the alternate count in SharedPreferences
     */
    private static final String ALTERNATE_COUNT_KEY = "alternate_count";

    /**
     * Event parameter key for the network type
     */
    private static final String NETWORK_TYPE_KEY = "network_type";

    /**
     * Event parameter key for the success flag
     */
    private static final String SUCCESS_KEY = "success";

    /**
     * Event parameter key for the subnet mask
     */
    private static final String SUBNET_MASK_KEY = "subnet_mask";

    /**
     * Event parameter key for the cache flag
     */
    private static final String IS_CACHE_KEY = "is_cache";

    /**
     * Key for the start timestamp in SharedPreferences and event parameters
     */
    private static final String START_TIMESTAMP = "start_timestamp";

    /**
     * Event parameter key for the end timestamp
     */
    private static final String END_TIMESTAMP_KEY = "end_timestamp";

    /**
     * Empty JSON object string for initializing records
     */
    @NonNull
    private static final String EMPTY_JSON = "{}";

    /**
     * Event reporting interval in milliseconds
     */
    private final long intervalMillis;

    /**
     * SharedPreferences instance for storing reporting data
     */
    private final SharedPreferences prefs;

    /**
     * Event reporter instance for sending statistical events
     */
    private final EventReporter eventReporter;

    /**
     * Application package name
     */
    private final String packageName;

    /**
     * Constructs a HADataReporter instance with default settings.
     *
     * @param context used for obtaining SharedPreferences and application package name
     */
    public HADataReporter(@NonNull Context context) {
        this(context, DEFAULT_DAYS);
    }

    /**
     * Constructs a HADataReporter with custom reporting interval.
     *
     * @param context used for obtaining SharedPreferences and application package name
     * @param days reporting interval in days, range 1–365
     */
    public HADataReporter(@NonNull Context context, @IntRange(from = 1, to = 365) int days) {
        this(context, days, null);
    }

    /**
     * Constructs a HADataReporter with custom interval and reporter key.
     *
     * @param context used for obtaining SharedPreferences and application package name
     * @param days reporting interval in days, range 1–365; non-positive values fall back to the default
     * @param reporterKey optional key passed to the reporter factory
     */
    public HADataReporter(
        @NonNull Context context, @IntRange(from = 1, to = 365) int days, String reporterKey) {
        // The reporter key is set on the factory only when one is given; a null key leaves the
        // factory untouched.
        this.eventReporter = ReporterFactory.create(context, STRATEGY_NAME);
        if (reporterKey != null) {
            ReporterFactory.setReporterKey(reporterKey);
        }
        // Non-positive days fall back to the default, because @IntRange is not checked at runtime.
        // For example, 10 days is 864,000,000 ms.
        this.intervalMillis = TimeUnit.DAYS.toMillis(days > 0 ? days : DEFAULT_DAYS);
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.packageName = context.getPackageName();
    }

    /**
     * Constructs common event parameters for the given DNS data.
     *
     * @param data DNS task data containing host, type, and IP information
     * @param params event parameters supplied by the caller
     * @return a LinkedHashMap of event parameters
     */
    @NonNull
    private LinkedHashMap<String, String> buildEventParams(DnsData data, @NonNull Map<String, Object> params) {
        final LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put(APP_ID_KEY, packageName);
        eventParams.put(HOST_KEY, data.getHost());
        eventParams.put(ANALYSIS_TYPE_KEY, String.valueOf(data.getType()));
        // 1 when the lookup produced at least one IP, otherwise 0.
        eventParams.put(SUCCESS_KEY, String.valueOf(data.hasIps() ? 1 : 0));
        // A missing network type is sent as the text "null", not left out.
        eventParams.put(NETWORK_TYPE_KEY, String.valueOf(params.get(NETWORK_TYPE_KEY)));
        eventParams.put(SUBNET_MASK_KEY, DeviceUtils.getSubnetMask());
        eventParams.put(IS_CACHE_KEY, String.valueOf(data.getFromCacheFlag()));
        return eventParams;
    }

    /**
     * Increments the count for the HTTP, alternate or local type in a JSON string.
     *
     * @param json existing JSON string with counts
     * @param type type of resolution: 2 for HTTP, 3 for alternate, anything else for local
     * @return updated JSONObject with incremented count
     * @throws JSONException if the input JSON is invalid
     */
    @NonNull
    private JSONObject incrementCount(String json, int type) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // Type 2 counts as HTTP, 3 as alternate and any other value as local. For example,
        // {"http_count":4} with type 2 becomes {"http_count":5}.
        if (type == 2) {
            obj.put(HTTP_COUNT_KEY, obj.optLong(HTTP_COUNT_KEY, DEFAULT_FLAG) + 1);
        } else if (type == 3) {
            obj.put(ALTERNATE_COUNT_KEY, obj.optLong(ALTERNATE_COUNT_KEY, DEFAULT_FLAG) + 1);
        } else {
            obj.put(LOCAL_COUNT_KEY, obj.optLong(LOCAL_COUNT_KEY, DEFAULT_FLAG) + 1);
        }
        return obj;
    }

    /**
     * Saves a DNS record in local storage and increments the corresponding resolution count.
     *
     * @param data DNS task data to be recorded
     */
    private synchronized void saveRecord(DnsData data) {
        if (data == null) {
            return;
        }
        final String host = data.getHost();
        final int type = data.getType();

        final Set<String> hostList = prefs.getStringSet(HOST_LIST_KEY, Collections.emptySet());
        // The set returned by getStringSet must not be modified, so it is copied before the host
        // is added.
        final Set<String> set = new HashSet<>(hostList);
        if (!set.contains(host)) {
            set.add(host);
            prefs.edit().putStringSet(HOST_LIST_KEY, set).apply();
        }
        // A host seen for the first time starts from an empty record with all counts at zero.
        final String existingJson = prefs.getString(host, EMPTY_JSON);
        if (existingJson == null) {
            return;
        }
        try {
            final JSONObject updatedJson = incrementCount(existingJson, type);
            prefs.edit().putString(host, updatedJson.toString()).apply();
        } catch (JSONException e) {
            // On a parse failure this event is not counted and the stored record is left as it
            // was.
            Logger.error(LOG_TAG, "Report DNS error:" + e.getMessage());
        }
    }

    /**
     * Records a DNS event and reports aggregated data if the time interval has passed.
     *
     * @param data DNS task data to record
     */
    private synchronized void recordAndMaybeReport(DnsData data) {
        // 0 means no window is open yet; the first recorded event stamps the window start.
        long start = prefs.getLong(START_TIMESTAMP_KEY, DEFAULT_FLAG);
        if (start == DEFAULT_FLAG) { // Initialize reporting start time
            start = System.currentTimeMillis();
            prefs.edit().putLong(START_TIMESTAMP_KEY, start).apply();
        }
        // If the interval has passed, report accumulated data and reset timestamp
        if (intervalMillis <= System.currentTimeMillis() - start) {
            // The current event is saved before submitting so that it counts in the batch being
            // sent. The window restarts only after the submit.
            saveRecord(data);
            submitRecords();
            prefs.edit().putLong(START_TIMESTAMP_KEY, System.currentTimeMillis()).apply();
        } else {
            saveRecord(data);
        }
    }

    /**
     * Submits all recorded DNS statistics to the HA event system and resets the per-host counts.
     */
    private synchronized void submitRecords() {
        final Set<String> hostList = prefs.getStringSet(HOST_LIST_KEY, Collections.emptySet());
        if (hostList == null || hostList.isEmpty()) {
            return;
        }

        // This is the same key as START_TIMESTAMP_KEY, so it reads the start of the window now
        // being reported.
        final long start = prefs.getLong(START_TIMESTAMP, DEFAULT_FLAG);
        final long end = System.currentTimeMillis();

        // Nothing here removes hosts from the list, so it grows with every distinct host ever
        // recorded.
        for (String host : hostList) {
            final String json = prefs.getString(host, EMPTY_JSON);
            if (json == null || EMPTY_JSON.equals(json)) {
                // A host already reset to "{}" has nothing to send and is skipped.
                continue;
            }
            try {
                // Read counts of different resolution types
                final JSONObject obj = new JSONObject(json);
                final long httpCount = obj.optLong(HTTP_COUNT, DEFAULT_FLAG);
                final long localCount = obj.optLong(LOCAL_COUNT, DEFAULT_FLAG);
                final long alternateCount = obj.optLong(ALTERNATE_COUNT_KEY, DEFAULT_FLAG);
                // The alternate count is included in the total but has no field of its own. For
                // example, http 3, local 5 and alternate 2 gives count 10.
                final long total = httpCount + localCount + alternateCount;
                if (total == 0L) {
                    // Skipping here also skips the reset below; the all-zero record is kept.
                    continue;
                }

                // Report aggregated event
                final LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put(APP_ID_KEY, packageName);
                params.put(HOST_KEY, host);
                params.put(COUNT_KEY, total + "");
                params.put(HTTP_COUNT, httpCount + "");
                params.put(LOCAL_COUNT, localCount + "");
                params.put(START_TIMESTAMP, start + "");
                params.put(END_TIMESTAMP_KEY, end + "");
                eventReporter.onEventNow(new StatEventRecord(DNS_RECORD_EVENT_ID, params));
            } catch (JSONException e) {
                // The record is still reset below, so a record that cannot be parsed is dropped.
                Logger.error(LOG_TAG, "Submit DNS records error:" + e.getMessage());
            }
            // Reset the record after reporting
            prefs.edit().putString(host, EMPTY_JSON).apply();
        }
    }

    /**
     * Forces reporting of all locally stored data to the HA event system immediately.
     */
    public void flush() {
        // The window start is not reset here, so the next timed report still counts from the old
        // start.
        submitRecords();
    }


    /**
     * Records analysis events; for DNS service failures also reports a failure event immediately.
     */
    @Override
    public void onEvent(EventType eventType, DnsData data, Map<String, Object> params) {
        // Events without data or params are neither recorded nor reported.
        if (data == null || params == null) {
            return;
        }

        switch (eventType) {
            case ANALYSIS:
                recordAndMaybeReport(data);
                break;
            case DNS_SERVICE_FAILURE:
                final LinkedHashMap<String, String> failureParams = buildEventParams(data, params);
                // A failure is reported on its own straight away and is also counted in the
                // aggregate.
                eventReporter.onEventNow(new StatEventRecord(DNS_FAILURE_EVENT_ID, failureParams));
                recordAndMaybeReport(data);
                break;
            default:
                break;
        }
    }
}
