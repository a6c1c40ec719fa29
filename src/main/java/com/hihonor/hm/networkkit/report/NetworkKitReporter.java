/*
 * Builds and tags the "NetworkKit" module's statistics for the shared StatReporter base. The
 * getInstance double-checked lock keeps one lazily created instance in a volatile field.
 * buildVersionStats turns the version map held by ReportCallback into one count statistic per
 * entry, and getServiceTag labels every record this reporter produces.
 */
package com.hihonor.hm.networkkit.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.mobile.kit.network.report.ReportCallback;

import com.hihonor.hm.common.report.StatReporter;
import com.hihonor.hm.common.report.db.entity.StatInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkKitReporter extends StatReporter {
    // 显式定义TAG字段
    private static final String TAG2 = "NetworkKitReporter";
    public static final String NAME = "NetworkKit";
    private static volatile NetworkKitReporter instance;

    public NetworkKitReporter(@NonNull Context context) {
        super(context);
    }

    /**
     * getInstance
     * @param context context
     * @return NetworkKitReporter
     */
    public static NetworkKitReporter getInstance(@NonNull Context context) {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing first callers from each building one. Only the first caller's
        // context is used, and later contexts are ignored.
        if (instance == null) {
            synchronized (NetworkKitReporter.class) {
                if (instance == null) {
                    instance = new NetworkKitReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * buildVersionStats
     * @param vsn version
     * @return List
     */
    public List<StatInfo> buildVersionStats(@NonNull String vsn) {
        // A null map yields an empty list rather than an error.
        Map<String, Object> chainVersion = ReportCallback.getInstance().getVersionMap();
        List<StatInfo> statInfos = new ArrayList<>();
        if (chainVersion != null) {
            for (Map.Entry<String, Object> entry : chainVersion.entrySet()) {
                // Each entry becomes one count record in the "Version" group, with key and value
                // joined by an underscore, for example key "a" with value 2 gives "a_2".
                StatInfo info = StatInfo
                        .newCount(NAME, vsn, "Version", entry.getKey()
                                + "_" + entry.getValue());
                statInfos.add(info);
            }
        }
        return statInfos;
    }

    /**
     * NetworkKitReporter
     * @param context context
     * @param name name
     */
    public NetworkKitReporter(@NonNull Context context, @Nullable String name) {
        super(context, name);
    }

    /**
     * 获取模块的标签
     *
     * @return String
     */
    @Override
    @NonNull
    public String getServiceTag() {
        // Returns the same NAME that buildVersionStats uses as the module of its records.
        return NAME;
    }
}
