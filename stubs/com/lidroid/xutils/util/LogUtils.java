// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: only the members the app uses.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logs through android.util.Log with a tag naming the calling class, method and line, prefixed by
 * customTagPrefix when set. A null message is logged as "null".
 */
public class LogUtils {

    public static String customTagPrefix = "";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowW = true;

    private LogUtils() {
    }

    private static String generateTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
        return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
    }

    public static void d(String content) {
        // Unlike xUtils, which hands a null message straight to Log and so throws, null is logged
        // here as "null".
        if (allowD) Log.d(generateTag(), String.valueOf(content));
    }

    public static void e(String content) {
        if (allowE) Log.e(generateTag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(generateTag(), String.valueOf(content), tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(generateTag(), String.valueOf(content));
    }

    public static void w(String content) {
        if (allowW) Log.w(generateTag(), String.valueOf(content));
    }
}
