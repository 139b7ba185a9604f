/*
 * Single-method callback that receives a loaded bitmap, which the native loader sets to null when
 * decoding fails.
 */
package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;

public interface LoadedCallback {
    void run(Bitmap loadedImage);
}
