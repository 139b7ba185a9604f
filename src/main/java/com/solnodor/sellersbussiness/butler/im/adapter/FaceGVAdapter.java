package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.platform.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the emoji panel: each cell shows an emoji from the assets under
 * Constants.FACE_PATH; its hidden text (the row's second child) is that asset path, which the
 * chat screen turns into the emoji token.
 */
public class FaceGVAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, null);
		}
		ImageView faceImg = (ImageView) convertView.findViewById(R.id.face_img);
		TextView faceText = (TextView) convertView.findViewById(R.id.face_text);
		// The text holds the full asset path, not the bare file name, for the chat screen to read
		// back.
		String path = Constants.FACE_PATH + list.get(position);
		faceText.setText(path);
		try {
			InputStream is = mContext.getAssets().open(path);
			// The picture is decoded from assets every time a cell is bound; nothing is cached.
			faceImg.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			// The image is cleared so a recycled cell does not keep the previous emoji.
			faceImg.setImageDrawable(null);
			LogUtils.e(e.getMessage(), e);
		}
		return convertView;
	}
}
