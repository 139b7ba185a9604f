/*
 * Joins the item list of BaseGroupAdapter with a CashOneImage cache, passing itself as the cache's
 * callback: this class supplies the list count, while subclasses supply photo paths and display
 * updates. Every constructor ends in the last one. Where arguments are left out they default to
 * loadNative false, isSquare false, 20 cached images, 3 concurrent requests, minsidelength -1 and
 * maxnumofpixels 300 * 1024. The public methods forward to the cache, and those that change what
 * is shown also call notifyDataSetChanged.
 */
package com.solnodor.sellersbussiness.platform.adapter;

import android.content.Context;
import android.widget.ImageView;

/**
 * 带图片内存缓存的列表adapter，图片的加载与缓存交给CashOneImage处理
 */
public abstract class CashOneImageAdapter<T> extends BaseGroupAdapter<T> implements CashOneImage.ICasheCallback {
    private CashOneImage mCashOneImage;

    public CashOneImageAdapter(Context context,  boolean isPreloading, boolean isSquare) {
        this(context, 20, 3, isPreloading, isSquare, -1, 300 * 1024);
    }

    public CashOneImageAdapter(Context context, int maxCashCacheCount, int requestHighlimit, boolean isPreloading) {
        this(context, maxCashCacheCount, requestHighlimit, isPreloading, false);
    }

    public CashOneImageAdapter(Context context, int maxCashCacheCount, int requestHighlimit, boolean isPreloading, boolean isSquare) {
        this(context, maxCashCacheCount, requestHighlimit, isPreloading, isSquare, -1, 300 * 1024);
    }

    public CashOneImageAdapter(Context context, boolean loadNative, int maxCashCacheCount, int requestHighlimit, boolean isPreloading, boolean isSquare) {
        this(context, loadNative, maxCashCacheCount, requestHighlimit, isPreloading, isSquare, -1, 300 * 1024);
    }

    public CashOneImageAdapter(Context context, boolean loadNative, boolean isPreloading, boolean isSquare) {
        this(context, loadNative, 20, 3, isPreloading, isSquare, -1, 300 * 1024);
    }

    public CashOneImageAdapter(Context context, int maxCashCacheCount, int requestHighlimit, boolean loadNative, boolean isPreloading, boolean isSquare) {
        this(context, loadNative, maxCashCacheCount, requestHighlimit, isPreloading, isSquare, -1, 300 * 1024);
    }

    public CashOneImageAdapter(Context context, int maxCashCacheCount, int requestHighlimit, boolean isPreloading, boolean isSquare, int minsidelength, int maxnumofpixels) {
        this(context,false,maxCashCacheCount,requestHighlimit,isPreloading,isSquare,minsidelength,maxnumofpixels);
    }

    public CashOneImageAdapter(Context context, boolean loadNative, int maxCashCacheCount, int requestHighlimit, boolean isPreloading, boolean isSquare, int minsidelength, int maxnumofpixels) {
        super(context);
        mCashOneImage = new CashOneImage(context,loadNative, maxCashCacheCount, requestHighlimit, this, isPreloading, isSquare, minsidelength, maxnumofpixels);
    }

    /**
     * 获取pos位置图片的加载状态，图片已加载时直接设置到dv上
     * @param pos 图片位置
     * @param dv 显示图片的ImageView
     * @return 显示的状态
     */
    public int getBitmapAtPos(final int pos, ImageView dv) {
        return mCashOneImage.getBitmapAtPos(pos, dv);
    }

    /**
     * <b>在滑动事件中调用这里</b>
     * @param startPos 当前列表显示数据起始位置
     * @param endPos   当前列表显示数据结束位置
     */
    public void moveDataWindow(final int startPos, final int endPos) {
        if(mCashOneImage != null){
            mCashOneImage.moveDataWindow(startPos, endPos);
        }
    }

    /**
     * <b>在列表中需要删除一个元素的时候调用</b>
     * @param pos 需要删除的元素位置
     */
    public void deleteItemAtPos(final int pos) {
        // Removes the item first and then its cached block at the same position; clearOneAtPos
        // also cancels queued loads and resets the window so that the next moveDataWindow call
        // rescans.
        getGroup().remove(pos);
        mCashOneImage.clearOneAtPos(pos);
        this.notifyDataSetChanged();
    }

    /**
     * <b>需要表格清空图片的显示内容的时候</b>
     */
    public void clearCashe() {
        mCashOneImage.clearCashe();
        this.notifyDataSetChanged();
    }

    /**
     * <b>需要表格清空图片的显示内容的时候</b>
     */
    public void clearCashe(boolean isContinueLoadImage) {
        // With false, the cache stops loading until reloadingImage is called.
        mCashOneImage.clearCashe(isContinueLoadImage);
        this.notifyDataSetChanged();
    }

    /**
     * 当mCashOneImage不需要使用的时候，将内存垃圾进行回收
     */
    public void recycle() {
        // Stops the loader and frees all bitmaps. Afterwards only moveDataWindow checks for a null
        // cache, so the other forwarding methods must not be called.
        mCashOneImage.recycle();
        mCashOneImage = null;
    }

    /**
     * 当重新加载图片的时候
     */
    public void reloadingImage() {
        mCashOneImage.reloadingImage();
        this.notifyDataSetChanged();
    }

    @Override
    public int getListCount() {
        // Mirrors getCount so that the cache never scans past the list; returns zero when no list
        // has been set.
        return mGroup == null ? 0 : mGroup.size();
    }
}
