// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A small ORM on android.database.sqlite: one table per entity class (see TableUtils), created on
 * first save or by createTableIfNotExist; rows keyed by the entity's "id". Queries on a table that
 * does not exist yet give null (findFirst, findAll, findDbModelFirst) or 0 (count). All values go
 * to SQLite as parameters.
 */
public class DbUtils {

    /** Called by create when the stored version differs from the requested one (not for a new file). */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db", 1, null);
    }

    /** One instance per database file; a stored version other than 0 and dbVersion calls the listener (no listener: drop all tables). */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dao = INSTANCES.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, 0, null));
            INSTANCES.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(dao, oldVersion, dbVersion);
                } else {
                    try {
                        dao.dropDb();
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    /** Lets the *All methods run in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs the SQL this class builds. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execNonQuery(String sql) throws DbException {
        if (debug) LogUtils.d(sql);
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private Cursor rawQuery(String sql, String... args) throws DbException {
        if (debug) LogUtils.d(sql + " " + Arrays.toString(args));
        try {
            return database.rawQuery(sql, args);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- tables

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                TableUtils.getTableName(entityType));
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Creates the table (id key plus one column per stored field), then runs @Table.execAfterTableCreated. */
    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) return;
        Field id = idField(entityType);
        // The key is always INTEGER PRIMARY KEY, so SQLite accepts only integer ids here; xUtils
        // gives an id that is not auto-increment its own column type, so a String id works there.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(TableUtils.getTableName(entityType))
                .append("\" (\"").append(TableUtils.getColumnName(id)).append("\" INTEGER PRIMARY KEY");
        if (TableUtils.isAutoIncrement(id)) sql.append(" AUTOINCREMENT");
        // Only each column's name and SQL type are written; xUtils also adds the constraints of
        // @Unique, @NotNull and @Check fields, so those are not enforced here.
        for (Field field : TableUtils.getColumnFields(entityType)) {
            sql.append(", \"").append(TableUtils.getColumnName(field)).append("\" ").append(TableUtils.getSqlType(field.getType()));
        }
        execNonQuery(sql.append(')').toString());
        String execAfterTableCreated = TableUtils.getExecAfterTableCreated(entityType);
        if (execAfterTableCreated.length() > 0) execNonQuery(execAfterTableCreated);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) execNonQuery("DROP TABLE \"" + TableUtils.getTableName(entityType) + "\"");
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        Cursor cursor = rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'");
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        for (String name : names) execNonQuery("DROP TABLE \"" + name + "\"");
    }

    // ---------------------------------------------------------------- writes

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        createTableIfNotExist(entities.get(0).getClass());
        beginTransaction();
        try {
            for (Object entity : entities) insert(entity, false, false);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Inserts the entity and writes the generated id back into it. */
    public boolean saveBindingId(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false, true);
        return true;
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        createTableIfNotExist(entities.get(0).getClass());
        beginTransaction();
        try {
            for (Object entity : entities) insert(entity, false, true);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Inserts (binding the new id) when the auto-increment id is 0 or null, else writes the row with
     * that id (insert or replace).
     */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        saveOrUpdateRow(entity);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        createTableIfNotExist(entities.get(0).getClass());
        beginTransaction();
        try {
            for (Object entity : entities) saveOrUpdateRow(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Updates the listed columns (all when none or null is given) of the row with the entity's id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) return;
        Field id = idField(entity.getClass());
        Object idValue = get(id, entity);
        if (idValue == null) throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        update(entity, TableUtils.getColumnName(id) + " = ?", new String[]{String.valueOf(idValue)}, updateColumnNames);
    }

    /** Updates the listed columns (all when none is given) of the rows matching the builder. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) return;
        update(entity, whereBuilder.getSql(), whereBuilder.getArgs(), updateColumnNames);
    }

    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) return;
        Field id = idField(entity.getClass());
        // A null id becomes the text "null" here and matches no row, so nothing is deleted; xUtils
        // throws DbException for an entity without an id value.
        delete(entity.getClass(), TableUtils.getColumnName(id) + " = ?", new String[]{String.valueOf(get(id, entity))});
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        beginTransaction();
        try {
            for (Object entity : entities) delete(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) return;
        delete(entityType, whereBuilder.getSql(), whereBuilder.getArgs());
    }

    private void saveOrUpdateRow(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        Object idValue = get(id, entity);
        // An auto-increment entity whose id is not 0 or null is written with insert or replace, so
        // a missing row with that id is created. For example, id 7 with no row 7 inserts row 7,
        // while xUtils runs an UPDATE, which changes no row.
        boolean replace = !TableUtils.isAutoIncrement(id) || idValue != null && ((Number) idValue).longValue() != 0;
        insert(entity, replace, true);
    }

    /**
     * Inserts the row; replace: with its id, overwriting a row with the same id. The id is given
     * by the entity unless it is auto-increment and not replaced; then bindId writes the new one back.
     */
    private void insert(Object entity, boolean replace, boolean bindId) throws DbException {
        Class<?> entityType = entity.getClass();
        Field id = idField(entityType);
        boolean generated = !replace && TableUtils.isAutoIncrement(id);
        ContentValues values = contentValues(entity, null);
        if (!generated) values.putObject(TableUtils.getColumnName(id), TableUtils.toDbValue(get(id, entity)));
        try {
            long rowId = replace ? database.replaceOrThrow(TableUtils.getTableName(entityType), null, values)
                    : database.insertOrThrow(TableUtils.getTableName(entityType), null, values);
            if (generated && bindId) {
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private void update(Object entity, String whereClause, String[] whereArgs, String[] updateColumnNames) throws DbException {
        ContentValues values = contentValues(entity, updateColumnNames == null || updateColumnNames.length == 0
                ? null : Arrays.asList(updateColumnNames));
        try {
            database.update(TableUtils.getTableName(entity.getClass()), values, whereClause, whereArgs);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private void delete(Class<?> entityType, String whereClause, String[] whereArgs) throws DbException {
        try {
            database.delete(TableUtils.getTableName(entityType), whereClause, whereArgs);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** The stored fields of the entity (only the named columns when columnNames is not null), id excluded. */
    private static ContentValues contentValues(Object entity, List<String> columnNames) throws DbException {
        ContentValues values = new ContentValues();
        for (Field field : TableUtils.getColumnFields(entity.getClass())) {
            String column = TableUtils.getColumnName(field);
            if (columnNames == null || columnNames.contains(column)) {
                values.putObject(column, TableUtils.toDbValue(get(field, entity)));
            }
        }
        return values;
    }

    // ---------------------------------------------------------------- queries

    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        List<T> list = query(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        return query(selector);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return 0;
        Cursor cursor = rawQuery(selector.toSql("COUNT(*)"), selector.getArgs());
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The first row of the query as a DbModel keyed by the select expressions, or null. */
    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        Cursor cursor = rawQuery(selector.toSql(), selector.getArgs());
        try {
            if (!cursor.moveToNext()) return null;
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                model.add(cursor.getColumnName(i), cursor.getString(i));
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        List<Field> fields = new ArrayList<Field>(TableUtils.getColumnFields(entityType));
        fields.add(idField(entityType));
        List<T> result = new ArrayList<T>();
        Cursor cursor = rawQuery(selector.toSql("*"), selector.getArgs());
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(TableUtils.getColumnName(field));
                    if (index < 0) continue;
                    Object value = TableUtils.fromCursor(cursor, index, field.getType());
                    if (value != null || !field.getType().isPrimitive()) field.set(entity, value);
                }
                result.add((T) entity);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static Field idField(Class<?> entityType) throws DbException {
        Field id = TableUtils.getIdField(entityType);
        if (id == null) throw new DbException(entityType + " has no id field");
        return id;
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) database.beginTransaction();
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void endTransaction() {
        if (allowTransaction) database.endTransaction();
    }
}
