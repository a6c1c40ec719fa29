/*
 * Collects statistic rows per event, merges them into a local database and sends them as stream
 * events through an analytics instance shared per service tag. An EventBuilder gathers StatInfo
 * rows, and submit() queues two background tasks. The first merges the rows into the rows already
 * stored for today. The second takes the rows queryToReport returns for today, groups them by date
 * into JSON, sends one event per date and then deletes those rows. Subclasses supply only the
 * service tag, which names both the analytics instance and the built events.
 */
package com.hihonor.hm.common.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hm.common.stat.StatEvent;
import com.hihonor.hm.common.stat.TaskExecutor;
import com.hihonor.hm.common.stat.db.dao.StatDao;

import com.hihonor.adsdk.base.R;
import com.hihonor.hianalytics.process.HiAnalyticsConfig;
import com.hihonor.hianalytics.process.HiAnalyticsInstance;
import com.hihonor.hianalytics.process.HiAnalyticsManager;
import com.hihonor.hm.common.report.db.StatDatabase;
import com.hihonor.hm.common.report.db.entity.StatInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 埋点上报接口，用于服务事件的上报
 */
public abstract class StatReporter {
    /**
     * 数据流上报类型
     */
    private static final int STREAM_EVENT_TYPE = 0;

    /**
     * HA上报使用的AppID
     */
    private static final String APP_ID = "com.hihonor.hm";

    /**
     * 日志Tag
     */
    private static final String TAG = "StatReporter";

    /**
     * HA实例对象
     */
    private HiAnalyticsInstance haInstance;

    /**
     * 埋点统计的数据库操作对象
     */
    public StatDao statDao;

    /**
     * 构造函数
     *
     * @param context Context上下文
     */
    public StatReporter(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context   Context上下文
     * @param collectUrl 指定collectUrl, 若为空使用资源中自带的collect_url
     */
    public StatReporter(@NonNull Context context, @Nullable String collectUrl) {
        statDao = StatDatabase.getInstance(context).getStatInfoDao();
        // getServiceTag() is called from this constructor, so a subclass must return its tag
        // without relying on its own fields. An instance already registered under the tag is
        // reused as is, and collectUrl is then ignored.
        haInstance = HiAnalyticsManager.getInstanceByTag(getServiceTag());
        if (haInstance == null) {
            String real = collectUrl == null ? context.getString(R.string.collect_url) : collectUrl;
            HiAnalyticsConfig config = new HiAnalyticsConfig.Builder().setCollectURL(real).build();
            haInstance = new HiAnalyticsInstance.Builder(context)
                    .setOperConf(config)
                    .create(getServiceTag());
            // If creation fails, haInstance stays null and queryAndSubmit, submitEvents and
            // updateCollectUrl do nothing, while rows are still written to the database.
            if (haInstance != null) {
                haInstance.setAppid(APP_ID);
            }
        }
    }

    /**
     * 服务埋点信息
     *
     * @return 服务埋点Tag
     */
    @NonNull
    public abstract String getServiceTag();

    /**
     * 聚合数据到对应的实例
     *
     * @param dbInfo 数据库数据
     * @param newInfo 新的数据库数据
     * @throws NullPointerException 空指针异常
     */
    @NonNull
    private Long mergeStatValue(@NonNull StatInfo dbInfo, @NonNull StatInfo newInfo) {
        StatInfo.StatMethod method = newInfo.statMethod;
        // The new row's method decides the merge, e.g. with a stored 4 and a new 3, COUNT gives 5,
        // SUM gives 7, MAX gives 4 and MIN gives 3, and any other method keeps 3.
        switch (method) {
            case COUNT:
                return dbInfo.statValue + 1L;
            case SUM:
                return dbInfo.statValue + newInfo.statValue;
            case MAX:
                return Math.max(dbInfo.statValue, newInfo.statValue);
            case MIN:
                return Math.min(dbInfo.statValue, newInfo.statValue);
            default:
                return newInfo.statValue;
        }
    }

    /**
     * map数据准换成LinkedHashMap类型
     *
     * @param map 待转换的数据
     * @return 转换之后的map
     */
    @NonNull
    private LinkedHashMap<String, String> toStringMap(Map<String, ?> map) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // A null map gives an empty map, and each value becomes text through String.valueOf, so
        // null values become "null".
        if (map == null) {
            return result;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }


    /**
     * 聚合数据库查询出的实例和待新增的数据
     *
     * @param dbEntities 数据库查询出的实例
     * @param newEntities 待新增的数据
     * @return 聚合之后的结构
     */
    @NonNull
    private List<StatInfo> mergeEntities(@NonNull List<StatInfo> dbEntities, @NonNull List<StatInfo> newEntities) {
        List<StatInfo> result = new ArrayList<>();
        // Each non-null new row is merged into the first stored row it matches, which is changed
        // in place, or else kept as is. Stored rows that no new row matches are left out of the
        // result. If two new rows match one stored row, both merges apply to it and it is added
        // twice.
        for (StatInfo newEntity : newEntities) {
            if (newEntity == null) {
                continue;
            }
            boolean notMerged = true;
            for (StatInfo dbInfo : dbEntities) {
                // 判断是否是相同的key
                boolean same = dbInfo.isSame(newEntity);
                if (same) {
                    // 需要计算新的value
                    dbInfo.statValue = mergeStatValue(dbInfo, newEntity);
                    result.add(dbInfo);
                    notMerged = false;
                    break;
                }
            }
            if (notMerged) {
                result.add(newEntity);
            }
        }
        return result;
    }

    /**
     * 从数据库查询数据，并上报事件
     *
     * @param eventId 待上报事件
     */
    private synchronized void queryAndSubmit(final String eventId) {
        // This method holds the reporter's lock, so one run's query, send and delete finish before
        // another run starts.
        if (haInstance == null) {
            return;
        }
        try {
            // Only rows for today's date, in yyyy-MM-dd form, are queried.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = sdf.format(new Date());
            List<StatInfo> keys = statDao.queryToReport(date, eventId);
            // A null or empty query result ends the run without sending anything.
            if (keys == null || keys.isEmpty()) {
                return;
            }
            List<StatEvent> statEvents = buildReportEvents(eventId, keys);
            submitEvents(statEvents);
            // Rows are deleted only after every event was handed to the analytics instance; an
            // exception before this point leaves them stored for a later run.
            statDao.delete(keys);
        } catch (Exception e) {
            String str = "[queryAndSubmit] " + e.getMessage();
            return;
        }
    }

    /**
     * 上报事件
     *
     * @param reportEvents 待上报事件
     */
    private void submitEvents(@NonNull List<StatEvent> reportEvents) {
        if (haInstance != null) {
            for (StatEvent reportEvent : reportEvents) {
                // Each event is sent as a stream event, with its custom data flattened to strings.
                haInstance.onStreamEvent(STREAM_EVENT_TYPE, reportEvent.getEventId(), toStringMap(reportEvent.getCustomData()));
                String str = "submit event done. eventId= " + reportEvent.getEventId();
            }
        }
    }

    /**
     * 异步提交事件
     *
     * @param eventId 待提交的事件ID
     */
    private void submitInBackground(final String eventId) {
        // Queued on the shared TaskExecutor so the caller's thread does not wait on the database.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 查询已有数据并上报
                queryAndSubmit(eventId);
            }
        });
    }

    /**
     * 将事件更新到数据库
     *
     * @param eventId 待上报事件
     * @param statInfo 事件的详细数据
     */
    private void updateToDatabase(String eventId, List<StatInfo> statInfo) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = sdf.format(new Date());
            // 聚合数据
            String str = "[updateToDatabase] time start=" + System.currentTimeMillis();
            List<StatInfo> dbEntities = statDao.queryByDate(date, eventId);
            // With no stored rows for today, the new rows are inserted without merging, so two
            // equal rows in one batch are not combined here. Otherwise the merged list, including
            // the changed stored rows, goes to insertAll.
            if (dbEntities.isEmpty()) {
                statDao.insertAll(statInfo);
            } else {
                List<StatInfo> infos = mergeEntities(dbEntities, statInfo);
                statDao.insertAll(infos);
            }
            String str2 = "[updateToDatabase] time end=" + System.currentTimeMillis();
        } catch (Exception e) {
            String str = "[updateToDatabase] update database error: " + e.getMessage();
        }
    }

    /**
     * 根据eventId以及statInfo，构造ReportEvent
     *
     * @param eventId 待上报事件
     * @param statInfo 待上报事件内容
     * @return 对应的StatEvent列表
     */
    @NonNull
    public List<StatEvent> buildReportEvents(@NonNull String eventId, @NonNull List<StatInfo> statInfo) {
        List<StatEvent> result = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            // Rows are grouped by date string. For example, at date d, a row with dimension a,
            // object x, COUNT 2 and a row with no dimension, object y, value 5 give
            // {"date":"d","a":[{"statObj":"x","statMethod":"COUNT","statValue":2}],"y":5}.
            for (StatInfo info : statInfo) {
                try {
                    String dateStr = info.getDateStr();
                    JSONObject jsonObject = json.optJSONObject(dateStr);
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                        json.put(dateStr, jsonObject);
                        jsonObject.put("date", dateStr);
                    }
                    String dimension = info.dimension;
                    if (dimension != null) {
                        JSONArray jsonArray = jsonObject.optJSONArray(dimension);
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                            jsonObject.put(dimension, jsonArray);
                        }
                        JSONObject objectInfo = new JSONObject();
                        objectInfo.put("statObj", info.statObj);
                        // A null statMethod throws here, and that row is left out.
                        objectInfo.put("statMethod", info.statMethod.name());
                        objectInfo.put("statValue", info.statValue);
                        jsonArray.put(objectInfo);
                    } else {
                        // Without a dimension, the object name becomes a key of the date object,
                        // so a later row with the same date and object overwrites the earlier
                        // value.
                        jsonObject.put(info.statObj, info.statValue);
                    }
                } catch (Exception e) {
                    // A row that cannot be built is left out, so the other rows are still
                    // reported.
                }
            }

            // One StatEvent is built per distinct date, carrying the whole date object as a JSON
            // string under the key data.
            Iterator<String> itemIterator = json.keys();
            while (itemIterator.hasNext()) {
                String dateString = itemIterator.next();
                JSONObject jsonObject = json.optJSONObject(dateString);
                Map<String, String> customData = new LinkedHashMap<>();
                customData.put("data", jsonObject.toString());
                result.add(new StatEvent(dateString, eventId, customData));
            }
        } catch (Exception e) {
            // A failure outside the row loop returns an empty list.
            return Collections.emptyList();
        }
        return result;
    }

    /**
     * 提供外部构造StatReporter的实例对象
     *
     * @param eventId 待上报事件ID
     * @return EventBuilder实例
     */
    public EventBuilder createEventBuilder(String eventId) {
        // Each call returns a new builder with its own list, so rows from separate builders are
        // not mixed before submit.
        return new EventBuilder(getServiceTag(), eventId);
    }

    /**
     * 更新collectUrl
     *
     * @param newUrl 指定的更新collecturl
     */
    public void updateCollectUrl(String newUrl) {
        // The new URL is applied to the stream type only when an instance exists, and it is not
        // kept for later.
        HiAnalyticsConfig config = new HiAnalyticsConfig.Builder().setCollectURL(newUrl).build();
        if (haInstance != null) {
            String str = "updateCollectUrl: service_tag=" + getServiceTag() + ", newUrl=" + newUrl;
            haInstance.refresh(STREAM_EVENT_TYPE, config);
        }
    }

    /**
     * 埋点对象构造器
     */
    public class EventBuilder {
        /**
         * 构造函数
         */
        private EventBuilder(String serviceTag, String eventId) {
            this.serviceTag = serviceTag;
            this.eventId = eventId;
        }

        private final String serviceTag;
        private final String eventId;
        /**
         * Every add method appends to this list; nothing is merged until submit writes it to the
         * database.
         */
        private final List<StatInfo> statInfos = new ArrayList<>();

        /**
         * 按维度统计并上报
         *
         * @param statObj 待统计的维度
         * @return EventBuilder 实例对象
         */
        public EventBuilder countByDimension(@NonNull String statObj) {
            // Records a COUNT of 1 for statObj with a null dimension, so the row becomes a plain
            // key in the reported JSON.
            return count(null, statObj);
        }

        /**
         * 按维度统计并上报
         *
         * @param dimension 待统计的维度
         * @param statObj 统计对象
         * @return EventBuilder 实例对象
         */
        public EventBuilder count(@Nullable String dimension, @NonNull String statObj) {
            StatInfo info = new StatInfo(serviceTag, eventId);
            info.dimension = dimension;
            info.statObj = statObj;
            info.statMethod = StatInfo.StatMethod.COUNT;
            // The value starts at 1, and a COUNT merge adds 1 to the stored value whatever the new
            // row holds.
            info.statValue = 1L;
            statInfos.add(info);
            return this;
        }

        /**
         * 按维度统计并上报
         *
         * @param statObj 待统计的维度
         * @param method 统计方式，可选StatInfo.StatMethod
         * @param statValue 统计的value
         * @return EventBuilder 实例对象
         */
        public EventBuilder stat(@NonNull String statObj, StatInfo.StatMethod method, long statValue) {
            StatInfo statInfo = new StatInfo(serviceTag, eventId);
            statInfo.statObj = statObj;
            statInfo.statMethod = method;
            statInfo.statValue = statValue;
            statInfos.add(statInfo);
            return this;
        }

        /**
         * 按维度统计并上报
         *
         * @param dimension 待统计的维度
         * @param statObj 统计对象
         * @param method 统计方式，可选StatInfo.StatMethod
         * @param statValue 统计的value
         * @return EventBuilder 实例对象
         */
        public EventBuilder statWithDimension(@Nullable String dimension, @NonNull String statObj,
                                              StatInfo.StatMethod method, long statValue) {
            // Like count but with any method and value; e.g. MAX 7 against a stored 4 keeps 7.
            StatInfo info = new StatInfo(serviceTag, eventId);
            info.dimension = dimension;
            info.statObj = statObj;
            info.statMethod = method;
            info.statValue = statValue;
            statInfos.add(info);

            return this;
        }

        /**
         * 逐个添加statInfos
         *
         * @param newStatInfos 待添加的状态信息
         * @return EventBuilder 实例对象
         */
        public EventBuilder addStatInfos(@NonNull StatInfo... newStatInfos) {
            return addAllStatInfos(Arrays.asList(newStatInfos));
        }

        /**
         * 按列表添加statInfos
         *
         * @param newStatInfos 待添加的状态列表信息
         * @return EventBuilder 实例对象
         */
        public EventBuilder addAllStatInfos(@NonNull List<StatInfo> newStatInfos) {
            // Rows are added as given and are not rebuilt with this builder's service tag and
            // event id.
            statInfos.addAll(newStatInfos);
            return this;
        }

        /**
         * 统计某一参数的和
         *
         * @param statObj 统计该字段总和
         * @param statValue 统计该字段总和
         * @return EventBuilder 实例对象
         */
        public EventBuilder sum(@NonNull String statObj, long statValue) {
            return sumWithDimension(null, statObj, statValue);
        }

        /**
         * 统计某维度下某一参数的和
         *
         * @param dimension 统计维度
         * @param statObj 统计该字段总和
         * @param statValue 统计该字段总和
         * @return EventBuilder 实例对象
         */
        public EventBuilder sumWithDimension(@Nullable String dimension, @NonNull String statObj, long statValue) {
            StatInfo info = new StatInfo(serviceTag, eventId);
            info.dimension = dimension;
            info.statObj = statObj;
            info.statMethod = StatInfo.StatMethod.SUM;
            // A SUM row adds its value to a matching stored row, e.g. a stored 10 plus 5 gives 15.
            info.statValue = statValue;
            statInfos.add(info);
            return this;
        }

        /**
         * 埋点统计设置对应的值
         */
        public void submit() {
            // The database update is queued first and the query-and-report task second, both on
            // the shared TaskExecutor.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    updateToDatabase(eventId, statInfos);
                }
            });

            // 从数据库查询该事件，并上报
            submitInBackground(eventId);
        }
    }
}
