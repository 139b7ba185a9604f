package com.solnodor.sellersbussiness.butler.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.message.MessageHandleTemplate;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationCateItemVo;

import java.util.List;

/**
 * Notice categories with their unread order reminders counted from the database: by message
 * type, by sub-type when one is set, and both cancel sub-types for VIRTUAL_CANCEL_ORDER. A
 * category without a message type (back-office notices) shows no count.
 */
public class NotificationCateAdapter extends BaseAdapter {
	private Context context;
	private List<NotificationCateItemVo> cateList;

	public NotificationCateAdapter(Context context, List<NotificationCateItemVo> cateList) {
		this.context = context;
		this.cateList = cateList;
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.notification_cate_list_item, parent, false);
		}
		NotificationCateItemVo cate = cateList.get(position);
		((TextView) view.findViewById(R.id.notlist_item_cate_name)).setText(cate.getName());
		long noReadNum = 0;
		if (cate.getMsgType() != null) {
			MessageHandleTemplate messages = MessageHandleTemplate.getInstance(context);
			if (cate.getSubMsgType() == null) {
				noReadNum = messages.getNoReadNums(cate.getMsgType());
			} else if (CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(cate.getSubMsgType())) {
				noReadNum = messages.getNoReadNums(cate.getMsgType(), CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
						+ messages.getNoReadNums(cate.getMsgType(), CommonMsgEntity.PAY_CANCEL_ORDER_REMIND);
			} else {
				noReadNum = messages.getNoReadNums(cate.getMsgType(), cate.getSubMsgType());
			}
		}
		TextView noReadView = (TextView) view.findViewById(R.id.noti_totalnum);
		noReadView.setText(String.valueOf(noReadNum));
		noReadView.setVisibility(noReadNum > 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}
