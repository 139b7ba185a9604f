/*
 * Shows every file in the folder of the image passed in the "bigPath" intent extra as a swipeable
 * full-screen gallery, opened on that image. initView lists the folder, sorts it oldest first by
 * modification time and finds the starting index. initData copies the paths into the list given to
 * the adapter, attaches the pager and installs a touch listener that closes the screen on a short,
 * nearly still tap. The page counter is 1-based and updates on each page change. onDestroy
 * recycles the bitmaps held by the adapter's image views before dropping its view map.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.base.BaseActivity;
import com.solnodor.sellersbussiness.butler.im.adapter.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private TextView totaltnum,currentnum;
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private ArrayList<String> imgPathList;
    private Bitmap bitmap;
    private List<FileInfo> imageFileList;
    private int fileCount;
    private int currentIndex;
    long fir_time,last_time;
    float MoveX,MoveY;
    boolean isClick = true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img);
		initView();
		initData();
	}
		private void initView() {
			imgPathList = new ArrayList<String>();
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			currentnum = (TextView) findViewById(R.id.currentnum);
			totaltnum = (TextView) findViewById(R.id.totaltnum);
			// The adapter gets imgPathList while it is still empty; initData fills this same list
			// before setAdapter is called.
			vpAdapter = new ViewPagerAdapter(this, imgPathList);
			Intent intent = getIntent();
			if(intent!=null){
				String bigPath = intent.getStringExtra("bigPath");
				File bigImageFile = new File(bigPath);
				// The sorted list comes from the parent folder, so every file there becomes a
				// page, not only the one that was passed in.
				imageFileList = getFileOrderByTime(bigImageFile.getParent());
				fileCount = imageFileList.size();
				for (int i = 0; i < fileCount; i++) {
					FileInfo currentFile = imageFileList.get(i);
					// Matching uses endsWith, and the loop does not break, so the last matching
					// entry sets the index. If nothing matches, currentIndex stays 0 and the
					// gallery opens on the oldest file.
					if(bigPath.endsWith(currentFile.path)){
						currentIndex = i;
					}
				}
			}
		}
		
		private void initData(){
			// An empty folder skips all setup, so no adapter is attached and the counters keep
			// their layout text.
			if(imageFileList!=null && fileCount > 0){
				currentnum.setText(currentIndex + 1 + "");
				totaltnum.setText(fileCount + "");
				for (int i = 0; i < fileCount; i++) {
					FileInfo currentFile = imageFileList.get(i);
					getIntent();
					imgPathList.add(currentFile.path);
				}
				viewPager.setAdapter(vpAdapter);
				viewPager.setOnPageChangeListener(this);
				viewPager.setCurrentItem(currentIndex);
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 这里监听viewpager所有子视图的手势
						final float X = event.getX();
						final float Y = event.getY();
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							fir_time = System.nanoTime();
							MoveX = X;
							MoveY = Y;
							break;
						case MotionEvent.ACTION_MOVE:
							int moveDistanceX = (int) (MoveX - X);
							int moveDistanceY = (int) (MoveY - Y);
							// This is the squared distance from the ACTION_DOWN point. A move of 6
							// px across and 8 px down gives 36 + 64 = 100, which is not over 100,
							// so the touch still counts as a click. Anything beyond a 10 px radius
							// turns it into a drag.
							int diffValue = (moveDistanceX * moveDistanceX)
									+ (moveDistanceY * moveDistanceY);
							int smallValue = 100;
							if (diffValue > smallValue) {
								isClick = false;
							} else {
								isClick = true;
							}
							break;
						case MotionEvent.ACTION_UP:
							last_time = System.nanoTime();
							// Elapsed nanoseconds divided by 1,000,000 gives whole milliseconds. A
							// click needs a positive duration of at most 120 ms and no move past
							// the threshold.
							if ((last_time - fir_time) / 1000000 <= 120
									&& (last_time - fir_time) > 0 && isClick) {
								Log.i("ljs", "this is a click ");
								finish();
							} else {
								Log.i("ljs", "this is a click cancel");
							}
							break;
						}
						// Returning false leaves the event to the ViewPager, so swipes keep paging
						// after the tap check.
						return false;
					}
				});
			}
		}
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			finish();
			return true;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Converts the 0-based page position to the 1-based number shown next to the total.
			currentnum.setText((position + 1) + "");
		}

		@Override
		public void onClick(View v) {
			
		}
		
		public class FileInfo {
		    public String name;
		    public String path;
		    public long lastModified;
		}
		
		//获取文件夹下面的所有文件，按日期排序
		public List<FileInfo> getFileOrderByTime(String parentFilePath) {
		    File parentFile = new File(parentFilePath);
		    File[] files = parentFile.listFiles();
		    List<FileInfo> fileList = new ArrayList<FileInfo>();
		    FileInfo fileInfo = null;
		    int fileCount = files.length;
		    for (int i = 0; i < fileCount; i++) {
		        File file = files[i];
		        fileInfo = new FileInfo();
		        fileInfo.name = file.getName();
		        fileInfo.path = file.getPath();
		        fileInfo.lastModified = file.lastModified();
		        fileList.add(fileInfo);
		    }
		    // Sorting by ascending lastModified puts the oldest file at index 0, and that order
		    // becomes the page order.
		    Collections.sort(fileList, new FileComparator());
		    return fileList;
		}
		
		public class FileComparator implements Comparator<FileInfo> {

		    @Override
		    public int compare(FileInfo file1, FileInfo file2) {
		        // Compares explicitly instead of subtracting, since the difference of two long
		        // timestamps cast to int could overflow and flip the sign.
		        return file1.lastModified < file2.lastModified ? -1
		                : (file1.lastModified == file2.lastModified ? 0 : 1);
		    }

		}

		@Override
		protected void onDestroy() {
			// Reads each page's drawable as a BitmapDrawable and recycles bitmaps that are not yet
			// recycled, before the map is cleared.
			SparseArray<ImageView> viewArray = vpAdapter.getViewMap();
			int nsize = viewArray.size();
			for (int i = 0; i < nsize; i++) {
				ImageView view = viewArray.valueAt(i);
				if (view != null) {
					BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
					if (drawable != null) {
						Bitmap bmp = drawable.getBitmap();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}
				}
			}
			vpAdapter.setViewMap(null);
			super.onDestroy();
		}

}
