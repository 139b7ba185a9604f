/*
 * Shows a list of courier companies as rows of three text views (supplier id, query URL and name),
 * inflating a row only when the list view has none to recycle.
 */
package com.solnodor.sellersbussiness.butler.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.bean.vo.InshopDeliveryCompanyVo;

import java.util.List;

/**
 * Couriers offered by CustomSpinner; each row holds the supplier id, the query URL and the name.
 */
public class DeliveryCmpListAdapter extends BaseAdapter {
	/**
	 * Held by reference and must not be null, since getCount calls size on it; changes to the list
	 * show only after notifyDataSetChanged.
	 */
	private List<InshopDeliveryCompanyVo> deliveryCmpList;
	private Context context;

	public DeliveryCmpListAdapter(List<InshopDeliveryCompanyVo> deliveryCmpList, Context context) {
		this.deliveryCmpList = deliveryCmpList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return deliveryCmpList.size();
	}

	@Override
	public Object getItem(int position) {
		return deliveryCmpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// attachToRoot is false because the list view adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.delivery_company_list, parent, false);
		}
		// All three texts are written on every call, so a recycled row shows none of the previous
		// company's values; the id goes through String.valueOf to become text.
		InshopDeliveryCompanyVo vo = deliveryCmpList.get(position);
		((TextView) view.findViewById(R.id.deliveryCmp_id)).setText(String.valueOf(vo.getDeliverySupplierId()));
		((TextView) view.findViewById(R.id.deliveryCmp_url)).setText(vo.getQueryUrl());
		((TextView) view.findViewById(R.id.deliveryCmp_name)).setText(vo.getCompanyCname());
		return view;
	}
}
