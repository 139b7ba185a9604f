/*
 * Abstract list adapter that owns a CashOneImageMany and serves as its ICasheCallback:
 * getListCount comes from the group, while subclasses supply photo paths and display updates. Its
 * methods forward to the cache, and those that change data or the cache call notifyDataSetChanged
 * so rows redraw.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.solnodor.sellersbussiness.platform.loader.ImageLoaderMany;

public abstract class CashOneImageManyAdapter< T > extends BaseGroupAdapter<T> implements CashOneImageMany.ICasheCallback{

	private CashOneImageMany mCashOneImageMany;
	
	public CashOneImageManyAdapter(Context context, boolean isPreloading) {
		// The shorter constructors default to 20 cached blocks, 3 in-flight requests,
		// minsidelength -1 and maxnumofpixels 768 * 400.
		this(context, 20, 3, isPreloading, false, -1, 768 * 400);
	} 
	
	public CashOneImageManyAdapter(Context context, boolean isPreloading, boolean isSquare) {
		this(context, 20, 3, isPreloading, isSquare, -1, 768 * 400);
	} 
	
	public CashOneImageManyAdapter(Context context, int max_cash_count, int high_request_count, boolean isPreloading) {
		this(context, max_cash_count, high_request_count, isPreloading, false, -1, 768 * 400);
	} 
	
	public CashOneImageManyAdapter(Context context, int max_cash_count, int high_request_count, boolean isPreloading, boolean isSquare) {
		this(context, max_cash_count, high_request_count, isPreloading, isSquare, -1, 768 * 400);
	} 
	
	public CashOneImageManyAdapter(Context context, int max_cash_count, int high_request_count, boolean isPreloading, boolean isSquare, int minsidelength, int maxnumofpixels) {
		super(context);
		// The cache keeps this adapter as its callback and calls back into it once loading starts.
		mCashOneImageMany = new CashOneImageMany(context, max_cash_count, high_request_count, this, 
				isPreloading, isSquare, minsidelength, maxnumofpixels);
	} 
	
	public CashOneImageManyAdapter(Context context, int max_cash_count, int high_request_count, boolean isPreloading, 
			ImageLoaderMany imageLoaderMany) {
		super(context);
		mCashOneImageMany = new CashOneImageMany(context, max_cash_count, high_request_count, this, 
				isPreloading, imageLoaderMany);
	} 
	
	/**
	 * Only moveDataWindow checks for a recycled cache; the other methods must not be called after
	 * recycle.
	 */
	public int getBitmapAtPos(int pos, ImageView imageview) {
		return mCashOneImageMany.getBitmapAtPos(pos, imageview);
	}
	
	public void moveDataWindow(int start_pos, int end_pos) {
		if (mCashOneImageMany != null)
			mCashOneImageMany.moveDataWindow(start_pos, end_pos);
	}
	
	/**
	 * delete the item at the specific position and clear the image cache
	 */
	public void deleteItemAtPos(int pos) {
		// The whole cache is cleared because every later position shifts; deleteItemNoClearCache
		// instead re-keys the cached blocks and leaves the group unchanged.
		getGroup().remove(pos);
		mCashOneImageMany.clearCashe();
		
		notifyDataSetChanged();
	}
	
	public void deleteItemNoClearCache(int pos) {
		mCashOneImageMany.deleteOneAtPos(pos);
		notifyDataSetChanged();
	}
	
	public void addItemNoClearCache(int pos) {
		mCashOneImageMany.addOneAtPos(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged here; the reloaded image reaches the row through updateDisplay when
	 * its position is in the window.
	 */
	public void updateItemAtPos(int pos) {
		mCashOneImageMany.updateOneAtPos(pos);
	}
	
	@Override
	public int getListCount() {
		// A null group counts as zero, so scanOne loads nothing.
		return mGroup == null ? 0 : mGroup.size();
	}
	
	/**
	 * clear image cache and pending request
	 */
	public void clearCashe() {
		mCashOneImageMany.clearCashe();
		notifyDataSetChanged();
	}
	
	/**
	 * @param isContinueLoadImage
	 *       true: 清除缓存时开启加载图片功能 
	 *       false：清除缓存时不开启记载图片功能
	 */
	public void clearCashe(boolean isContinueLoadImage) {
		mCashOneImageMany.clearCashe(isContinueLoadImage);
		notifyDataSetChanged();
	}
	
	/**
	 * 未停止加载图片功能时，调用该方法时 重新加载图片
	 * 停止加载图片功能时，调用该方法时 不加载图片
	 */
	public void reloadingImage() {
		mCashOneImageMany.reloadingImage();
		notifyDataSetChanged();
	}
	
	public void recycle() {
		mCashOneImageMany.recycle();
		mCashOneImageMany = null;
	}
	
}
