/*
 * Concrete Room database for the stat_info table. createOpenHelper builds the open callback that
 * creates, drops, validates and opens the schema, and createInvalidationTracker registers
 * stat_info for change tracking. getStatInfoDao lazily builds one DAO bound to this database. On
 * open, the callback stores the database and starts the invalidation tracker before forwarding
 * create, open and destructive-migration events to any registered callbacks in list order.
 * clearAllTables deletes every row inside a transaction and then compacts the file.
 */
package com.hihonor.hm.common.report.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import core.kit.data.app.event.store.dao.ReportCallback;
import core.kit.data.app.event.store.dao.StatDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class StatDatabase_Impl extends StatDatabase {
    private volatile StatDao _statDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 matches the @Database version. The two hash strings passed below are
        // the identity and legacy hashes that RoomOpenHelper checks against the row stored in
        // room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and nullability here must agree with onValidateSchema, or
                // later opens fail validation. dimension is the only nullable column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stat_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + " `date` TEXT NOT NULL, `serviceTag` TEXT NOT NULL, `eventId` TEXT NOT NULL,"
                        + " `dimension` TEXT, `statObj` TEXT NOT NULL, `statMethod` TEXT NOT NULL,"
                        + " `statValue` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // Records the identity hash at row 42. It must equal the hash given to
                // RoomOpenHelper, or a later open rejects the file as having a changed schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42,"
                        + " '36001b917cfe3de04b3cb0581ecdb941')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only stat_info is dropped. Callbacks are told afterwards so they see the
                // already-emptied schema.
                _db.execSQL("DROP TABLE IF EXISTS `stat_info`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and before callbacks run, so
                // both work against the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before migration statements run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema. The 1 on id is its position in the primary key, and 0 marks the
                // other seven columns as not part of the key.
                final HashMap<String, TableInfo.Column> _columnsStatInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsStatInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("serviceTag", new TableInfo.Column("serviceTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("dimension", new TableInfo.Column("dimension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("statObj", new TableInfo.Column("statObj", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("statMethod", new TableInfo.Column("statMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStatInfo.put("statValue", new TableInfo.Column("statValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStatInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStatInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStatInfo = new TableInfo("stat_info", _columnsStatInfo, _foreignKeysStatInfo, _indicesStatInfo);
                final TableInfo _existingStatInfo = TableInfo.read(_db, "stat_info");
                // Compares the expected table with the one read from disk. On a mismatch, both
                // descriptions go into the failure message so the differing column can be seen.
                if (!_infoStatInfo.equals(_existingStatInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "stat_info(com.hihonor.hm.common.report.db.entity.StatInfo).\n"
                            + " Expected:\n" + _infoStatInfo + "\n"
                            + " Found:\n" + _existingStatInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "36001b917cfe3de04b3cb0581ecdb941", "17b6fe205748f4c5c0e71b894dc230d6");
        // The file name comes from the configuration, which is DATABASE_NAME when built through
        // StatDatabase.getInstance.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views exist, so only stat_info changes are tracked.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "stat_info");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the builder in StatDatabase does not enable
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `stat_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after endTransaction because VACUUM cannot run inside
            // a transaction. The inTransaction check skips it when a caller still holds an outer
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public StatDao getStatInfoDao() {
        // Same double-checked pattern as getInstance, locking on this database. The volatile field
        // lets the fast path skip the lock once the DAO exists.
        if (_statDao != null) {
            return _statDao;
        } else {
            synchronized(this) {
                if(_statDao == null) {
                    _statDao = new ReportCallback(this);
                }
                return _statDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Tells Room which type converters the DAO implementation requires, so it can check they
        // are supplied.
        _typeConvertersMap.put(StatDao.class, ReportCallback.getRequiredConverters());
        return _typeConvertersMap;
    }
}
