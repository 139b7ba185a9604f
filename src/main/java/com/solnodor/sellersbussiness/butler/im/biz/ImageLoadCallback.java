package com.solnodor.sellersbussiness.butler.im.biz;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;

/**
 * Shows a contact's loaded avatar, in grey when the contact is offline.
 */
public class ImageLoadCallback extends BitmapLoadCallBack<ImageView> {

	private boolean online;

	public ImageLoadCallback(boolean online) {
		this.online = online;
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		container.setImageBitmap(online ? bitmap : PicUtils.getGrayBitmap(bitmap));
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		container.setImageDrawable(drawable);
	}
}
