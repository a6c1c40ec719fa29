/*
 * Keeps one process-wide Room database for statistic rows, built on first use by getInstance with
 * double-checked locking on the class monitor, and exposes the DAO that reads and writes those
 * rows. Multi-instance invalidation is enabled, so changes made through another instance of the
 * same database file notify observers here.
 */
package com.hihonor.hm.common.report.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import core.kit.data.app.event.store.converter.NetworkMetrics;
import core.kit.data.app.event.store.dao.StatDao;

import com.hihonor.hm.common.report.db.entity.StatInfo;

/**
 * 数据库
 */
@Database(entities = StatInfo.class, version = 1, exportSchema = false)
@TypeConverters(NetworkMetrics.class)
public abstract class StatDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "hm_report_stat.db";

    /**
     * Volatile so a thread that sees a non-null value without taking the lock also sees a fully
     * built database.
     */
    private static volatile StatDatabase instance;

    /**
     * Prefers the application context so the singleton never holds a shorter-lived context, and
     * falls back to the given one when getApplicationContext returns null.
     */
    private static Context getAppContext(@NonNull Context context) {
        return context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * 获取数据库
     *
     * @param context 上下文
     * @return 数据库
     */
    public static StatDatabase getInstance(@NonNull final Context context) {
        if (instance == null) {
            synchronized (StatDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(getAppContext(context), StatDatabase.class, DATABASE_NAME)
                            .enableMultiInstanceInvalidation()
                            .build();
                }
            }
        }

        return instance;
    }

    /**
     * 数据库操作
     *
     * @return {@link StatDao}
     */
    public abstract StatDao getStatInfoDao();
}
