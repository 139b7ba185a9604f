/*
 * Holds one static helper that takes a Context and the View to act on.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.content.Context;
import android.view.View;

public class ViewUtils {
    public static void shakeView(final Context context, final View v) {
    }
}
