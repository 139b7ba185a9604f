package com.solnodor.sellersbussiness.platform.util.commons;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers.
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";

    public static void showShortToast(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows msg as a short toast and logs it at level "e", "w" or otherwise "i".
     */
    public static void toastMessage(Context context, String msg, String level) {
        // Any other level, null included, logs at info. The message is logged before the toast is
        // shown.
        if ("e".equals(level)) {
            LOGGER.e(TAG, msg);
        } else if ("w".equals(level)) {
            LOGGER.w(TAG, msg);
        } else {
            LOGGER.i(TAG, msg);
        }
        showShortToast(context, msg);
    }
}
