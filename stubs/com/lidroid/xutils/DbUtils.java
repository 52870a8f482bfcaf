/** Stand-in for the xUtils DbUtils ORM: a small reflection ORM over Android SQLite. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores beans in the app database "xUtils.db". A bean class is a table of the class's simple
 * name; each declared instance field is a column of the field's name. A field named "id" of an
 * integer type is the INTEGER PRIMARY KEY AUTOINCREMENT. Dates are stored as milliseconds,
 * booleans as 1/0. Every value goes in as a bound parameter.
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Open databases by file path, so each is opened once. */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    /** Opens (creating if needed) the app's database. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext();
        String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        return db;
    }

    /** True when the table of the class exists. */
    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            // This stub names a table by the class's simple name. xUtils names it by the full
            // class name with dots turned into underscores, unless a @Table annotation gives a
            // name. Here, two entity classes with the same simple name share one table.
            cursor = database.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { entityType.getSimpleName() });
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The first row the selector finds, or null (also when the table does not exist). */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, 1);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    /** All rows the selector finds; empty when the table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // When the table does not exist, this stub gives an empty list, while xUtils's findAll
        // gives null.
        return (List<T>) query(selector, 0);
    }

    /** Inserts the entity; an unset (0) id is assigned and written back to the entity. */
    public void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(type)) {
                if (isId(field)) {
                    idField = field;
                    Object id = field.get(entity);
                    if (id == null || ((Number) id).longValue() == 0) {
                        continue;
                    }
                }
                put(values, field.getName(), field.get(entity));
            }
            long rowId = database.insertOrThrow(type.getSimpleName(), null, values);
            if (idField != null) {
                // This stub's save writes the new row id back into the entity. xUtils's save does
                // not; its saveBindingId does.
                setNumber(entity, idField, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Updates the row with the entity's id: the given columns, or all columns but the id when
     * none are given.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        try {
            ContentValues values = new ContentValues();
            Object id = null;
            for (Field field : columns(type)) {
                if (isId(field)) {
                    id = field.get(entity);
                } else if (updateColumnNames.length == 0
                        || contains(updateColumnNames, field.getName())) {
                    put(values, field.getName(), field.get(entity));
                }
            }
            if (id == null) {
                throw new DbException("update needs an id: " + type.getName());
            }
            database.update(type.getSimpleName(), values, "\"" + ID + "\" = ?",
                    new String[] { String.valueOf(id) });
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Deletes every row of the class's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        try {
            database.delete(entityType.getSimpleName(), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Object> result = new ArrayList<Object>();
        if (!tableIsExist(type)) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(type.getSimpleName(), limit),
                    selector.getArgs());
            List<Field> fields = columns(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        read(cursor, index, entity, field);
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(type.getSimpleName()).append("\" (");
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(field.getName()).append("\" ");
            sql.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The declared instance fields of the class, made accessible. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Only the class's own declared fields become columns here, and no annotations are read.
        // xUtils also takes inherited fields and honours @Id, @Column and @Transient.
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static boolean isId(Field field) {
        Class<?> t = field.getType();
        return ID.equals(field.getName()) && (t == int.class || t == long.class
                || t == Integer.class || t == Long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class
                || t == Long.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void read(Cursor cursor, int index, Object entity, Field field)
            throws IllegalAccessException {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (t == Date.class) {
            field.set(entity, new Date(cursor.getLong(index)));
        } else if (t == String.class) {
            field.set(entity, cursor.getString(index));
        }
    }

    private static void setNumber(Object entity, Field field, long value)
            throws IllegalAccessException {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(entity, (int) value);
        } else {
            field.set(entity, value);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
