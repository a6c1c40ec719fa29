package com.hihonor.hm.httpdns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evveza.adreader.util.Logger;

/**
 * The class SQLiteHelper.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Raising this version makes onUpgrade drop and recreate dns_data, so every cached row is
     * lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dns_database.db";
    private static final String TAG = "SQLiteHelper";

    /**
     * Initializes a new instance of the SQLiteHelper class.
     * @param context The context.
     */
    public SQLiteHelper(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * called when database is created for the first time.
     * This is where the creation of tables and the initial population of the tables should happen.
     *
     * @param sqLiteDatabase the database.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase sqLiteDatabase) {
        // host is the primary key, so the table holds at most one row per host.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS dns_data(host TEXT PRIMARY KEY, ips TEXT, "
                + "dns_type INTEGER, ttl INTEGER, dns_server_ip TEXT, modify_time INTEGER)";
        sqLiteDatabase.execSQL(createTableQuery);
    }

    /**
     * called when the database needs to be upgraded.
     * The implementation should use this method to drop tables,
     * add tables, or do anything else it needs to upgrade to the new schema version.
     *
     * @param db         the database.
     * @param oldVersion the old database version.
     * @param newVersion the new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is rebuilt only when the version goes up. A call with an equal or lower
        // version leaves the data as it is.
        if (newVersion > oldVersion) {
            Logger.log(TAG, "onUpgrade: The database need update.");
            db.execSQL("DROP TABLE IF EXISTS dns_data");
            // Create tables again
            onCreate(db);
        }
    }
}
