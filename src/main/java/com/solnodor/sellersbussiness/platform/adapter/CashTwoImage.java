/*
 * Uses the same windowed cache scheme as the one-image version, but each list position holds two
 * bitmaps, a main one (row 0) and a secondary one (row 1), each requested separately with its own
 * mask bit. Loader requests are tagged pos * 2 + row, which lets clearLoaderQueue map queued
 * requests back to their block and bit when the window moves, so they are cancelled before a new
 * scan. Completions are posted to the Handler's thread, stored in the block and reported through
 * updateDisplay with the row number. There is no load-enable flag; loading stops only once recycle
 * sets the loader to null.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solnodor.sellersbussiness.platform.loader.ImageLoader;
import com.solnodor.sellersbussiness.platform.loader.LoadedCallback;

import java.util.Map;

public class CashTwoImage {
	public static final int IMAGE_LOADING    = 1;
	public static final int IMAGE_ERROR      = 2;
	public static final int IMAGE_SUCCESS    = 3;
	
	public interface ICasheCallback {
		int getListCount();
		String getPhotoPathAtPos(int pos, int rowNum);
		void updateDisplay(int pos, Bitmap bmp, int rowNum);
	}
	
	/**
	 * Counts each requested row separately, so one position can add two.
	 */
	private int mPendingRequest;
	private Handler mHandler = new Handler();
	private Map<Integer, ImageBlock> mBitmapBuffer = new ArrayMap<>();
	private int mStartPos = -1;
	private int mEndPos = -1;
	
	private ImageLoader mImageLoader;
	private final ICasheCallback mCallback;
	private final boolean mIsPreloading;
	private final int MAX_CASH_COUNT;
	private final int REQUEST_HIGH;
	
	public CashTwoImage(Context context, int max_cash_count, int high_request_count, ICasheCallback calback, boolean isPreloading, 
			int minsidelength, int maxnumofpixels) {
		mImageLoader = new ImageLoader(false, minsidelength, maxnumofpixels);
		MAX_CASH_COUNT = max_cash_count;
		REQUEST_HIGH = high_request_count;
		mCallback = calback;
		mIsPreloading = isPreloading;
	}

	/**
	 *   rowNum  0: main bitmap  1: secondary bitmap
	 */
	public int getBitmapAtPos(int pos, ImageView imageview, int rowNum) {
		// With no block, or a rowNum other than 0 or 1, this reports loading. Otherwise only that
		// row's bit is checked: no bitmap and no request in flight gives error.
		ImageBlock block = mBitmapBuffer.get(pos);
		int imageType = IMAGE_LOADING;
		if (block != null) switch (rowNum) {
		case 0:
			if (block.mMainBitmap != null) {
				imageview.setImageBitmap(block.mMainBitmap);
				imageType = IMAGE_SUCCESS;
			} else {
				if ( (block.mRequestedMask & 1) != 0 ) {
					imageType = IMAGE_LOADING;
				} else {
					imageType = IMAGE_ERROR;

				}
			}
			break;
		case 1: 
			if (block.mSecondaryBitmap != null) {
				imageview.setImageBitmap(block.mSecondaryBitmap);
				imageType = IMAGE_SUCCESS;
			} else {
				if ( (block.mRequestedMask & 2) != 0 ) {
					imageType = IMAGE_LOADING;
				} else {
					imageType = IMAGE_ERROR;
				}
			}
			break;
		}
		
		return imageType;
	}
	
	/**
	 * Queued loads are cancelled first, so the bitCount that follows covers only requests the
	 * loader already holds. Resetting the window to -1 makes the next moveDataWindow rescan.
	 */
	public void clearOneAtPos(int pos) {
		if (mImageLoader != null)
			clearLoaderQueue();
		ImageBlock block = mBitmapBuffer.get(pos);
		if (block != null){
			block.recycle();
			mBitmapBuffer.remove(pos);
			if (block.hasPendingRequests())
				mPendingRequest -= Integer.bitCount(block.mRequestedMask);
		}
		
		mStartPos = -1;
		mEndPos = -1;
	}
	
	public void clearCashe() {
		if (mImageLoader != null)
			clearLoaderQueue();
		for (ImageBlock block : mBitmapBuffer.values())
			block.recycle();
		mBitmapBuffer.clear();
		
		mPendingRequest = 0;
		mStartPos = -1;
		mEndPos = -1;
	}
	
	public void recycle() {
		mImageLoader.stop();
		mImageLoader = null;
		
		for (ImageBlock block : mBitmapBuffer.values())
			block.recycle();
		mBitmapBuffer.clear();
		
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public void moveDataWindow(int start_pos, int end_pos) { // [start_pos, end_pos] inclusive
		if (end_pos >= 0 && end_pos >= start_pos) {
			if (start_pos != mStartPos || end_pos != mEndPos) {
				mStartPos = start_pos;
				mEndPos = end_pos;
				// Cancelling queued requests first stops rows that left the window from holding
				// request slots; cancelled rows still in range are requested again because their
				// bits were cleared.
				clearLoaderQueue();
				continueLoading();
			}
		}
	}
	
	public void continueLoading() {
		if (mPendingRequest <= REQUEST_HIGH && mImageLoader != null) {
			for (int i=mStartPos; i< mEndPos; i++) 
				if (scanOne(i))
					return;
			if (mEndPos < mCallback.getListCount()) // mEndPos 设置的是一个大于最大位置的值
				scanOne(mEndPos);
			
			if (mIsPreloading) {
				int cur_count = mEndPos - mStartPos;
				int gap = (MAX_CASH_COUNT - cur_count) / 2;
				for (int i=1; i<=gap; i++) {
					int cur_end_pos = mEndPos + i;
					int cur_start_pos = mStartPos - i;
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
	
	// queued tags are pos * 2 + rowNum
	private void clearLoaderQueue() {
		// Each returned tag must belong to a buffered block with that bit set; e.g. tag 15 is
		// position 7, row 1. A missing block throws here, and a cleared bit throws in
		// cancelRequest.
		int[] toBeCleared = mImageLoader.clearQueue();
		for (int i : toBeCleared) {
			ImageBlock block = mBitmapBuffer.get(i/2);
			if (block == null) throw new RuntimeException("imageBlock == null");
			block.cancelRequest(i % 2);
		}
	}
	
	/**
	 * Here getEmptyBlock never returns null, so the only stop is reaching REQUEST_HIGH.
	 */
	private boolean scanOne(int pos) { // return true should stop
		if (pos >= 0 && pos < mCallback.getListCount()) {
			ImageBlock block = mBitmapBuffer.get(pos);
			if (block == null) {
				block = getEmptyBlock();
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
	 * The score is plain distance from the window, with no extra weight for missing bitmaps; e.g.
	 * with window 10..15, a block at 2 scores 8 and beats one at 20 scoring 6. When every block is
	 * busy or inside the window, a new block is returned and the buffer grows past MAX_CASH_COUNT.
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
					} else if (i >= mEndPos) {
						//起点为mEndPos, 距离mEndPos越远，得分越高。
						dist = i - mEndPos + 1;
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
			if (furthestIndex == -1)
				return new ImageBlock();
			return mBitmapBuffer.remove(furthestIndex);
		}
	}
	
	/**
	 *    ImageBlock:   mMainBitmap
	 *                  mSecondaryBitmap
	 */
	private class ImageBlock {
		Bitmap mMainBitmap;
		Bitmap mSecondaryBitmap;
		int mPos;
		private int mRequestedMask = 0; //已发送请求的图片
		private int mCompletedMask = 0; //已完成请求的图片
		
		public int loadBigImage() {
			// Bits 0 and 1 stand for the main and secondary rows; each is needed only when neither
			// requested nor completed. Returns 0, 1 or 2.
			int need_request_mask = ~(mCompletedMask | mRequestedMask);
			need_request_mask &= 3;
			
			int request_number = 0;
			// With POST_FLAG 0, the main row uses tag pos * 2 and mask bit 1, and the secondary
			// row uses tag pos * 2 + 1 and mask bit 2; e.g. position 7 sends tags 14 and 15.
			final int POST_FLAG = 0;
			
			if (need_request_mask != 0) {
				if ((need_request_mask & 1) != 0) { //mMainBitmap
					String path = mCallback.getPhotoPathAtPos(mPos, 0);
					if (TextUtils.isEmpty(path)) {
						mCompletedMask |= 1;
					} else {
						LoadedCallback callback = new LoadedCallback() {
							@Override
							public void run(final Bitmap result) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										loadImageDone(result, POST_FLAG);
									}
								});
							}
						};
						mImageLoader.getBitmap(path, callback, mPos * 2 + POST_FLAG, true);
						mRequestedMask |= (1 << POST_FLAG);
						request_number++;
					}
				}
				if ((need_request_mask & 2) != 0) { //mSecondaryBitmap
					String path = mCallback.getPhotoPathAtPos(mPos, 1);
					if (TextUtils.isEmpty(path)) {
						mCompletedMask |= 2;
					} else {
						LoadedCallback callback = new LoadedCallback() {
							@Override
							public void run(final Bitmap result) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										loadImageDone(result, POST_FLAG + 1);
									}
								});
							}
						};
						mImageLoader.getBitmap(path, callback, mPos * 2 + POST_FLAG + 1, true);
						mRequestedMask |= (1 << (POST_FLAG + 1));
						request_number++;
					}
				}
			}
			
			return request_number;
		}
		
		/**
		 * There is no path check here, so a result is stored whenever this block is still the one
		 * at mPos; postflag picks the slot and the bit. A null bitmap still marks the row
		 * completed, which getBitmapAtPos reports as error.
		 */
		private void loadImageDone(Bitmap bitmap, int postflag) {
			ImageBlock block = mBitmapBuffer.get(mPos);
			if (block != null && block == this) {
				switch (postflag) {
					case 0:
						mMainBitmap = bitmap;
						break;
					case 1:
						mSecondaryBitmap = bitmap;
						break;
				}
				
				mRequestedMask &= ~(1 << postflag);
				mCompletedMask |= (1 << postflag);
				
				mPendingRequest--;
				
				if (block.mPos >= mStartPos && block.mPos <= mEndPos) {//mPos means index in the list view
					mCallback.updateDisplay(mPos, bitmap, postflag);
				}
				continueLoading();
			} else {
				// The block was evicted or replaced, so its bitmap is recycled and scanning
				// continues.
				if (bitmap != null) bitmap.recycle();
				continueLoading();
			}
		}
		
		/**
		 * Called for queued requests the loader dropped: the bit is cleared so the row is
		 * requested again, and the count is lowered. Throws when the bit is not set, since the
		 * queue and the mask must agree.
		 */
		public void cancelRequest(int col){
			if ( (mRequestedMask & (1 << col)) == 0 ) {
				throw new RuntimeException("no request");
			}
			mRequestedMask &= ~(1 << col);
			mPendingRequest--;
		}
		
		public void recycle() {
			if (mMainBitmap != null) {
				mMainBitmap.recycle();
				mMainBitmap = null;
			}
			if (mSecondaryBitmap != null) {
				mSecondaryBitmap.recycle();
				mSecondaryBitmap = null;
			}
		}
		
		/**
		 * Clears both completed bits so a reused block requests both rows again.
		 */
		public void invalidate() {
			mCompletedMask = 0;
			if (mMainBitmap != null) {
				mMainBitmap.recycle();
				mMainBitmap = null;
			}
			if (mSecondaryBitmap != null) {
				mSecondaryBitmap.recycle();
				mSecondaryBitmap = null;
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
