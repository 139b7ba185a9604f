// Stand-in for the Baidu statistics SDK's StatService (com.baidu.mobstat), written from the app's
// callers: analytics only, so every call just writes a log line and never throws.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    private StatService() {
    }

    private static void log(String what, Object page, String detail) {
        Log.d(TAG, what + " " + (page == null ? "null" : page.getClass().getSimpleName()) + " " + detail);
    }

    /**
     * Unlike the Baidu SDK, which times a page visit between onResume and onPause, these calls
     * keep no state, so an unmatched or repeated call changes nothing.
     */
    public static void onResume(Context context) {
        log("onResume", context, "");
    }

    public static void onPause(Context context) {
        log("onPause", context, "");
    }

    public static void onResume(Fragment fragment) {
        log("onResume", fragment, "");
    }

    public static void onPause(Fragment fragment) {
        log("onPause", fragment, "");
    }

    public static void onPageStart(Context context, String pageName) {
        log("onPageStart", context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("onPageEnd", context, pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent", context, eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        log("onEvent", context, eventId + " " + label + " " + acc);
    }
}
