/*
 * Maps entity objects to SQLite rows and back by reflection, using each declared field name as the
 * column name. A field's type string decides how it is handled: int, boolean, String and double
 * are matched by name, and buildValues reads any other type as a double. buildValues turns an
 * object into ContentValues for insert, update or key-only delete, and fillFromCursor copies a row
 * back into fields. buildCreateTable and buildIndexStatements produce the schema SQL that DbHelper
 * runs in onCreate and onUpgrade. Synthetic fields and serialVersionUID are skipped everywhere
 * except fillFromCursor, which skips any field without a matching column instead.
 */
package com.evveza.adreader.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.evveza.adreader.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EntityMapper {

    /**
     * Insert form: a field named Id that carries PrimaryKey is left out so the database assigns
     * it.
     */
    public static ContentValues toContentValues(Object obj) {
        return buildValues(obj, false, false);
    }

    /**
     * With updatePrimaryKey true, every field is written, key included. The key field's name is
     * also added under primaryKeyStr so the caller can build its where clause.
     */
    public static ContentValues toUpdateValues(Object obj, boolean updatePrimaryKey) {
        return buildValues(obj, updatePrimaryKey, false);
    }

    /**
     * Walks the declared fields once. When updatePrimaryKey and keyOnly are both set, the result
     * holds just primaryKeyStr and the first key field's int value, and the loop stops there. Any
     * reflection failure, such as a field type that getDouble cannot read, returns null instead of
     * partial values.
     */
    public static ContentValues buildValues(Object obj, boolean updatePrimaryKey, boolean keyOnly) {
        ContentValues values = new ContentValues();
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isSynthetic()) {
                    continue;
                }

                String paramName = field.getName();
                // The generic type string is int or boolean for those primitives and class
                // java.lang.String for strings, which is what the comparisons below test.
                String fieldType = field.getGenericType().toString();
                if (paramName.equals("serialVersionUID")) {
                    continue;
                }

                field.setAccessible(true);
                if (updatePrimaryKey) {
                    if (field.isAnnotationPresent(DbHelper.PrimaryKey.class)) {
                        // the name of the key column is passed on under "primaryKeyStr"
                        values.put("primaryKeyStr", paramName);
                        if (keyOnly) {
                            values.put(paramName, field.getInt(obj));
                            break;
                        }
                    }
                }
                else if (paramName.equals("Id")) {
                    // Without updatePrimaryKey, only a key field named exactly Id is dropped; a
                    // key field with any other name is still written.
                    if (field.isAnnotationPresent(DbHelper.PrimaryKey.class)) {
                        continue;
                    }
                }

                // In keyOnly mode non-key fields add nothing, so the values end up holding only
                // the key.
                if (keyOnly) {
                    continue;
                }

                if (fieldType.equalsIgnoreCase("int")) {
                    values.put(paramName, field.getInt(obj));
                }
                else if (fieldType.equalsIgnoreCase("boolean")) {
                    // Booleans are stored in SQLite as the integers 1 or 0, which fillFromCursor
                    // turns back into a boolean by comparing with 1.
                    values.put(paramName, field.getBoolean(obj));
                }
                else if (fieldType.equalsIgnoreCase("class java.lang.String")) {
                    if (field.get(obj) != null) {
                        values.put(paramName, field.get(obj)
                                                  .toString());
                    }
                    else {
                        values.putNull(paramName);
                    }
                }
                else {
                    // Every remaining type, for example long, float or double, is widened and
                    // written as a double.
                    values.put(paramName, field.getDouble(obj));
                }
            }
        }
        catch (Exception ex) {
            return null;
        }
        return values;
    }

    /**
     * Copies the cursor's current row into obj, matching columns by field name. A field with no
     * column keeps its value, and only int, String, boolean and double fields are set; fields of
     * other types are left as they are. An exception stops the copy part way and is only printed.
     */
    public static void fillFromCursor(Cursor cursor, Object obj) {
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                String paramName = field.getName();
                String fieldType = field.getGenericType().toString();

                if (cursor.getColumnIndex(paramName) < 0) {
                    continue;
                }

                field.setAccessible(true);
                if (fieldType.equalsIgnoreCase("int")) {
                    field.setInt(obj, cursor.getInt(cursor.getColumnIndex(paramName)));
                }
                else if (fieldType.equalsIgnoreCase("class java.lang.String")) {
                    field.set(obj, cursor.getString(cursor.getColumnIndex(paramName)));
                }
                else if (fieldType.equalsIgnoreCase("boolean")) {
                    field.setBoolean(obj, (cursor.getInt(cursor.getColumnIndex(paramName)) == 1));
                }
                else if (fieldType.equalsIgnoreCase("double")) {
                    field.setDouble(obj, cursor.getDouble(cursor.getColumnIndex(paramName)));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one CREATE INDEX statement per field marked Indexed, with the index named after the
     * field alone. A class with no marked fields yields an empty list.
     */
    public static List<String> buildIndexStatements(Class cls) {
        Field[] fields = cls.getDeclaredFields();
        List<String> statements = new ArrayList<>();
        for (Field field : fields) {
            if (field.isSynthetic()) {
                continue;
            }

            String paramName = field.getName();
            if (paramName.equals("serialVersionUID")) {
                continue;
            }

            if (field.isAnnotationPresent(DbHelper.Indexed.class)) {
                String statement =
                    AppUtils.format("CREATE INDEX idx_%s ON %s (%s)", paramName, cls.getSimpleName(), paramName);
                statements.add(statement);
            }

        }
        return statements;
    }

    /**
     * Builds a create-if-not-exists statement with one column per field, in getDeclaredFields
     * order. A class X with int Id marked PrimaryKey, String name and boolean read gives: create
     * table if not exists X(Id integer PRIMARY KEY AUTOINCREMENT,name text,read integer).
     */
    public static String buildCreateTable(Class cls) {
        Field[] fields = cls.getDeclaredFields();
        StringBuilder strBuilder = new StringBuilder("create table if not exists " + cls.getSimpleName() + "(");
        for (Field field : fields) {
            if (field.isSynthetic()) {
                continue;
            }

            String fieldType = field.getGenericType().toString();
            String paramName = field.getName();

            if (paramName.equals("serialVersionUID")) {
                continue;
            }

            // This uses equals, unlike the case-insensitive checks in buildValues, so only the
            // primitive int matches. An Integer field's type string is class java.lang.Integer, so
            // it falls to the last branch.
            if (fieldType.equals("int")) {
                if (paramName.equals("Id")) {
                    if (field.isAnnotationPresent(DbHelper.PrimaryKey.class)) {
                        strBuilder.append(paramName)
                                  .append(" integer PRIMARY KEY AUTOINCREMENT,");
                        continue;
                    }
                }
                strBuilder.append(paramName)
                          .append(" integer,");
            }
            else if (fieldType.equals("class java.lang.String")) {
                strBuilder.append(paramName)
                          .append(" text,");
            }
            else {
                // Booleans, doubles and any other non-String type also become integer columns,
                // except a field named Id marked PrimaryKey, which becomes the autoincrement key.
                if (paramName.equals("Id") && field.isAnnotationPresent(DbHelper.PrimaryKey.class)) {
                    strBuilder.append(paramName)
                              .append(" integer PRIMARY KEY AUTOINCREMENT,");
                }
                else {
                    strBuilder.append(paramName)
                              .append(" integer,");
                }
            }

        }
        // drop the trailing comma before closing the column list
        return strBuilder.substring(0, strBuilder.length() - 1) + ")";
    }
}
