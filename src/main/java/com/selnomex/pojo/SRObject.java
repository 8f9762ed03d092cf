/*
 * Reflection-based mapping between subclasses and SQLite rows: an instance's public fields of
 * primitive, Number, String, Boolean or Date type are the columns of the table named by the
 * class's SRTable annotation. Writes go through insertOrUpdate and delete on an instance; reads go
 * through the static helpers, which funnel into query, build objects with the no-argument
 * constructor and fill the matching columns. All calls share one SelnomexDBHelper, made lazily
 * under a class lock. Subclasses may hook beforeInsert and afterQuery around writes and reads.
 */
package com.selnomex.pojo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.db.SelnomexDBHelper;
import com.selnomex.pojo.annotation.SRField;
import com.selnomex.pojo.annotation.SRNotField;
import com.selnomex.pojo.annotation.SRTable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地数据库对象基类：@SRTable 标注的类对应 SelnomexDBHelper 中的一张表，
 * 公有字段对应同名的列（@SRField 指定列名，@SRNotField 不存）。
 */
public class SRObject implements Serializable {

    private static final String TAG = "SRObject";
    private static SelnomexDBHelper sHelper;
    private static Context sHelperContext;

    public SRObject() {
    }

    /**
     * Synchronized so callers on different threads see one helper; the previous helper is closed
     * before a new one replaces it.
     */
    protected static synchronized SQLiteDatabase getDatabase() {
        Context context = SelnomexApplication.getAppContext();
        // A new application context (e.g. a new process) gets its own helper.
        if (sHelper == null || sHelperContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new SelnomexDBHelper(context);
            sHelperContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    protected static String getTableName(Class<?> cls) {
        // Throws NullPointerException for a class without SRTable; the instance methods and query
        // catch it, getCountOf lets it escape.
        return cls.getAnnotation(SRTable.class).name();
    }

    private static String getColumnName(Field field) {
        SRField srField = field.getAnnotation(SRField.class);
        return srField != null ? srField.value() : field.getName();
    }

    private static boolean isColumn(Field field) {
        int modifiers = field.getModifiers();
        Class<?> type = field.getType();
        // A field is a column only if it is an instance field, not transient, not marked
        // SRNotField, and of a type the write and read code convert.
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isAnnotationPresent(SRNotField.class)
                && (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || type == Date.class);
    }

    /**
     * 存库前调用
     */
    protected void beforeInsert() {
    }

    /**
     * 从库中读出后调用
     */
    protected void afterQuery() {
    }

    /**
     * 按主键插入，已存在则整行替换
     */
    public boolean insertOrUpdate() {
        beforeInsert();
        ContentValues values = new ContentValues();
        try {
            // getFields returns public fields only, inherited ones included.
            for (Field field : getClass().getFields()) {
                if (!isColumn(field)) {
                    continue;
                }
                String column = getColumnName(field);
                Object value = field.get(this);
                // A null field is written as SQL NULL so the replaced row clears that column.
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, Dates as epoch milliseconds, Float and Double
                    // as double and other numbers as long; readValue reverses these.
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            // CONFLICT_REPLACE removes any row with a clashing key before inserting, so table
            // columns without a field fall back to their defaults; -1 means the insert failed.
            return getDatabase().insertWithOnConflict(getTableName(getClass()), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insertOrUpdate", e);
            return false;
        }
    }

    /**
     * 按主键删除
     */
    public boolean delete() {
        SRTable table = getClass().getAnnotation(SRTable.class);
        try {
            for (Field field : getClass().getFields()) {
                // The key is matched by column name, so a field renamed with SRField must carry
                // the key's name; its value is bound as text, and false comes back when no field
                // matches or no row was deleted.
                if (isColumn(field) && getColumnName(field).equals(table.primaryKey())) {
                    return getDatabase().delete(table.name(), table.primaryKey() + " = ?",
                            new String[]{String.valueOf(field.get(this))}) > 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "delete", e);
        }
        return false;
    }

    public static <T extends SRObject> List<T> listByCondition(Class<T> cls, String where, String orderBy, String limit) {
        // The limit is a string clause such as "1"; null means no limit.
        return query(cls, null, where, null, null, orderBy, limit);
    }

    public static <T extends SRObject> List<T> listByCondition(Class<T> cls, String where, String[] whereArgs,
                                                             String orderBy, String limit) {
        return query(cls, null, where, whereArgs, null, orderBy, limit);
    }

    public static <T extends SRObject> T loadByCondition(Class<T> cls, String where) {
        // LIMIT 1 fetches at most one row; an empty result, including one caused by a failed
        // query, gives null.
        List<T> list = listByCondition(cls, where, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int getCountOf(Class<?> cls, String where) {
        return getCountOf(cls, where, null);
    }

    public static int getCountOf(Class<?> cls, String where, String[] whereArgs) {
        // Runs a count query on the table; the long result is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), getTableName(cls), where, whereArgs);
    }

    protected static <T extends SRObject> List<T> query(Class<T> cls, String[] columns, String where, String[] whereArgs,
                                                      String groupBy, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Null columns selects every column; having is always null here.
            cursor = getDatabase().query(getTableName(cls), columns, where, whereArgs, groupBy, null, orderBy, limit);
            while (cursor.moveToNext()) {
                // Needs a public no-argument constructor; any exception here ends the loop, and
                // rows built so far are still returned.
                T obj = cls.newInstance();
                for (Field field : cls.getFields()) {
                    // A field with no matching column, or whose value is SQL NULL, keeps what the
                    // constructor gave it.
                    int index = isColumn(field) ? cursor.getColumnIndex(getColumnName(field)) : -1;
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(obj, readValue(cursor, index, field.getType()));
                    }
                }
                // Runs once per row, after all its columns are set.
                obj.afterQuery();
                list.add(obj);
            }
        } catch (Exception e) {
            Log.e(TAG, "query " + cls.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Picks the Cursor getter by the field's declared type; for booleans any non-zero int reads as
     * true.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        return null;
    }
}
