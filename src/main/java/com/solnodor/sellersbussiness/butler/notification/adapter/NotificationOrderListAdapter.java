package com.solnodor.sellersbussiness.butler.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;

import java.util.List;

/**
 * Order reminders of one kind: the reminder text and the time it was sent.
 */
public class NotificationOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<CommonMsgEntity> msgList;

	public NotificationOrderListAdapter(Context context, List<CommonMsgEntity> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public CommonMsgEntity getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.notification_order_list_item, parent, false);
		}
		CommonMsgEntity msg = msgList.get(position);
		((TextView) view.findViewById(R.id.noti_order_item_msg)).setText(msg.getMessage());
		((TextView) view.findViewById(R.id.noti_order_item_date)).setText(msg.getDate());
		return view;
	}
}
