/*
 * Caches bitmaps for list positions in a bounded map of image blocks and drives an image loader so
 * that the visible window loads first, then, if preloading is on, the positions around it. The
 * list reports its visible range through moveDataWindow, which cancels queued loader requests,
 * resets blocks in the window that hold no bitmap and calls continueLoading. That method walks the
 * window and then tries positions alternately after and before it, stopping once the
 * pending-request count reaches the limit. Each loader result is posted through a Handler to the
 * creating thread, kept only if its block still sits at its position, and triggers continueLoading
 * again. When the map is full, a block outside the window is evicted and reused.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solnodor.sellersbussiness.platform.loader.ILoader;
import com.solnodor.sellersbussiness.platform.loader.ImageLoader;
import com.solnodor.sellersbussiness.platform.loader.LoadedCallback;
import com.solnodor.sellersbussiness.platform.loader.NativeImageLoader;

import java.util.Map;

/**
 * CASH： 将已加载的图片保存在内存中，调用recycle或清空缓存时释放
 */
public class CashOneImage {
    /**
     * 将加载结果切回创建此对象的线程处理
     */
    private Handler mHandler = new Handler();
    /**
     * Loader requests issued and not yet finished or canceled; raised through scanOne, lowered in
     * loadImageDone and cancelRequest, and compared with REQUEST_HIGH to decide whether more loads
     * may start.
     */
    private int mPendingRequest;
    /**
     * Upper bound on blocks kept in mBitmapBuffer, and also the penalty getEmptyBlock adds to
     * blocks that hold no bitmap.
     */
    private final int MAX_CASH_COUNT;
    private final int REQUEST_HIGH;
    private final boolean mIsPreloading;

    private final ICasheCallback mCallback;
    /**
     * 保存住主线程加载进内存中的列表显示的图片的bitmap
     */
    private Map<Integer, ImageBlock> mBitmapBuffer = new ArrayMap<Integer, ImageBlock>();
    private ILoader mImageLoader;
    /**
     * 在放入子线程之前，判断当前列表显示的起始位置，和结束位置，因为如果在滑动过程中，用户来回的
     * 滑动，会重复出现放入子线程的爆操作，在改进之后，将不会出现多次获取同一张Bitmap的现象，所以提高滑动效率
     */
    private int mStartPos = -1, mEndPos = -1;
    /**
     * 判断是否加载图片，当activity - a 跳到 activity - b  / 下次进入的时候，这时候要判断
     * 是否继续加载图片的处理，如果重复再次加载的话，会出现图片的重复处理，加载速度变慢
     */
    private boolean mIsloadImage = true;
    private boolean mIsLoadNative = false;


    /**
     * 使用非本地的图片加载器
     */
    public CashOneImage(Context context, int maxCashCacheCount, int requestHighlimit, ICasheCallback callback, boolean isPreloading, boolean isSquare, int minsidelength, int maxnumofpixels) {
        this(context, false, maxCashCacheCount, requestHighlimit, callback, isPreloading, isSquare, minsidelength, maxnumofpixels);
    }

    /**
     * 此类可以加载本地图片或者网络图片,
     *
     * @param context
     * @param maxCashCacheCount 缓存最多有ｍCashCacheCount个bitmap
     * @param requestHighlimit  并发最大的请求个数
     * @param callback          图片加载完毕之后，回调的方法
     * @param isPreloading      是否预加载可见范围之外的图片
     */
    public CashOneImage(Context context, boolean loadNative, int maxCashCacheCount, int requestHighlimit, ICasheCallback callback, boolean isPreloading, boolean isSquare, int minsidelength, int maxnumofpixels) {
        mIsLoadNative = loadNative;
        if (mIsLoadNative) {
            mImageLoader = new NativeImageLoader();
        } else {
            mImageLoader = new ImageLoader(isSquare, minsidelength, maxnumofpixels);
        }
        MAX_CASH_COUNT = maxCashCacheCount;
        REQUEST_HIGH = requestHighlimit;
        mCallback = callback;
        mIsPreloading = isPreloading;
    }

    /**
     * iamgeview加载状态
     */
    public static final int IMAGE_LOADING = 1;
    public static final int IMAGE_ERROR = 2;
    public static final int IMAGE_SUCCESS = 3;

    /**
     * Sets the view only when a bitmap is cached. No block, or a block with a request in flight,
     * reports loading; a block with neither, such as one that finished with a null bitmap or an
     * empty path, reports error.
     */
    public int getBitmapAtPos(int pos, ImageView dv) {
        int loadStatus = IMAGE_LOADING;
        ImageBlock block = mBitmapBuffer.get(pos);
        if (block != null && block.mBitmap != null) {
            dv.setImageBitmap(block.mBitmap);
            loadStatus = IMAGE_SUCCESS;
        } else {
            if (block == null || block.hasPendingRequests()) {
                loadStatus = IMAGE_LOADING;
            } else {
                loadStatus = IMAGE_ERROR;
            }
        }
        return loadStatus;
    }

    /**
     * <b>当表格中一个元素被删除的时候，调用</b>
     */
    public void clearOneAtPos(int pos) {
        // Queued requests are canceled first, then the block is recycled and dropped; resetting
        // the window to -1 makes the next moveDataWindow call rescan even for the same range.
        if (mImageLoader != null) {
            clearLoaderQueue();
        }
        final ImageBlock block = mBitmapBuffer.get(pos);
        if (block != null) {
            block.recycle();
            mBitmapBuffer.remove(pos);
            if (block.hasPendingRequests()) {
                mPendingRequest--;
            }
        }
        mStartPos = -1;
        mEndPos = -1;
    }

    public void reloadingImage() {
        mIsloadImage = true;
    }

    /**
     * <b>当表格使用完毕，需要清空表格显示数据的时候调用</b>
     */
    public void clearCashe(boolean isContinueLoadImage) {
        // Passing false keeps moveDataWindow and continueLoading idle until reloadingImage turns
        // loading back on.
        mIsloadImage = isContinueLoadImage;  //是否当加载完毕，在继续加载图片
        if (mImageLoader != null) {
            clearLoaderQueue();
        }
        for (ImageBlock block : mBitmapBuffer.values()) {
            block.recycle();        //释放bitmap所占的内存
        }
        mBitmapBuffer.clear();
        mPendingRequest = 0;
        mStartPos = -1;
        mEndPos = -1;
    }

    public void clearCashe() {
        clearCashe(true);
    }

    public void recycle() {
        // Afterwards mImageLoader is null, which continueLoading and clearOneAtPos check for;
        // removing Handler messages drops results that were posted but have not run yet.
        mIsloadImage = false;
        mImageLoader.stop();
        mImageLoader = null;
        for (ImageBlock block : mBitmapBuffer.values()) {
            block.recycle();        //释放bitmap所占的内存
        }
        mBitmapBuffer.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 在getView方法中调用，用来确认当前列表显示的数据，用来是否向线程中新增东西
     *
     * @param startPos 当前列表显示数据起始位置
     * @param endPos   当前列表显示数据结束位置
     */
    public void moveDataWindow(final int startPos, final int endPos) {
        // Acts only while loading is on, and only for a non-empty range that differs from the last
        // one. Blocks in the window without a bitmap are invalidated, which clears their completed
        // flag so they are requested again.
        if (mIsloadImage && endPos >= 0 && endPos >= startPos && (startPos != mStartPos || endPos != mEndPos)) {
            mStartPos = startPos;
            mEndPos = endPos;
            clearLoaderQueue();
            for (int i = mStartPos; i <= mEndPos; i++) {
                ImageBlock block = mBitmapBuffer.get(i);
                if (block != null && block.mBitmap == null) {
                    block.invalidate(); // 清理并发请求时候的状态值
                }
            }
            continueLoading();
        }
    }

    public void continueLoading() {
        // Scans the window's positions in order and returns as soon as scanOne reports the limit
        // reached; mEndPos is scanned separately, and its result is ignored.
        if (mIsloadImage && mPendingRequest <= REQUEST_HIGH && mImageLoader != null) {

            //loop through the visible range and see if there's anything left to
            //load that we can show on screen
            for (int i = mStartPos; i < mEndPos; i++) {
                if (scanOne(i)) {
                    return;
                }
            }

            if (mEndPos < mCallback.getListCount()) {
                scanOne(mEndPos);
            }
            if (mIsPreloading) {
                // Spreads the cache room left over on both sides: with 20 slots and window 10..14,
                // (20 - 4) / 2 = 8 positions are tried after and before the window.
                int diffCount = (MAX_CASH_COUNT - (mEndPos - mStartPos)) / 2;
                for (int count = 1; count <= diffCount; count++) {
                    if ((mEndPos + count < mCallback.getListCount() && scanOne(mEndPos + count)) || (mStartPos - count >= 0 && scanOne(mStartPos - count))) {
                        return;
                    }
                    if ((mEndPos + count >= mCallback.getListCount()) && (mStartPos - count < 0)) {
                        return;
                    }
                }
            }
        }

    }

    /**
     * Cancels each position that the loader drops from its queue; every such position must still
     * have a block, or a RuntimeException is thrown.
     */
    private void clearLoaderQueue() {
        //clear pending request
        for (int pos : mImageLoader.clearQueue()) {
            ImageBlock block = mBitmapBuffer.get(pos);
            if (block != null) {
                block.cancelRequest(0);
            } else {
                throw new RuntimeException("imageBlock == null");
            }
        }
    }

    /**
     * For a position without a block, takes one from getEmptyBlock, or gives up when none can be
     * freed, then asks it to load; returns true once pending requests reach REQUEST_HIGH.
     */
    private boolean scanOne(int pos) {
        boolean retVal = false;
        if (pos >= 0 && pos < mCallback.getListCount()) {
            ImageBlock block = mBitmapBuffer.get(pos);
            if (block == null) {
                block = getEmptyBlock();
                if (block == null) {
                    return retVal;
                }
                block.setPos(pos);
                block.invalidate();
                mBitmapBuffer.put(pos, block);
            }
            mPendingRequest += block.loadBigImage();
            if (mPendingRequest >= REQUEST_HIGH) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Evicts the block farthest outside the window, skipping pending blocks and those inside it.
     * With 20 slots and window 30..35, a loaded block at 25 scores 5 and an empty one at 40 scores
     * 40 - 35 + 1 + 20 = 26, so 40 goes. If none qualifies, targetPos stays -1, which scanOne
     * never uses as a key, so null is returned.
     */
    private ImageBlock getEmptyBlock() {
        ImageBlock block = null;
        if (mBitmapBuffer.size() < MAX_CASH_COUNT) {
            block = (new ImageBlock());
        } else { // 确认最远距离的item
            int distance = -1;
            int targetPos = -1;
            for (final int pos : mBitmapBuffer.keySet()) {
                final ImageBlock tmp = mBitmapBuffer.get(pos);
                if (tmp.hasPendingRequests()) { // 如果是pending的就不管
                    continue;
                }
                int tmpDistance;
                if (pos < mStartPos) {
                    tmpDistance = mStartPos - pos;
                    if (mBitmapBuffer.get(pos).mBitmap == null) { // 如果已经没BMP的就优先干掉
                        tmpDistance += MAX_CASH_COUNT;
                    }
                } else if (pos > mEndPos) {
                    tmpDistance = pos - mEndPos + 1;
                    if (mBitmapBuffer.get(pos).mBitmap == null) {
                        tmpDistance += MAX_CASH_COUNT;
                    }
                } else {
                    continue;
                }
                if (tmpDistance > distance) {
                    targetPos = pos;
                    distance = tmpDistance;
                }
            }
            block = mBitmapBuffer.remove(targetPos);
        }
        return block;
    }

    /**
     * Bitmap容器
     */
    private class ImageBlock {
        int mPos;
        Bitmap mBitmap;
        /**
         * Only bit 0 is used: requested means a load is in flight, completed means it has finished
         * or there was no path to load.
         */
        private int mRequestedMask = 0;
        private int mCompletedMask = 0;

        public int loadBigImage() {

            int retVal = 0;
            // Bit 0 is set only when the block is neither requested nor completed, so no second
            // request starts while one is in flight or after one has finished, until cancelRequest
            // or invalidate clears the flag.
            int mask = ~(mCompletedMask | mRequestedMask) & 0x01;
            if (mask == 0)
                return 0;

            if ((mask & 0x01) != 0) {
                final String localPath = mCallback.getPhotoPathAtPos(mPos);
                // An empty path counts as completed without a request, so getBitmapAtPos reports
                // this position as error.
                if (TextUtils.isEmpty(localPath)) {
                    mCompletedMask |= 0x01;
                } else {
                    final LoadedCallback callback = new LoadedCallback() {
                        @Override
                        public void run(final Bitmap result) {
                            // Posting runs loadImageDone on the Handler's thread, the one that
                            // created this object, so the map and counters are changed there.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    loadImageDone(result);
                                }
                            });
                        }
                    };
                    if (mIsLoadNative) {
                        mImageLoader.getBitmap(localPath, callback, mPos);
                    } else {
                        // 将pos作为参数传递了进去
                        mImageLoader.getBitmap(localPath, callback, mPos, true);
                    }

                    mRequestedMask |= 0x01;
                    retVal++;
                }
            }
            return retVal;
        }

        private void loadImageDone(Bitmap bitmap) {
            //if the load succeeded and it's associated ImageBlock has survived
            ImageBlock existblock = mBitmapBuffer.get(mPos);
            // The result is kept only if the map still holds this very block at mPos; if the block
            // was evicted or removed meanwhile, its bitmap is recycled instead. Either way the
            // pending count drops and loading continues.
            if (existblock != null && existblock == ImageBlock.this) { // 还是否有这个pos
                mBitmap = bitmap;
                if (bitmap == null) {
                    // null shall be shown as background
                    mRequestedMask &= ~0x01; // clean the bit flag
                    mCompletedMask |= 0x01; // set finish flag
                } else {
                    mRequestedMask &= ~0x01;
                    mCompletedMask |= 0x01;
                }
                mPendingRequest--;

                if (existblock.mPos >= mStartPos && existblock.mPos <= mEndPos) {
                    mCallback.updateDisplay(mPos, bitmap); // update ui
                }
            } else { //ImageBlock was removed. A use case is this reusable row was quickly scrolled away and back.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                mRequestedMask &= ~0x01; // clean the bit flag
                mPendingRequest--;
            }
            //there may be more room to request new data.
            continueLoading();
        }

        /**
         * Clears the requested bit for column col and lowers the pending count; calling it when
         * that bit is not set raises a RuntimeException.
         */
        public void cancelRequest(int col) {
            if ((mRequestedMask & (1 << col)) == 0) {
                throw new RuntimeException("no request");
            }
            mRequestedMask &= ~(1 << col);
            mPendingRequest--;
        }

        public void recycle() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        /**
         * Clearing completed lets loadBigImage request again; the requested bit is left alone so
         * that a load already in flight is not doubled.
         */
        public void invalidate() {
            mCompletedMask = 0;
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        public void setPos(int pos) {
            mPos = pos;
        }

        public boolean hasPendingRequests() {
            return (mRequestedMask != 0);
        }

    }

    /**
     * Supplied by the list owner: an empty photo path skips loading, getListCount bounds every
     * scan, and updateDisplay runs on the Handler's thread for positions inside the window.
     */
    public static interface ICasheCallback {
        String getPhotoPathAtPos(int pos);

        int getListCount();

        void updateDisplay(int position, Bitmap bitmap);
    }
}
