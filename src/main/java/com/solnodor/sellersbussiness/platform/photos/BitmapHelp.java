package com.solnodor.sellersbussiness.platform.photos;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One xUtils BitmapUtils shared by every screen, so its memory cache and loading threads are
 * shared; callers pass the application context.
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    /**
     * Synchronized so concurrent first calls create only one instance. The context of the first
     * caller is kept.
     */
    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
        }
        return bitmapUtils;
    }
}
