/*
 * Lists quick-reply strings in quickresponse_item rows, one string per row in list order; the list
 * reference is kept, so edits to it appear after notifyDataSetChanged.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;

import java.util.List;

/**
 * The quick-reply phrases in the chat panel; getItem gives the phrase.
 */
public class QuickReponseAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;

	public QuickReponseAdapter(Context mContext, List<String> list) {
		this.mContext = mContext;
		this.list = list;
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
			// Inflated without a parent, so the root layout params from the XML are not applied;
			// recycled rows only get their text replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quickresponse_item, null);
		}
		((TextView) convertView.findViewById(R.id.quickinfo)).setText(list.get(position));
		return convertView;
	}
}
