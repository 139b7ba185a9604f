package com.solnodor.sellersbussiness.platform.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * App-wide helpers: activity transitions, screen size and foreground state.
 */
public class AppUtils {

    /**
     * Sets the enter and exit animations of the activity switch just started or finished.
     */
    public static void acitvityTransition(Activity activity, int enterAnim, int exitAnim) {
        // Call right after startActivity or finish; it affects only that transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap when the screen turns.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when this app's process is running but not in the foreground.
     */
    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matched by process name, so only the process named after the package counts.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also false when this process is not listed.
        return false;
    }
}
