// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils.db.sqlite;

import android.text.TextUtils;

/** What Selector.select(...) returns: a query of expressions whose row is read by DbUtils.findDbModelFirst. */
public class DbModelSelector {

    private final Selector selector;
    private final String columns;

    DbModelSelector(Selector selector, String[] columnExpressions) {
        this.selector = selector;
        this.columns = TextUtils.join(",", columnExpressions);
    }

    public DbModelSelector where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public DbModelSelector and(String columnName, String op, Object value) {
        selector.and(columnName, op, value);
        return this;
    }

    public DbModelSelector and(WhereBuilder where) {
        selector.and(where);
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public String toSql() {
        return selector.toSql(columns);
    }

    public String[] getArgs() {
        return selector.getArgs();
    }
}
