package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picked photo before it is sent in the chat. The photo can be turned left or right;
 * the part the screen shows (centre, cut to the view's shape) is saved, at most MAX_SIDE pixels
 * long, as "picname" in the customer's folder "dir" of the image store.
 * In: extras "path" (the photo), optional "dir" and "picname". Out: extra "path" of the
 * saved picture, RESULT_OK.
 */
@ContentView(R.layout.gl_modify_avatar)
public class CropImageActivity extends Activity {

	private static final int MAX_SIDE = 1024;

	@ViewInject(R.id.gl_modify_avatar_image)
	private ImageView image;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = PicUtils.getBigPic(getIntent().getStringExtra("path"), dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			ToastUtils.showShortToast(this, "图片没找到");
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
	}

	@OnClick(R.id.gl_modify_avatar_rotate_left)
	public void rotateLeft(View view) {
		rotate(-90);
	}

	@OnClick(R.id.gl_modify_avatar_rotate_right)
	public void rotateRight(View view) {
		rotate(90);
	}

	@OnClick(R.id.gl_modify_avatar_cancel)
	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.gl_modify_avatar_save)
	public void save(View view) {
		String dir = getIntent().getStringExtra("dir");
		String picname = getIntent().getStringExtra("picname");
		if (picname == null) {
			picname = System.currentTimeMillis() + ".png";
		}
		File outDir = ImageLoaderUtils.getInstance().getmStorageDirectory();
		if (dir != null) {
			outDir = new File(outDir, dir);
		}
		outDir.mkdirs();
		File out = new File(outDir, picname);
		try {
			FileOutputStream fos = new FileOutputStream(out);
			crop().compress(picname.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
			ToastUtils.showShortToast(this, "图片保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		image.setImageBitmap(bitmap);
	}

	/**
	 * The part of the photo the image view shows (it scales to fill and cuts the rest off
	 * evenly), made smaller when longer than MAX_SIDE.
	 */
	private Bitmap crop() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int viewWidth = image.getWidth();
		int viewHeight = image.getHeight();
		if (viewWidth > 0 && viewHeight > 0) {
			if ((long) width * viewHeight > (long) height * viewWidth) {
				width = height * viewWidth / viewHeight;
			} else {
				height = width * viewHeight / viewWidth;
			}
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		float scale = (float) MAX_SIDE / Math.max(width, height);
		if (scale < 1) {
			cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale),
					Math.round(height * scale), true);
		}
		return cropped;
	}
}
