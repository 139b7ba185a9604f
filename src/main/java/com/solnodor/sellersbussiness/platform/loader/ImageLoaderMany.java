/*
 * Decodes each requested image in its own task on a cached thread pool, so requests run in
 * parallel with no queue or per-request cancellation. When the loader was built for native images,
 * a task takes the path as is. Otherwise it asks ImageLoaderUtils to fetch the resource and
 * decodes the resolved real path. The nested LoadedCallback receives both the path and the bitmap
 * on the pool thread, with null when decoding failed. stop interrupts running tasks, which then
 * recycle their bitmap and skip the callback.
 */
package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderMany {

    private static final String TAG = "ImageLoaderMany";

    // 是否为本地图片
    private final boolean IS_NATIVE_IMAGE;
    // 是否为方形图片
    private final boolean SQUARE_IMAGE;
    // 图片最小边长
    private final int MINSIDELENGTH;
    // 图片最大像素
    private final int MAXNUMOFPIXELS;

    private ExecutorService mExecutor;

    /**
     * Recreates the pool if stop cleared it, so requests made after stop still run.
     */
    public void getBitmap(String imagePath,
            LoadedCallback imageLoadedRunnable, int tag) {
        if (mExecutor == null) {
            start();
        }
        WorkItem w = new WorkItem(imagePath, imageLoadedRunnable, tag);
        WorkerFetcher fetcher = new WorkerFetcher(w);
        mExecutor.execute(fetcher);
    }

    /**
     * Defaults to resolving paths through ImageLoaderUtils rather than using them as local files.
     */
    public ImageLoaderMany(boolean squareImage, int minSideLength, int maxNumOfPixels) {
        this(false, squareImage, minSideLength, maxNumOfPixels);
    }

    public ImageLoaderMany(boolean nativeImage, boolean squareImage, int minSideLength,
            int maxNumOfPixels) {
        IS_NATIVE_IMAGE = nativeImage;
        SQUARE_IMAGE = squareImage;
        MINSIDELENGTH = minSideLength;
        MAXNUMOFPIXELS = maxNumOfPixels;
        start();
    }

    private void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
    }

    /**
     * shutdownNow interrupts running fetchers and drops any not yet started; a later getBitmap
     * builds a new pool.
     */
    public void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    private class WorkerFetcher implements Runnable {

        private final WorkItem workItem;

        public WorkerFetcher(WorkItem workItem) {
            this.workItem = workItem;
        }

        @Override
        public void run() {
            final ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils
                    .getInstance();
            if (workItem != null && workItem.mOnLoadedRunnable != null) {
                String realPath;
                if (IS_NATIVE_IMAGE) {
                    realPath = workItem.mImagePath;
                } else {
                    Uri uri = Uri.parse(workItem.mImagePath);
                    if (!imageLoaderUtils.exists(uri)) {
                        imageLoaderUtils.requestResources(uri);
                    }
                    // The path is resolved even when the fetch did not produce the resource; a
                    // decode exception below then leaves b null.
                    realPath = imageLoaderUtils.getRealPath(uri);
                }
                Bitmap b = null;
                try {
                    if (SQUARE_IMAGE) {
                        b = PicUtils.makeRectangleBitmap(realPath,
                                MINSIDELENGTH, MAXNUMOFPIXELS);
                    } else {
                        b = PicUtils.makeNormalBitmap(realPath, MINSIDELENGTH,
                                MAXNUMOFPIXELS);
                    }
                } catch (Exception e) {
                }
                // Interrupted by stop: the bitmap is recycled and the callback is skipped.
                if (Thread.currentThread().isInterrupted()) {
                    if (b != null) {
                        b.recycle();
                        b = null;
                    }
                    return;
                }
                workItem.mOnLoadedRunnable.run(workItem.mImagePath, b);
            }

        }
    }

    /**
     * Passes the path back with the bitmap so one callback can serve many parallel requests, whose
     * results may arrive in any order.
     */
    public interface LoadedCallback {
        void run(String path, Bitmap bitmap);
    }

    private static class WorkItem {
        String mImagePath;
        LoadedCallback mOnLoadedRunnable;
        int mTag;

        WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag) {
            mImagePath = imagePath;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }
    }

}
