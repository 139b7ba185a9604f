/*
 * Keeps a bounded cache of one bitmap per list position, loading images for a visible window of
 * positions and optionally preloading around it. A caller reports the visible range through
 * moveDataWindow, and continueLoading then walks that range, the end position, and then
 * alternately further ahead and behind, asking each ImageBlock to start an asynchronous load until
 * the in-flight count reaches REQUEST_HIGH. Load results are posted to the Handler's thread,
 * stored in the block, reported through ICasheCallback.updateDisplay, and trigger another
 * continueLoading pass. When the cache is full, getEmptyBlock reuses the idle block farthest from
 * the window. mPendingRequest is shared by loads, completions and removals.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solnodor.sellersbussiness.platform.loader.ImageLoaderMany;

import java.util.Map;

public class CashOneImageMany {
	public static final int IMAGE_LOADING    = 1;
	public static final int IMAGE_ERROR      = 2;
	public static final int IMAGE_SUCCESS    = 3;
	
	public interface ICasheCallback {
		int getListCount();
		String getPhotoPathAtPos(int pos);
		void updateDisplay(int pos, Bitmap bmp);
	}
	
	/**
	 * Loads sent but not yet finished across all blocks; scanOne adds to it, loadImageDone
	 * subtracts, and continueLoading only starts a scan while it is at most REQUEST_HIGH.
	 */
	private int mPendingRequest;
	/**
	 * Created without a Looper argument, so it posts to the constructing thread, where the buffer
	 * and counters are updated.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Maps a list position to its block; each key must equal that block's mPos, which
	 * deleteOneAtPos and addOneAtPos keep by rewriting both together.
	 */
	private ArrayMap<Integer, ImageBlock> mBitmapBuffer = new ArrayMap<>();
	private int mStartPos = -1;
	private int mEndPos = -1;

	/**
	 * When false, moveDataWindow and continueLoading do nothing; recycle and clearCashe(false) set
	 * it false, and reloadingImage sets it true again.
	 */
	private boolean mIsloadImage = true;
	private final ICasheCallback mCallback;
	private ImageLoaderMany mImageLoaderMany;
	private final boolean mIsPreloading;
	private final int MAX_CASH_COUNT;
	private final int REQUEST_HIGH;
	
	public CashOneImageMany(Context context, int max_cash_count, int high_request_count, ICasheCallback calback, boolean isPreloading, 
			boolean isSquare, int minsidelength, int maxnumofpixels) {
		this(context, max_cash_count, high_request_count, calback, isPreloading, new ImageLoaderMany(isSquare, minsidelength, maxnumofpixels));
	}
	
	public CashOneImageMany(Context context, int max_cash_count, int high_request_count, ICasheCallback calback, boolean isPreloading, 
			ImageLoaderMany imageLoaderMany) { 
		mImageLoaderMany = imageLoaderMany;
		MAX_CASH_COUNT = max_cash_count;
		REQUEST_HIGH = high_request_count;
		mCallback = calback;
		mIsPreloading = isPreloading;
	}

	/**
	 * @return IMAGE_SUCCESS if the bitmap was set on the view,
	 *         IMAGE_ERROR if loading finished without a bitmap,
	 *         IMAGE_LOADING otherwise
	 */
	public int getBitmapAtPos(int pos, ImageView imageview) {
		// The view is only touched on success, so the caller shows its own placeholder otherwise.
		// A missing block, or one with a request in flight, counts as loading; a block with no
		// bitmap and no request in flight counts as error.
		ImageBlock block = mBitmapBuffer.get(pos);
		int imageType = IMAGE_LOADING;
		if (block != null && block.mBitmap != null) {
			imageview.setImageBitmap(block.mBitmap);
			imageType = IMAGE_SUCCESS;
		} else {
			if ( (block == null) || (block != null && block.hasPendingRequests()) ) {
				imageType = IMAGE_LOADING;
			} else if (block != null && !block.hasPendingRequests()) {
				imageType = IMAGE_ERROR;
			}
		}
		
		return imageType;
	}
	
	// 修改单个图片，但是不清除其他图片缓存。
	public void updateOneAtPos(int pos) {
		ImageBlock block = mBitmapBuffer.get(pos);
		if (block != null){
			block.recycle();
			mBitmapBuffer.remove(pos);
			if (block.hasPendingRequests())
				mPendingRequest--;
		}
		
		// Rescans so the position is requested again if it lies in the window or the preload
		// range.
		continueLoading();
	}
	
	/**
	 * After removing the block, every key above pos shifts down by one so cached blocks follow
	 * their rows; e.g. keys 3, 5 and 8 with pos 5 leave 3 and 7. No loading is started here.
	 */
	public void deleteOneAtPos(int pos) {
		ImageBlock block = mBitmapBuffer.get(pos);
		if (block != null){
			block.recycle();
			mBitmapBuffer.remove(pos);
			if (block.hasPendingRequests())
				mPendingRequest--;
		}
		
		// The entries are copied out first, because re-keying inside the same map could overwrite
		// an entry that has not moved yet.
		ArrayMap<Integer, ImageBlock> tmp = new ArrayMap<>();
		tmp.putAll((Map<Integer, ImageBlock>) mBitmapBuffer);
		mBitmapBuffer.clear();
		
		for (Map.Entry<Integer, ImageBlock> entry : tmp.entrySet()) {
			Integer key = entry.getKey();
			ImageBlock value = entry.getValue();
			int newKey = key.intValue() > pos ? key.intValue()-1 : key.intValue();
			value.setPos(newKey);
			mBitmapBuffer.put(newKey, value);
		}
	}
	
	/**
	 * Keys at or above pos shift up by one to leave pos free; e.g. keys 4, 5 and 6 with pos 5
	 * become 4, 6 and 7, and the new row at 5 gets a block on the next scan.
	 */
	public void addOneAtPos(int pos) {
		ArrayMap<Integer, ImageBlock> tmp = new ArrayMap<>();
		tmp.putAll((Map<Integer, ImageBlock>) mBitmapBuffer);
		mBitmapBuffer.clear();
		
		for (Map.Entry<Integer, ImageBlock> entry : tmp.entrySet()) {
			Integer key = entry.getKey();
			ImageBlock value = entry.getValue();
			int newKey = key.intValue() >= pos ? key.intValue()+1 : key.intValue();
			value.setPos(newKey);
			mBitmapBuffer.put(newKey, value);
		}
	}
	
	/**
	 * 未停止加载图片功能时，调用该方法时 重新加载图片
	 * 停止加载图片功能时，调用该方法时 不加载图片
	 */
	public void reloadingImage() {
		mIsloadImage = true;
	}
	
	/**
	 * @param isContinueLoadImage
	 *       true: 清除缓存时开启加载图片功能 
	 *       false：清除缓存时不开启记载图片功能
	 */
	public void clearCashe(boolean isContinueLoadImage) {
		mIsloadImage = isContinueLoadImage;
		for (ImageBlock block : mBitmapBuffer.values())
			block.recycle();
		mBitmapBuffer.clear();
		
		// Resetting the window to -1 makes the next moveDataWindow always count as a change and
		// start a scan.
		mPendingRequest = 0;
		mStartPos = -1;
		mEndPos = -1;
	}
	
	public void clearCashe() {
		clearCashe(true);
	}
	
	/**
	 * Final teardown: with the loader set to null, continueLoading's null check blocks any further
	 * loads, and clearing the Handler drops results that were already posted but not yet run.
	 */
	public void recycle() {
		mIsloadImage = false;
		mImageLoaderMany.stop();
		mImageLoaderMany = null;
		
		for (ImageBlock block : mBitmapBuffer.values())
			block.recycle();
		mBitmapBuffer.clear();
		
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Ignored while loading is off, when end_pos is negative or below start_pos, or when the
	 * window is unchanged.
	 */
	public void moveDataWindow(int start_pos, int end_pos) { // [start_pos, end_pos] inclusive
		if (mIsloadImage) {
			if (end_pos >= 0 && end_pos >= start_pos) {
				if (start_pos != mStartPos || end_pos != mEndPos) {
					mStartPos = start_pos;
					mEndPos = end_pos;
					continueLoading();
				}
			}
		}
	}
	
	/**
	 * Positions from start to end-1 are scanned first, stopping as soon as scanOne asks to stop;
	 * then end itself; then, with preloading, end+i is tried before start-i for each i. Example:
	 * MAX_CASH_COUNT 20 and window 10..15 give cur_count 5 and gap (20-5)/2 = 7, so the order runs
	 * 16, 9, 17, 8 and so on out to 22 and 3.
	 */
	public void continueLoading() {
		if (mIsloadImage) {
			if (mPendingRequest <= REQUEST_HIGH && mImageLoaderMany != null) {
				for (int i=mStartPos; i< mEndPos; i++) 
					if (scanOne(i))
						return;
				if (mEndPos < mCallback.getListCount()) // mEndPos 设置的是一个大于最大位置的值
					scanOne(mEndPos);
				
				if (mIsPreloading) {
					int cur_count = mEndPos - mStartPos;
					// Half the cache slots not needed for the window go to each side, so window
					// plus both preload sides stays within MAX_CASH_COUNT.
					int gap = (MAX_CASH_COUNT - cur_count) / 2;
					for (int i=1; i<=gap; i++) {
						int cur_end_pos = mEndPos + i;
						int cur_start_pos = mStartPos - i;
						// Stops once both sides have run off the list; if only one side has, the
						// other side is still tried.
						if ((cur_end_pos >= mCallback.getListCount() && cur_start_pos < 0)) {
							break;
						} else if (cur_end_pos < mCallback.getListCount() && scanOne(cur_end_pos)) {
							break;
						} else if (cur_start_pos >= 0 && scanOne(cur_start_pos)) {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Positions outside 0..count-1 are skipped with false. A new or reused block is given pos and
	 * invalidated, which recycles any old bitmap and clears its completed bit so loadBigImage asks
	 * again. Returns true when no block can be freed or the in-flight count has reached
	 * REQUEST_HIGH.
	 */
	private boolean scanOne(int pos) { // return true should stop
		if (pos >= 0 && pos < mCallback.getListCount()) {
			ImageBlock block = mBitmapBuffer.get(pos);
			if (block == null) {
				block = getEmptyBlock();
				if (block == null)
					return true;
				block.setPos(pos);
				block.invalidate();
				mBitmapBuffer.put(pos, block);
			}
			mPendingRequest += block.loadBigImage();
			
			if (mPendingRequest >= REQUEST_HIGH)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Below MAX_CASH_COUNT a new block is made; otherwise the idle block with the highest score is
	 * evicted, never one with a request in flight or with a key in [mStartPos, mEndPos). The score
	 * is the distance from the window plus MAX_CASH_COUNT when the block has no bitmap. Example:
	 * window 10..15, MAX 20: a block at 4 with a bitmap scores 6, one at 17 without a bitmap
	 * scores 3+20 = 23 and is taken. If none qualifies, remove(-1) finds no key and returns null.
	 */
	private ImageBlock getEmptyBlock() {
		if (mBitmapBuffer.size() < MAX_CASH_COUNT) {
			return new ImageBlock();
		} else {
			int furthestIndex = -1;
			int maxDistance = -1;
			for (int i : mBitmapBuffer.keySet()) {
				if (!mBitmapBuffer.get(i).hasPendingRequests()) {
					int dist = -1;
					if (i < mStartPos) {
						//  i, xxxx, start_pos
						// i 在startpos之前，i越小，得分越高
						dist = mStartPos - i;
						if (mBitmapBuffer.get(i).mBitmap == null) {
							dist += MAX_CASH_COUNT;
						}
					} else if (i >= mEndPos) {
						//起点为mEndPos, 距离mEndPos越远，得分越高。
						dist = i - mEndPos + 1;
						if (mBitmapBuffer.get(i).mBitmap == null) {
							dist += MAX_CASH_COUNT;
						}
					} else {
						// start_pos, xxxx, i, xxx, mEndPos
						continue;
					}
					
					if (dist > maxDistance){
						furthestIndex = i;
						maxDistance = dist;
					}
				}
			}
			return mBitmapBuffer.remove(furthestIndex);
		}
	}
	
	/**
	 * Holds one bitmap plus two masks: bit 0 of mRequestedMask is set while a load is in flight,
	 * bit 0 of mCompletedMask once it has finished.
	 */
	private class ImageBlock {
		Bitmap mBitmap;
		int mPos;
		private int mRequestedMask = 0; //已发送请求的图片
		private int mCompletedMask = 0; //已完成请求的图片
		
		/**
		 * @return 1 : 发送请求成功
		 *         0 : 发送请求失败
		 */
		public int loadBigImage() {
			// Bit 0 is needed only when it is neither requested nor completed, so a block loads
			// once until invalidated. An empty path is marked completed without a request. Returns
			// the number of requests sent, 0 or 1.
			int need_request_mask = ~(mCompletedMask | mRequestedMask);
			need_request_mask &= 1;
			
			int request_number = 0;
			
			if (need_request_mask != 0) {
				if ((need_request_mask & 1) != 0) { //mBitmap
					final String path = mCallback.getPhotoPathAtPos(mPos);
					if (TextUtils.isEmpty(path)) {
						mCompletedMask |= 1;
					} else {
						final ImageLoaderMany.LoadedCallback callback = new ImageLoaderMany.LoadedCallback() {
							@Override
							public void run(final String imagePath, final Bitmap result) {
								// The loader may call back on another thread; posting moves the
								// completion onto the Handler's thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										loadImageDone(imagePath, result);
									}
								});
							}
						};
						mImageLoaderMany.getBitmap(path, callback, mPos);
						mRequestedMask |= 1;
						request_number++;
					}
				}
			}
			
			return request_number;
		}
		
		private void loadImageDone(String imagePath, Bitmap bitmap) {
			ImageBlock block = mBitmapBuffer.get(mPos);
			// The identity check drops results for a block that was evicted or replaced after the
			// request went out; a moved block has its mPos updated and still matches.
			if (block != null && block == this) {
				// A different path means the row changed while loading, so the bitmap is recycled
				// and only the requested bit is cleared, letting the next scan ask for the new
				// path.
				String url = mCallback.getPhotoPathAtPos(mPos);
				if (imagePath != null && imagePath.equals(url)){
					mBitmap = bitmap;
					
					mRequestedMask &= ~1;
					mCompletedMask |= 1;
					
					// Only positions inside the inclusive window are redrawn; others stay cached
					// until shown.
					if (block.mPos >= mStartPos && block.mPos <= mEndPos) {//mPos means index in the list view
						mCallback.updateDisplay(mPos, bitmap);
					}
				} else { //the path at this position has changed
					if (bitmap != null) bitmap.recycle();
					
					mRequestedMask &= ~1;
				}
				// The finished request frees a slot, so the count is lowered and a new scan fills
				// it.
				mPendingRequest--;
				continueLoading();
			} else { //this block is no longer stored at mPos
				if (bitmap != null) bitmap.recycle();
				
				mPendingRequest--;
				continueLoading();
			}
		}
		
		
		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		
		/**
		 * Unlike recycle, this also clears the completed bit, so a reused block is requested
		 * again.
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
			return mRequestedMask != 0;
		}
	}
	
}
