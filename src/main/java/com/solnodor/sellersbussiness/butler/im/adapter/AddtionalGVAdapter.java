package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;

/**
 * The chat "+" panel's functions, in the order the chat screen handles their clicks:
 * check an order, recommend a product, transfer the customer to another CSR, send a picture
 * from the gallery or from the camera.
 */
public class AddtionalGVAdapter extends BaseAdapter {

	/**
	 * These two arrays are read by the same position and must match in length and order. A
	 * position is also the function the chat screen runs on click, so reordering changes what a
	 * cell does.
	 */
	private static final int[] ICONS = { R.drawable.icon_order_check, R.drawable.icon_recommended,
			R.drawable.chat_redirect, R.drawable.chat_photos, R.drawable.chat_takepic };
	private static final String[] NAMES = { "核对订单", "推荐商品", "转接客服", "图片", "拍照" };

	private Context mContext;

	public AddtionalGVAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The count comes from NAMES, so a shorter ICONS array throws when the missing cell is
		// drawn.
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.additional_image, null);
		}
		((ImageView) convertView.findViewById(R.id.additional_img)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.additional_text)).setText(NAMES[position]);
		return convertView;
	}
}
