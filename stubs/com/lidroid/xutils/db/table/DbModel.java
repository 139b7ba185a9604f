// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

/** One result row of a DbModelSelector query, keyed by the select expression (e.g. "count(id)"). */
public class DbModel {

    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public long getLong(String columnName) {
        return Long.valueOf(dataMap.get(columnName));
    }
}
