// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from "column op value" terms joined by AND/OR. Values become "?" parameters,
 * encoded as they are stored (boolean as 1/0, dates as milliseconds); a null value with = or !=
 * becomes IS NULL / IS NOT NULL.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Appends the other builder's terms as one parenthesised AND group. */
    WhereBuilder and(WhereBuilder group) {
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('(').append(group.sql).append(')');
        args.addAll(group.args);
        return this;
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0) sql.append(' ').append(conj).append(' ');
        op = op.trim();
        sql.append(columnName);
        if (value == null && "=".equals(op)) {
            sql.append(" IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            sql.append(" IS NOT NULL");
        } else {
            // IN or BETWEEN gets a single ? holding String.valueOf(value) here, while xUtils
            // expands a list or array value into its items.
            sql.append(' ').append(op).append(" ?");
            args.add(String.valueOf(TableUtils.toDbValue(value)));
        }
        return this;
    }

    /** The clause without the WHERE keyword, e.g. "userId = ? AND hasRead = ?". */
    public String getSql() {
        return sql.toString();
    }

    /** The parameter values, in order. */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
