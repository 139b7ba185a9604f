/*
 * Pages images from a list of file paths through a ViewPager. instantiateItem decodes each path
 * within screen bounds into a new ImageView, stores it in viewMap under its position and adds it
 * to the pager. destroyItem finds the view again through viewMap, recycles its bitmap and removes
 * it. Because viewMap is the only link between these two calls, any map passed to setViewMap must
 * hold the pages currently shown.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;

    // 装载图片路径
    private ArrayList<String> imgPathList;
    SparseArray<ImageView> viewMap;
    LinearLayout.LayoutParams mParams = null;

    public ViewPagerAdapter(Activity activity, ArrayList<String> views) {
        this.activity = activity;
        this.imgPathList = views;

        //获取当前屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is read once here and used as the decode bound for every page.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        viewMap = new SparseArray<ImageView>();
        mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    // 销毁arg1位置的界面
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {

        ImageView detroyView = viewMap.get(arg1);
        // The cast relies on the view holding a BitmapDrawable, which setImageBitmap in
        // instantiateItem provides.
        BitmapDrawable drawable = (BitmapDrawable) detroyView.getDrawable();
        Bitmap bmp = drawable.getBitmap();
        if (bmp != null && !bmp.isRecycled()) {
            // Recycling frees the bitmap's pixel memory. The view is removed right after, so it
            // never draws the recycled bitmap.
            bmp.recycle();
            bmp = null;
        }
        ((ViewPager) arg0).removeView(detroyView);
        detroyView = null;
    }

    // 获得当前界面数
    @Override
    public int getCount() {
        // A null path list counts as zero pages.
        if (imgPathList != null) {
            return imgPathList.size();
        }
        return 0;
    }

    // 初始化arg1位置的界面
    @Override
    public Object instantiateItem(View arg0, int arg1) {
        Bitmap bitmap = PicUtils.getBigPic(imgPathList.get(arg1), screenWidth, screenHeight);
        ImageView iv = new ImageView(activity);
        iv.setLayoutParams(mParams);
        iv.setImageBitmap(bitmap);
        // Re-creating a position overwrites its entry, so the map keeps only the latest view for
        // each position.
        viewMap.put(arg1, iv);
        ((ViewPager) arg0).addView(iv, 0);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The ImageView returned by instantiateItem is its own page key, so a view matches only
        // itself.
        return arg0 == (arg1);
    }


    public SparseArray<ImageView> getViewMap() {
        return viewMap;
    }

    public void setViewMap(SparseArray<ImageView> viewMap) {
        this.viewMap = viewMap;
    }
}
