/*
 * Abstract list adapter that keeps its item group alongside a CashTwoImage cache, passing itself
 * as the cache's callback and forwarding image lookups, window moves, deletion and clearing to it.
 * After recycle() the cache reference is null, and only moveDataWindow checks for that.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.widget.ImageView;

public abstract class CashTwoImageAdapter<T> extends BaseGroupAdapter<T> implements CashTwoImage.ICasheCallback {

	private CashTwoImage mCashTwoImage;

	public CashTwoImageAdapter(Context context, boolean isPreloading) {
		this(context, 20, 3,isPreloading, -1, 307200);
	}
	
	public CashTwoImageAdapter(Context context, int maxCashCount, int requestHighCount, boolean isPreloading, int minsidelength, int maxnumofpixels) {
		super(context);
		// The sizing values are passed straight through to the cache.
		mCashTwoImage = new CashTwoImage(context, maxCashCount, requestHighCount, this,isPreloading,minsidelength,maxnumofpixels);
	}

	public int getBitmapAtPos(int pos, ImageView imageView, int rowNum) {
		return mCashTwoImage.getBitmapAtPos(pos, imageView, rowNum);
	}

	public void moveDataWindow(int lowPos, int highPos) {
		if (mCashTwoImage != null) {
			mCashTwoImage.moveDataWindow(lowPos, highPos);
		}
	}

    public void deleteItemAtPos(int pos) {
        // The item leaves the group before its cached entry at the same position is cleared, and
        // the view refresh comes last.
        getGroup().remove(pos);
        mCashTwoImage.clearOneAtPos(pos);
        notifyDataSetChanged();
    }

	public void clearCashe() {
		mCashTwoImage.clearCashe();
		notifyDataSetChanged();
	}

	public void recycle() {
		mCashTwoImage.recycle();
		this.mCashTwoImage = null;
	}

	@Override
	public int getListCount() {
		// An unset group counts as empty.
		return mGroup == null ? 0 : mGroup.size();
	}
}
