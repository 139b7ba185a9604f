/*
 * Supplies list rows for delivery companies. Each row is inflated from grf_delivery_company_list
 * and filled with the supplier id, query URL and Chinese name of the InshopDeliveryCompanyVo at
 * that position in the list given to the constructor.
 */
package com.solnodor.sellersbussiness.butler.grf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.bean.vo.InshopDeliveryCompanyVo;

import java.util.ArrayList;
import java.util.List;

public class GrfDeliveryCmpListAdapter extends BaseAdapter {
	private Context	context	= null;
	private List<InshopDeliveryCompanyVo> deliveryCmpList = new ArrayList<InshopDeliveryCompanyVo>();
	private View view;
	
	public GrfDeliveryCmpListAdapter(List<InshopDeliveryCompanyVo> deliveryCmpList, Context context) {
		// The caller's list object itself is kept, not a copy, so later changes the caller makes
		// to it show up after notifyDataSetChanged.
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
		// The row id is simply the position, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position,View view,ViewGroup parent){
		view = LayoutInflater.from(context).inflate(R.layout.grf_delivery_company_list, null);
		
		TextView deliveryCmpIdView = (TextView) view.findViewById(R.id.grf_deliveryCmp_id);
		TextView deliveryCmpUrlView = (TextView) view.findViewById(R.id.grf_deliveryCmp_url);
		TextView deliveryCmpNameView = (TextView) view.findViewById(R.id.grf_deliveryCmp_name);
		
		 InshopDeliveryCompanyVo deliveryCmpVo = deliveryCmpList.get(position);
		 // A null entry leaves the new row's text views as the layout defines them. For a non-null
		 // entry the supplier id must be non-null, because toString is called on it.
		 if (deliveryCmpVo != null) {
			 deliveryCmpIdView.setText(deliveryCmpVo.getDeliverySupplierId().toString());
			 deliveryCmpUrlView.setText(deliveryCmpVo.getQueryUrl());
			 deliveryCmpNameView.setText(deliveryCmpVo.getCompanyCname());
		 }
		return view;
	}

}
