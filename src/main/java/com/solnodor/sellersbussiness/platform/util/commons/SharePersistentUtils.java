package com.solnodor.sellersbussiness.platform.util.commons;

import android.content.Context;

/**
 * Static access to one SharedPreferences file. Its name is "share_persistent" until init sets
 * another.
 */
public class SharePersistentUtils {

    /**
     * init must run before the first read or write, or those go to this default file.
     */
    private static String sName = "share_persistent";

    public static void init(String name) {
        sName = name;
    }

    /**
     * The stored value, or null when key is absent.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(sName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes to disk on the calling thread and blocks until the write is done.
        context.getSharedPreferences(sName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
