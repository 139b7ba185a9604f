/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), written from the app's callers: shows the
 * loading image at once, loads an http(s) URL (HttpURLConnection) or a file path off the main
 * thread, decodes it with BitmapFactory and hands it to the callback on the main thread (the failed
 * image on error). The last display() on a view wins; decoded bitmaps stay in a small memory cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final int TIMEOUT_MS = 15 * 1000;

    private final Context context;
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String uri, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /** The uri each view waits for; a result for any other uri is dropped. */
    private final Map<ImageView, String> pendingUris = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Object pauseLock = new Object();
    private boolean paused;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public void display(ImageView container, String uri) {
        display(container, uri, new DefaultBitmapLoadCallBack<ImageView>());
    }

    public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
        // the config is shared and reconfigured by other screens: keep what holds now
        final BitmapDisplayConfig config = defaultDisplayConfig;
        final Drawable failedDrawable = config.getLoadFailedDrawable();
        final Bitmap.Config bitmapConfig = config.getBitmapConfig();
        pendingUris.remove(container);
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, failedDrawable);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        pendingUris.put(container, uri);
        container.setImageDrawable(config.getLoadingDrawable());
        executor.execute(new Runnable() {
            public void run() {
                waitWhilePaused();
                if (!uri.equals(pendingUris.get(container))) return;
                Bitmap bitmap = null;
                long size = 0;
                try {
                    byte[] data = read(uri);
                    size = data.length;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = bitmapConfig;
                    // The image is decoded at full size; xUtils samples it down to the display
                    // config's maximum size first.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (Exception e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                final long total = size;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (!pendingUris.remove(container, uri)) return; // a later display took the view
                        if (result == null) {
                            callBack.onLoadFailed(container, uri, failedDrawable);
                            return;
                        }
                        // Only this memory cache keeps results; xUtils also keeps a disk cache, so
                        // here each new BitmapUtils instance loads every image again.
                        memoryCache.put(uri, result);
                        // Progress is reported once, after the whole load, as total of total;
                        // xUtils reports it while the download runs.
                        callBack.onLoading(container, uri, config, total, total);
                        callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
                    }
                });
            }
        });
    }

    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
