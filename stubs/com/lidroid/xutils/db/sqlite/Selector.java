// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

/** A SELECT on one entity's table: WHERE terms (as parameters), ORDER BY, LIMIT and OFFSET. */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder = whereBuilder == null ? WhereBuilder.b(columnName, op, value) : whereBuilder.and(columnName, op, value);
        return this;
    }

    /** Adds the builder's terms as one parenthesised group. */
    public Selector and(WhereBuilder where) {
        if (whereBuilder == null) whereBuilder = new WhereBuilder();
        whereBuilder.and(where);
        return this;
    }

    /** desc true sorts newest/largest first. */
    public Selector orderBy(String columnName, boolean desc) {
        // Each call replaces the previous ordering here, while xUtils adds every orderBy call as a
        // further sort key.
        orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Selects these expressions (e.g. "count(id)") instead of entities; read back as DbModel. */
    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL selecting columns ("*" for whole rows); its values are in getArgs(). */
    public String toSql(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns)
                .append(" FROM \"").append(TableUtils.getTableName(entityType)).append('"');
        if (whereBuilder != null) sql.append(" WHERE ").append(whereBuilder.getSql());
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit > 0) sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        return sql.toString();
    }

    public String[] getArgs() {
        return whereBuilder == null ? new String[0] : whereBuilder.getArgs();
    }
}
