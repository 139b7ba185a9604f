/*
 * Adapts a list of SendBackAddress nodes to rows of the address_item layout, writing each node's
 * id, parent id and name into three text views; the list reference is kept, so changes to it show
 * after notifyDataSetChanged.
 */
package com.solnodor.sellersbussiness.butler.grf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SendBackAddress;

import java.util.List;

/**
 * Address nodes offered by AddressCustomSpinner; each row holds the id, the parent id and the
 * name (address_item).
 */
public class SendBackAddressAdapter extends BaseAdapter {
	private List<SendBackAddress> addressList;
	private Context context;

	public SendBackAddressAdapter(List<SendBackAddress> addressList, Context context) {
		this.addressList = addressList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused as they are, and all three texts are overwritten below, so no
		// old values remain.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
		}
		SendBackAddress address = addressList.get(position);
		((TextView) view.findViewById(R.id.textViewId)).setText(String.valueOf(address.getId()));
		((TextView) view.findViewById(R.id.textViewParentId)).setText(String.valueOf(address.getParentId()));
		((TextView) view.findViewById(R.id.textViewName)).setText(address.getName());
		return view;
	}
}
