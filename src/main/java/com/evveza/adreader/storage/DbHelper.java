/*
 * Keeps one shared SQLite database for the app's entity classes and offers generic insert, delete,
 * update and query calls on it. Each call takes an entity object or class and uses its simple
 * class name as the table name. EntityMapper handles the field-to-column mapping by reflection.
 * The single instance opens the writable database once in getInstance, and every later call reuses
 * that handle. Schema changes between versions are applied in onUpgrade as numbered steps that add
 * missing columns and tables. Every method except getInstance, insert and onCreate prints and
 * swallows failures instead of throwing.
 */
package com.evveza.adreader.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.model.SuperUnlockRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Created lazily under the class lock in getInstance and never reset, so the process holds one
     * helper for its whole life.
     */
    private static DbHelper instance;
    /**
     * Set right after construction in getInstance. Every data method uses this handle directly
     * rather than reopening the database.
     */
    private SQLiteDatabase db;

    private DbHelper(Context context) {
        // The database file is evveza.db at schema version 11. Raising the number makes the
        // framework call onUpgrade with the stored and new versions, so each bump needs a matching
        // step there.
        super(context, "evveza.db", null, 11);
    }

    /**
     * The context argument is not used. The helper is always built from the application context,
     * so passing an activity does not tie the database to that activity's lifetime.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(EvveZaApplication.getContext());
            // Opening the database here runs onCreate or onUpgrade on first access, so schema work
            // happens during the first getInstance call rather than later inside a data method.
            instance.db = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Writes a new row into the table named after the item's class. A field named Id that carries
     * PrimaryKey is left out of the values, so SQLite assigns that key from its autoincrement
     * counter. The row id returned by insert is discarded.
     */
    public void insert(Object item) {
        ContentValues values = EntityMapper.toContentValues(item);
        db.insert(item.getClass()
                      .getSimpleName(), null, values);
    }

    /**
     * Removes every row but keeps the table and its schema. The name is spliced into the SQL text,
     * so it must be an exact table name such as an entity's simple class name.
     */
    public void clearTable(String tableName) {
        try {
            db.execSQL("delete from " + tableName);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the row whose key column equals the item's key. The keyOnly values hold just the key
     * field's name under primaryKeyStr and its int value under that name. For a key field Id set
     * to 7, this becomes a delete with where clause Id=? and argument 7. The key field must be an
     * int, because it is read with getInt.
     */
    public void deleteByPrimaryKey(Object item) {
        try {
            ContentValues values = EntityMapper.buildValues(item, true, true);
            String primaryKey = "" + values.get("primaryKeyStr");
            String[] args = {"" + values.get(primaryKey)};
            String whereClause = primaryKey + "=?";

            db.delete(item.getClass()
                          .getSimpleName(), whereClause, args);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one object per row of the class's table to collection, in the order the query
     * returns them; the list is not cleared first. Each object is made with the no-argument
     * constructor and filled by column name. An exception ends the loop, leaving the rows added so
     * far in the list.
     */
    public void loadAll(List<?> collection, Class cls) {
        // The try-with-resources closes the cursor even when a row fails to map.
        try (Cursor cursor = db.query(cls.getSimpleName(), null, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Object item = cls.newInstance();
                EntityMapper.fillFromCursor(cursor, item);
                ((List<Object>) collection).add(item);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The key column is rewritten with its own current value. String fields that are null are
     * written as NULL, so a cleared value is cleared in the row too.
     */
    public void updateByPrimaryKey(Object obj) {
        try {
            ContentValues values = EntityMapper.toUpdateValues(obj, true);
            // This is the same key lookup as in deleteByPrimaryKey. For Id set to 7, the where
            // clause is Id=? with argument 7.
            String primaryKey = "" + values.get("primaryKeyStr");
            String[] args = {"" + values.get(primaryKey)};
            String whereClause = primaryKey + "=?";
            // primaryKeyStr is not a column of the table. Leaving it in the values would make the
            // update name a column that does not exist.
            values.remove("primaryKeyStr");
            db.update(obj.getClass()
                         .getSimpleName(), values, whereClause, args);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds all four tables straight from the entity classes' current fields, so a fresh
        // install gets the full schema without running any onUpgrade step.
        db.execSQL(EntityMapper.buildCreateTable(BookShelfItem.class));
        db.execSQL(EntityMapper.buildCreateTable(DLBookTask.class));
        db.execSQL(EntityMapper.buildCreateTable(BookReadHistoryItem.class));
        db.execSQL(EntityMapper.buildCreateTable(SuperUnlockRange.class));
        // Index statements are built only for SuperUnlockRange; the other tables get no indexes
        // here.
        List<String> stats = EntityMapper.buildIndexStatements(SuperUnlockRange.class);
        for (String stat : stats) {
            db.execSQL(stat);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each block below is one schema step guarded by newVersion >= N and oldVersion < N. An
        // upgrade from version 4 to 11 therefore runs the steps for 5 through 11 in ascending
        // order and skips 3 and 4. All steps share this one try, so an exception stops every later
        // step and is only printed.
        try {
            if (newVersion >= 3 && oldVersion < 3) {
                boolean copyrightNameField = false;
                boolean sourceField = false;
                boolean tipsField = false;

                // LIMIT 0 returns no rows but still reports the table's columns, which is enough
                // to test which columns already exist.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (int i = 0; i < columnNames.length; i++) {
                        // Names are compared with equals, so the match is case-sensitive.
                        if (columnNames[i].equals("copyrightName")) {
                            copyrightNameField = true;
                        }
                        else if (columnNames[i].equals("source")) {
                            sourceField = true;
                        }
                        else if (columnNames[i].equals("tips")) {
                            tipsField = true;
                        }
                    }
                }
                String sql;
                // A column is added only when the scan did not find it, so running a step against
                // a table that already has the column adds nothing.
                if (!copyrightNameField) {
                    sql = "alter table BookShelfItem add column copyrightName text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!sourceField) {
                    sql = "alter table BookShelfItem add column source text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!tipsField) {
                    sql = "alter table BookShelfItem add column tips text";
                    sqLiteDatabase.execSQL(sql);
                }

            }

            if (newVersion >= 4 && oldVersion < 4) {
                // The create statement uses if not exists, so a table that is already present is
                // left untouched.
                String sql = EntityMapper.buildCreateTable(DLBookTask.class);
                sqLiteDatabase.execSQL(sql);
            }

            if (newVersion >= 5 && oldVersion < 5) {
                boolean listenChapterIndexField = false;
                boolean listenOffsetField = false;
                boolean offsetTypeField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals("listenChapterIndex")) {
                            listenChapterIndexField = true;
                        }
                        else if (columnNames[i].equals("listenOffset")) {
                            listenOffsetField = true;
                        }
                        else if (columnNames[i].equals("offsetType")) {
                            offsetTypeField = true;
                        }
                    }
                }
                String sql;
                if (!listenChapterIndexField) {
                    sql = "alter table BookShelfItem add column listenChapterIndex int";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!listenOffsetField) {
                    sql = "alter table BookShelfItem add column listenOffset int";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!offsetTypeField) {
                    sql = "alter table BookShelfItem add column offsetType int";
                    sqLiteDatabase.execSQL(sql);
                }

            }

            if (newVersion >= 6 && oldVersion < 6) {
                // Version 6 brings the reading history table, built from BookReadHistoryItem's
                // current fields.
                String sql = EntityMapper.buildCreateTable(BookReadHistoryItem.class);
                sqLiteDatabase.execSQL(sql);
            }

            if (newVersion >= 7 && oldVersion < 7) {
                boolean feeStateField = false;
                boolean readCountField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        if (item.equals("feeState")) {
                            feeStateField = true;
                        }
                        else if (item.equals("readCount")) {
                            readCountField = true;
                        }
                    }
                }
                String sql;
                if (!feeStateField) {
                    sql = "alter table BookShelfItem add column feeState int";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!readCountField) {
                    sql = "alter table BookShelfItem add column readCount int";
                    sqLiteDatabase.execSQL(sql);
                }

            }

            // Version 8 adds two shelf columns and also creates the SuperUnlockRange table with
            // its indexes, matching what onCreate builds for new installs.
            if (newVersion >= 8 && oldVersion < 8) {
                boolean chapterNameField = false;
                boolean fullFlagField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        if (item.equals("chapterName")) {
                            chapterNameField = true;
                        }
                        else if (item.equals("fullFlag")) {
                            fullFlagField = true;
                        }
                    }
                }
                String sql;
                if (!chapterNameField) {
                    sql = "alter table BookShelfItem add column chapterName text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!fullFlagField) {
                    sql = "alter table BookShelfItem add column fullFlag int";
                    sqLiteDatabase.execSQL(sql);
                }

                sql = EntityMapper.buildCreateTable(SuperUnlockRange.class);
                sqLiteDatabase.execSQL(sql);
                List<String> stats = EntityMapper.buildIndexStatements(SuperUnlockRange.class);
                for (String stat : stats) {
                    sqLiteDatabase.execSQL(stat);
                }

            }

            if (newVersion >= 9 && oldVersion < 9) {
                boolean sectionIdField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        // Only one column is looked for, so the scan can stop at the first match.
                        if (item.equals("sectionId")) {
                            sectionIdField = true;
                            break;
                        }
                    }
                }
                String sql;
                if (!sectionIdField) {
                    sql = "alter table BookShelfItem add column sectionId int";
                    sqLiteDatabase.execSQL(sql);
                }

            }

            if (newVersion >= 10 && oldVersion < 10) {
                boolean classifyTagField = false;
                boolean scoreReadersField = false;
                boolean unitField = false;
                boolean bottomColourField = false;
                boolean bottomTextField = false;
                boolean isReadField = false;
                boolean idField = false;
                boolean confIdField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        if (item.equals("classifyTag")) {
                            classifyTagField = true;
                        }
                        else if (item.equals("scoreReaders")) {
                            scoreReadersField = true;
                        }
                        else if (item.equals("unit")) {
                            unitField = true;
                        }
                        else if (item.equals("bottomColour")) {
                            bottomColourField = true;
                        }
                        else if (item.equals("bottomText")) {
                            bottomTextField = true;
                        }
                        else if (item.equals("isRead")) {
                            isReadField = true;
                        }
                        else if (item.equals("id")) {
                            idField = true;
                        }
                        else if (item.equals("confId")) {
                            confIdField = true;
                        }
                    }
                }
                String sql;
                if (!classifyTagField) {
                    sql = "alter table BookShelfItem add column classifyTag text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!scoreReadersField) {
                    sql = "alter table BookShelfItem add column scoreReaders text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!unitField) {
                    sql = "alter table BookShelfItem add column unit text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!bottomColourField) {
                    sql = "alter table BookShelfItem add column bottomColour int";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!bottomTextField) {
                    sql = "alter table BookShelfItem add column bottomText text";
                    sqLiteDatabase.execSQL(sql);
                }
                if (!isReadField) {
                    sql = "alter table BookShelfItem add column isRead int";
                    sqLiteDatabase.execSQL(sql);
                }

                if (!idField) {
                    sql = "alter table BookShelfItem add column id int";
                    sqLiteDatabase.execSQL(sql);
                }

                if (!confIdField) {
                    sql = "alter table BookShelfItem add column confId int";
                    sqLiteDatabase.execSQL(sql);
                }

                // Version 10 also adds readCount to the reading history table, checked the same
                // way as the shelf columns.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookReadHistoryItem LIMIT 0", null);
                columnNames = cursor.getColumnNames();
                cursor.close();
                boolean readCountField = false;
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        if (item.equals("readCount")) {
                            readCountField = true;
                        }
                    }
                }
                if (!readCountField) {
                    sql = "alter table BookReadHistoryItem add column readCount int";
                    sqLiteDatabase.execSQL(sql);
                }

            }

            if (newVersion >= 11 && oldVersion < 11) {
                boolean addTimeField = false;

                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM BookShelfItem LIMIT 0", null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                if (columnNames.length > 0) {
                    for (String item : columnNames) {
                        if (item.equals("addTime")) {
                            addTimeField = true;
                            // Only addTime is looked for, so the scan stops at the first match.
                            break;
                        }
                    }
                }
                String sql;
                if (!addTimeField) {
                    sql = "alter table BookShelfItem add column addTime text";
                    sqLiteDatabase.execSQL(sql);
                }

            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like loadAll but filters and orders the rows. whereClause holds ? placeholders that
     * equalArgs fill in order, and orderByArg is the ORDER BY text without the keywords. A null
     * for either leaves rows unfiltered or in default order. Results are appended to collection.
     */
    public void query(List<?> collection, Class cls, String whereClause, String[] equalArgs, String orderByArg) {
        try (Cursor cursor =
                db.query(cls.getSimpleName(), null, whereClause, equalArgs, null, null, orderByArg, null)) {
            while (cursor.moveToNext()) {
                Object obj = cls.newInstance();
                EntityMapper.fillFromCursor(cursor, obj);
                ((List<Object>) collection).add(obj);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the key field of an entity; runtime retention lets EntityMapper see it through
     * reflection. Only a field named Id with this mark becomes an autoincrement key column.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {
    }

    /**
     * Marks fields that get a CREATE INDEX statement from buildIndexStatements. Runtime retention
     * is needed for the reflection check.
     */
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface Indexed {
    }
}
