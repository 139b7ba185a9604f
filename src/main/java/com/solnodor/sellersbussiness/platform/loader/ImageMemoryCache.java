package com.solnodor.sellersbussiness.platform.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-level bitmap memory cache keyed by URL: a strong LRU cache sized to a quarter of the app's
 * memory class, and a small soft-reference cache that takes what the LRU evicts. A hit in the soft
 * cache moves the bitmap back into the LRU cache.
 */
public class ImageMemoryCache {

    private static final int SOFT_CACHE_SIZE = 15;

    private final LruCache<String, Bitmap> lruCache;
    private final LinkedHashMap<String, SoftReference<Bitmap>> softCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                    return size() > SOFT_CACHE_SIZE;
                }
            };

    public ImageMemoryCache(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget is in bytes; a memory class of 64 MB gives 16 MB.
        lruCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 4) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts in bytes to match the byte budget.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only evictions go to the soft cache. Entries that are replaced or removed do
                // not.
                if (evicted) {
                    // The soft map is not synchronized itself, so every use of it holds this lock.
                    synchronized (softCache) {
                        softCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            }
        };
    }

    /** Returns the cached bitmap for url, or null when it is in neither cache. */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = lruCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        synchronized (softCache) {
            // Removed because a hit moves the bitmap back into the LRU cache.
            SoftReference<Bitmap> ref = softCache.remove(url);
            // The garbage collector may already have cleared the reference.
            bitmap = ref == null ? null : ref.get();
        }
        if (bitmap != null) {
            lruCache.put(url, bitmap);
        }
        return bitmap;
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        lruCache.put(url, bitmap);
    }
}
