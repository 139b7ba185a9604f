/*
 * Thin static wrappers over android.util.Log that pass a tag and the message through unchanged,
 * except for null.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.util.Log;

/**
 * Logging through android.util.Log with a tag.
 */
public class LOGGER {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null msg the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
