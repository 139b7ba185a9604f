/*
 * Caches decoded bitmaps by list position and loads missing ones in the background, reporting each
 * state change through the overridable handleCallback hook. loadBitmap records a request in an
 * access-ordered map capped at mMaxSize; when the map is full, it evicts the position farthest
 * from the tracked min/max range. It then reports the current state and calls continueLoading.
 * continueLoading hands InValidate holders to a fixed pool of BitmapTask slots plus one extra slot
 * for images that need no download. A finished task stores its bitmap only if the holder still
 * waits for the same path, then starts more work; clearCache and destory cancel tasks and recycle
 * every cached bitmap.
 */
package com.solnodor.sellersbussiness.platform.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.solnodor.sellersbussiness.platform.util.asynctask.ConcurrentAsyncTask;
import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheLoader {

    /**
     * Holder lifecycle: InValidate means waiting to be picked up, Loading means a task owns it,
     * Success holds a bitmap, and Error means the last decode returned null, so the next
     * loadBitmap retries it.
     */
    public enum ImageState {
        InValidate, Loading, Success, Error;
    }

    /**
     * Set by destory; afterwards loadBitmap ignores every non-empty path.
     */
    private boolean mHasDestoryed;

    private final int mMaxSize;// 缓存的最大数量
    /**
     * The third constructor argument turns on access order, so iteration runs from the least to
     * the most recently touched entry; scanOne and the in-range eviction both rely on that order.
     */
    private final LinkedHashMap<Integer, BitmapHolder> mMap;

    private final boolean mIsRectangle;
    private final boolean mIsBigImage;
    private final BitmapTask[] mBitmapTaskPool;

    /**
     * Bounds of the cached positions, with -1 meaning no position yet; getEmptyHolder reads them
     * to decide which end to drop.
     */
    private int mMaxPosition = -1;
    private int mMinPosition = -1;

    //当前加载任务类（用于本地，网络主要使用BitmapTaskPool中的task）
    private BitmapTask mLocalTask;

    /**
     * aysnSize fixes the number of concurrent pool slots; the local slot in mLocalTask sits
     * outside this pool.
     */
    public ImageCacheLoader(int maxsize, int aysnSize, boolean isRectangle, boolean isBigImage) {
        mMaxSize = maxsize;
        mMap = new LinkedHashMap<Integer, BitmapHolder>(0, 0.75f, true);

        mIsRectangle = isRectangle;
        mIsBigImage = isBigImage;
        mBitmapTaskPool = new BitmapTask[aysnSize];
    }

    /**
     * Cancels every running task, recycles all cached bitmaps through reset, and empties the map
     * and range; unlike destory, it leaves the loader usable.
     */
    public void clearCache() {
        for (BitmapTask bitmapTask : mBitmapTaskPool) {
            cancelTask(bitmapTask);
        }

        Arrays.fill(mBitmapTaskPool, null);
        cancelTask(mLocalTask);
        mLocalTask = null;

        for (Map.Entry<Integer, BitmapHolder> entry : mMap.entrySet()) {
            BitmapHolder bitmapHolder = entry.getValue();
            bitmapHolder.reset();
        }

        mMap.clear();
        mMaxPosition = -1;
        mMinPosition = -1;
    }

    private void cancelTask(ConcurrentAsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public void destory() {
        mHasDestoryed = true;
        clearCache();
    }

    /**
     * Registers a request for position and immediately reports its current state. A cached Success
     * returns the bitmap, Loading and InValidate report a null bitmap, and Error is invalidated so
     * it is retried and reported as InValidate.
     */
    @SuppressWarnings("rawtypes")
    public void loadBitmap(String path, boolean isNetwork, Object imageView, int position) {
        // A null or empty path is reported at once as Success with a null bitmap, even after
        // destory, and never reaches the cache.
        if (TextUtils.isEmpty(path)) {
            handleCallback(null, path, position, imageView, ImageState.Success);
            return;
        }

        if (mHasDestoryed) {
            return;
        }

        // Removing the entry before the later put moves it to the most recent end of the access
        // order.
        BitmapHolder bitmapHolder = mMap.remove(position);

        // A new position takes a fresh or evicted holder. A known position keeps its bitmap and
        // state only when the path is unchanged; otherwise reset recycles the old bitmap.
        if (bitmapHolder == null) {
            bitmapHolder = getEmptyHolder(position);
            bitmapHolder.reset();
        } else if (!path.equals(bitmapHolder.path)) {
            bitmapHolder.reset();
        }

        bitmapHolder.position = position;
        bitmapHolder.path = path;
        bitmapHolder.isNetwork = isNetwork;
        bitmapHolder.imageViewReference = new WeakReference<Object>(imageView);
        putHolderToCache(position, bitmapHolder);

        switch (bitmapHolder.imageState) {
        // Invalidating drops any bitmap and returns the holder to InValidate, so the
        // continueLoading call below can pick it up again.
        case Error:
            // 刷新，再次加载
            bitmapHolder.invalidate();
            handleCallback(bitmapHolder.bitmap, bitmapHolder.path, bitmapHolder.position,
                    bitmapHolder.imageViewReference.get(), bitmapHolder.imageState);
            break;
        case Loading:
            handleCallback(bitmapHolder.bitmap, bitmapHolder.path, bitmapHolder.position,
                    bitmapHolder.imageViewReference.get(), bitmapHolder.imageState);
            break;
        case Success:
            handleCallback(bitmapHolder.bitmap, bitmapHolder.path, bitmapHolder.position,
                    bitmapHolder.imageViewReference.get(), bitmapHolder.imageState);
            break;
        case InValidate:
            handleCallback(bitmapHolder.bitmap, bitmapHolder.path, bitmapHolder.position,
                    bitmapHolder.imageViewReference.get(), bitmapHolder.imageState);
            break;
        }

        // Runs for every state, so free task slots are refilled even when this request needed no
        // new work.
        continueLoading();
    }
    /**
     * Empty hook, called on each state change; subclasses bind the bitmap to the weakly held view,
     * which may already be null.
     */
    protected void handleCallback(Bitmap bitmap, String path, int position,
            @SuppressWarnings("rawtypes") Object imageView, ImageState imageState) {

    }

    /**
     * Stores the holder and widens the min/max range to include position; a bound of -1 is treated
     * as unset and replaced.
     */
    private void putHolderToCache(int position, BitmapHolder bitmapHolder) {
        mMap.put(position, bitmapHolder);

        if (mMaxPosition == -1) {
            mMaxPosition = position;
        }

        if (mMinPosition == -1) {
            mMinPosition = position;
        }

        if (position < mMinPosition) {
            mMinPosition = position;
        }
        if (position > mMaxPosition) {
            mMaxPosition = position;
        }
    }

    /**
     * Returns a holder for a position not in the map: a new one while the map is below mMaxSize,
     * otherwise one removed from the end of the range farthest from the request. Example with
     * positions 10 to 19 cached and size 10: requesting 5 evicts 19, and requesting 25 evicts 10.
     */
    private BitmapHolder getEmptyHolder(int position) {
        BitmapHolder bitmapHolder = null;
        if (mMap.size() < mMaxSize) {
            bitmapHolder = new BitmapHolder();
        } else {
            if (position < mMinPosition) {
                bitmapHolder = removeMaxPosition();
            } else if (position > mMaxPosition) {
                bitmapHolder = removeMinPosition();
            } else {
                for (Map.Entry<Integer, BitmapHolder> entry : mMap.entrySet()) {
                    if (entry.getKey() == mMaxPosition) {
                        bitmapHolder = removeMaxPosition();
                        break;
                    } else if (entry.getKey() == mMinPosition) {
                        bitmapHolder = removeMinPosition();
                        break;
                    }
                }
            }
        }

        return bitmapHolder;
    }

    /**
     * Removes the holder at the maximum and rescans the remaining keys for the new maximum; if no
     * keys remain, it becomes Integer.MIN_VALUE rather than -1.
     */
    private BitmapHolder removeMaxPosition() {
        if (mMaxPosition == -1) {
            throw new IllegalArgumentException("mMaxPosition = -1");
        }
        BitmapHolder bitmapHolder = mMap.remove(mMaxPosition);

        int maxPosition = Integer.MIN_VALUE;
        for (Map.Entry<Integer, BitmapHolder> entry : mMap.entrySet()) {
            if (entry.getKey() > maxPosition) {
                maxPosition = entry.getKey();
            }
        }

        mMaxPosition = maxPosition;

        return bitmapHolder;
    }

    /**
     * Mirror of removeMaxPosition for the lower bound; an empty map leaves Integer.MAX_VALUE.
     */
    private BitmapHolder removeMinPosition() {
        if (mMinPosition == -1) {
            throw new IllegalArgumentException("mMinPosition = -1");
        }
        BitmapHolder bitmapHolder = mMap.remove(mMinPosition);

        int minPosition = Integer.MAX_VALUE;
        for (Map.Entry<Integer, BitmapHolder> entry : mMap.entrySet()) {
            if (entry.getKey() < minPosition) {
                minPosition = entry.getKey();
            }
        }

        mMinPosition = minPosition;

        return bitmapHolder;
    }

    /**
     * Starts a task in every empty or finished pool slot, each taking the next InValidate holder,
     * and stops at the first slot with nothing left to load; it then fills the local slot. Marking
     * a holder Loading before execute keeps scanOne from handing it to a second task.
     */
    protected void continueLoading() {
        for (int i = 0, len = mBitmapTaskPool.length; i < len; i++) {
            BitmapTask task = mBitmapTaskPool[i];

            if ((task == null || task.isFinished())) {
                BitmapHolder bitmapHolder = scanOne(false);
                if (bitmapHolder != null) {
                    bitmapHolder.imageState = ImageState.Loading;
                    BitmapTask task1 = new BitmapTask(bitmapHolder.path, bitmapHolder.position,
                            bitmapHolder.isNetwork, mIsRectangle, mIsBigImage);
                    mBitmapTaskPool[i] = task1;
                    task1.execute();
                } else {
                    // No pending holder remains, so the later slots need not be checked.
                    break;
                }
            }
        }

        // The extra slot only takes holders that can be decoded without a download, so these can
        // start even while every pool slot is busy.
        if ((mLocalTask == null || mLocalTask.isFinished())) {
            BitmapHolder bitmapHolder = scanOne(true);
            if (bitmapHolder != null) {
                bitmapHolder.imageState = ImageState.Loading;
                mLocalTask = new BitmapTask(bitmapHolder.path, bitmapHolder.position,
                        bitmapHolder.isNetwork, mIsRectangle, mIsBigImage);
                mLocalTask.execute();
            }
        }
    }

    /**
     * Returns the least recently touched holder that has no bitmap and is InValidate, or null if
     * there is none. With onlyLocal, a network holder qualifies only when ImageLoaderUtils already
     * reports its resource as present.
     */
    private BitmapHolder scanOne(boolean onlyLocal) {
        ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
        BitmapHolder bitmapHolder;
        for (Map.Entry<Integer, BitmapHolder> entry : mMap.entrySet()) {
            bitmapHolder = entry.getValue();
            if (bitmapHolder.bitmap == null
                    && bitmapHolder.imageState == ImageState.InValidate) {
                if (onlyLocal) {
                    Uri path = Uri.parse(bitmapHolder.path);
                    if (!bitmapHolder.isNetwork || imageLoaderUtils.exists(path)) {
                        return bitmapHolder;
                    }
                } else {
                    return bitmapHolder;
                }
            }
        }

        return null;
    }

    /**
     * Per-position cache entry that can be reused for another position after eviction; the view is
     * held weakly so the cache does not keep it reachable.
     */
    public static class BitmapHolder {
        public boolean isNetwork;
        public String path;
        public Bitmap bitmap;

        @SuppressWarnings("rawtypes")
        public WeakReference<Object> imageViewReference;
        public ImageState imageState = ImageState.InValidate;

        public int position;

        /**
         * Clears the holder for reuse at another position and recycles its bitmap.
         */
        public void reset() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            path = null;
            position = -1;
            isNetwork = false;
            imageViewReference = null;
            imageState = ImageState.InValidate;
        }

        /**
         * Keeps path, position and view but drops the bitmap, so the same request is loaded again.
         */
        public void invalidate() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            imageState = ImageState.InValidate;
        }
    }

    /**
     * Decodes one path in the background; it copies path and position so onPostExecute can check
     * whether the holder still wants this result.
     */
    private class BitmapTask extends ConcurrentAsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final int position;
        private final boolean isNetwork;
        private final boolean isRectangle;
        private final boolean isBigImage;
        /**
         * Set only in onPostExecute; continueLoading treats the slot as free once it is true.
         */
        private boolean mIsFinished = false;

        public BitmapTask(String path, int position, boolean isNetwork,
                          boolean isRectangle, boolean isBigImage) {
            this.path = path;
            this.position = position;
            this.isNetwork = isNetwork;
            this.isRectangle = isRectangle;
            this.isBigImage = isBigImage;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        /**
         * Local paths are decoded directly. Network paths are requested through ImageLoaderUtils
         * when absent and decoded from the resolved real path if they exist afterwards. Any
         * exception yields null, which onPostExecute turns into Error.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                if (!isNetwork) {
                    bitmap = decodeBitmap(path, isRectangle, isBigImage);
                } else {
                    ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
                    Uri uri = Uri.parse(path);
                    if (!imageLoaderUtils.exists(uri)) {
                        imageLoaderUtils.requestResources(uri);
                    }

                    if (imageLoaderUtils.exists(uri)) {
                        String realPath = imageLoaderUtils.getRealPath(uri);
                        bitmap = decodeBitmap(realPath, isRectangle, isBigImage);
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }

            return bitmap;
        }

        private Bitmap decodeBitmap(String path, boolean isRectangle, boolean isBigImage) {
            Bitmap bitmap = null;

            // Pixel cap handed to PicUtils, larger when the loader was built for big images; -1 is
            // passed as the minimum side length.
            int maxNumOfPixels = isBigImage ? 307200 : 51200;

            if (isRectangle) {
                bitmap = PicUtils.makeRectangleBitmap(path, -1, maxNumOfPixels);
            } else {
                bitmap = PicUtils.makeNormalBitmap(path, -1, maxNumOfPixels);
            }

            return bitmap;
        }

        /**
         * Delivers the result only to a holder that is still Loading the same path; otherwise the
         * bitmap is recycled because nothing will display it.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Marked first so the continueLoading calls below can reuse this task's slot.
            mIsFinished = true;

            BitmapHolder bitmapHolder = mMap.get(position);
            // The position was evicted or the cache was cleared while this task was decoding.
            if (bitmapHolder == null) {
                if (bitmap != null) { // 无人要求
                    bitmap.recycle();
                }
                continueLoading();
            } else {
                switch (bitmapHolder.imageState) {
                case Error:
                case Success:
                // A holder not in Loading was reset or invalidated while this task ran.
                case InValidate:
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    break;
                case Loading:
                    // A different path means the holder was reused for another image after this
                    // task started.
                    if (path.equals(bitmapHolder.path)) {
                        if (bitmap == null) {
                            bitmapHolder.imageState = ImageState.Error;
                            handleCallback(bitmapHolder.bitmap, bitmapHolder.path,
                                    bitmapHolder.position, bitmapHolder.imageViewReference.get(),
                                    bitmapHolder.imageState);
                            continueLoading();
                        } else {
                            bitmapHolder.bitmap = bitmap;
                            bitmapHolder.imageState = ImageState.Success;
                            handleCallback(bitmapHolder.bitmap, bitmapHolder.path,
                                    bitmapHolder.position, bitmapHolder.imageViewReference.get(),
                                    bitmapHolder.imageState);
                            continueLoading();
                        }
                    } else {
                        if (bitmap != null) { // 无人要求
                            bitmap.recycle();
                        }
                    }
                    break;
                }
            }
        }
    }

}
