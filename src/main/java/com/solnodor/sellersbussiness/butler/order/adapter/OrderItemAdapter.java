/*
 * Shows the lines of one order, each as product name, price after the yuan sign and quantity after
 * an x, inflating a row only when the list view has none to recycle.
 */
package com.solnodor.sellersbussiness.butler.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;

import java.util.List;

/**
 * The lines of one order on its detail screen: product name, unit price and quantity.
 */
public class OrderItemAdapter extends BaseAdapter {

	private List<SoItemRpcVoForApp> items;
	private Context context;

	public OrderItemAdapter(List<SoItemRpcVoForApp> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before the order's lines are
		// known; getItem and getView are only asked for positions below this count.
		return items == null ? 0 : items.size();
	}

	@Override
	public SoItemRpcVoForApp getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// attachToRoot is false because the list view adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
		}
		// Every text is written on each call, so a recycled row keeps nothing from its previous
		// line; a price of 12.5 and a quantity of 2 show as "￥12.5" and "x2".
		SoItemRpcVoForApp item = items.get(position);
		((TextView) view.findViewById(R.id.product_name)).setText(item.getProductCname());
		((TextView) view.findViewById(R.id.order_item_price)).setText("￥" + item.getOrderItemPrice());
		((TextView) view.findViewById(R.id.order_item_num)).setText("x" + item.getOrderItemNum());
		return view;
	}
}
