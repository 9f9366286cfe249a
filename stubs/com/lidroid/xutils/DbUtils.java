/*
 * Stand-in for xUtils 2, which can't be had here: a small working replacement with the members this app calls.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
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
 * Stores annotated entities in an SQLiteDatabase. Each entity class is a table (@Table name, else
 * the class name); each non-static, non-transient field of a storable type (String, numbers,
 * boolean as 0/1, char, Date as ms, byte[]) is a column (@Column name, else the field name); fields
 * of other types are not stored. The key is the @Id field, else a field named id or _id; an int or
 * long key with no value (0) is assigned by the database. Tables are made on the first write; reads
 * of a table not made yet give null.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or makes) the database dbName in the app's database folder. When the stored version
     * differs from dbVersion and is not 0 (a new file), the listener runs first; then dbVersion is
     * stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Each call opens and returns a new instance here, whereas xUtils 2 keeps one DbUtils per
        // database name and hands back that same instance on later calls.
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Runs each write of several rows in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs each SQL statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Entity e = entity(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(e.table)).append(" (");
        for (int i = 0; i < e.columns.size(); i++) {
            ColumnInfo c = e.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(Selector.quote(c.name)).append(' ').append(c.sqlType());
            if (c == e.id) {
                sql.append(e.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else {
                sql.append(c.unique ? " UNIQUE" : "").append(c.notNull ? " NOT NULL" : "");
            }
        }
        execNonQuery(sql.append(')').toString());
    }

    /**
     * Writes the entity: a row with the same key is replaced. An auto-increment key of 0 inserts a
     * new row and puts its key into the entity.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        Entity e = entity(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (ColumnInfo c : e.columns) {
                Object v = c.field.get(entity);
                if (c == e.id && e.autoIncrement && (v == null || ((Number) v).longValue() == 0)) {
                    continue;
                }
                c.put(values, v);
            }
            log("REPLACE INTO " + e.table + " " + values);
            // An auto-increment key that is already set is written with REPLACE here, so a key
            // with no row yet inserts a new row; xUtils 2 runs an UPDATE for such an entity, which
            // writes nothing when no row has that key.
            long rowId = database.insertWithOnConflict(Selector.quote(e.table), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("could not write to " + e.table);
            }
            if (e.autoIncrement && !values.containsKey(Selector.quote(e.id.name))) {
                e.id.set(entity, rowId);
            }
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        Entity e = entity(entityType);
        delete(e, idValue);
    }

    /** Deletes each entity's row by its key; null or empty lists do nothing. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        Entity e = entity(entities.get(0).getClass());
        begin();
        try {
            for (Object entity : entities) {
                delete(e, e.id.field.get(entity));
            }
            success();
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        } finally {
            end();
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        List<T> found = findAll(Selector.from(entityType).where(entity(entityType).id.name, "=", idValue).limit(1));
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        Entity e = entity(type);
        Cursor cursor = execQuery("SELECT * FROM " + Selector.quote(e.table) + selector.toClauseSql(), selector.getBindArgs());
        List<T> result = new ArrayList<T>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (ColumnInfo c : e.columns) {
                    int index = cursor.getColumnIndex(c.name);
                    if (index >= 0) {
                        c.read(cursor, index, entity);
                    }
                }
                result.add(entity);
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Runs a query as given; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return execQuery(sql, null);
    }

    private Cursor execQuery(String sql, String[] args) throws DbException {
        log(sql);
        try {
            return database.rawQuery(sql, args);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    /** Runs a statement as given. */
    public void execNonQuery(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{entity(entityType).table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void delete(Entity e, Object idValue) throws DbException {
        String where = Selector.quote(e.id.name) + " = ?";
        log("DELETE FROM " + e.table + " WHERE " + where + " [" + idValue + "]");
        try {
            database.delete(Selector.quote(e.table), where, new String[]{Selector.toArg(idValue)});
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static Entity entity(Class<?> type) throws DbException {
        synchronized (ENTITIES) {
            Entity e = ENTITIES.get(type);
            if (e == null) {
                e = new Entity(type);
                ENTITIES.put(type, e);
            }
            return e;
        }
    }

    private static final class Entity {
        final String table;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo id;
        final boolean autoIncrement;

        Entity(Class<?> type) throws DbException {
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
            ColumnInfo named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || ColumnInfo.sqlType(f.getType()) == null) {
                        continue;
                    }
                    ColumnInfo info = new ColumnInfo(f);
                    columns.add(info);
                    if (f.isAnnotationPresent(Id.class)) {
                        id = info;
                    } else if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        named = info;
                    }
                }
            }
            if (id == null) {
                id = named;
            }
            if (id == null) {
                throw new DbException("no id field in " + type.getName());
            }
            Class<?> k = id.field.getType();
            autoIncrement = k == int.class || k == Integer.class || k == long.class || k == Long.class;
        }
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final boolean unique;
        final boolean notNull;

        ColumnInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            name = column != null && column.column().length() > 0 ? column.column() : field.getName();
            unique = field.isAnnotationPresent(Unique.class);
            notNull = field.isAnnotationPresent(NotNull.class);
        }

        String sqlType() {
            return sqlType(field.getType());
        }

        static String sqlType(Class<?> t) {
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                    || t == Boolean.class || t == Date.class || t == java.sql.Date.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            return t == byte[].class ? "BLOB" : null;
        }

        /** Puts the value under the quoted column name. */
        void put(ContentValues values, Object v) {
            String key = Selector.quote(name);
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, (Boolean) v ? 1 : 0);
            } else if (v instanceof Date) {
                values.put(key, ((Date) v).getTime());
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(key, ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                values.put(key, ((Number) v).doubleValue());
            } else if (v instanceof byte[]) {
                values.put(key, (byte[]) v);
            } else {
                values.put(key, v.toString());
            }
        }

        void read(Cursor cursor, int index, Object entity) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object v;
            if (t == String.class) {
                v = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(index);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getInt(index) == 1;
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(index);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) cursor.getInt(index);
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                v = s.isEmpty() ? null : s.charAt(0);
            } else if (t == Date.class) {
                v = new Date(cursor.getLong(index));
            } else if (t == java.sql.Date.class) {
                v = new java.sql.Date(cursor.getLong(index));
            } else {
                v = cursor.getBlob(index);
            }
            if (v != null || !t.isPrimitive()) {
                field.set(entity, v);
            }
        }

        void set(Object entity, long rowId) throws IllegalAccessException {
            Class<?> t = field.getType();
            field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }
}
