package com.solnodor.sellersbussiness.butler.im.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.util.List;

/**
 * The message box in the chat screen's title bar: shows how many messages of the other
 * customers are unread; tapping it goes back to the conversation list.
 */
public class MessageBox {

	private TextView unreadMsgCount;
	private SharePreferenceUtil spu;
	private DbUtils db;
	/** the customer being chatted with; his messages are not counted */
	private String customerId;

	public MessageBox(final Activity activity, FrameLayout msgBoxLayout, ImageView msgBoxIcon,
			TextView unreadMsgCount, SharePreferenceUtil spu, DbUtils db) {
		this.unreadMsgCount = unreadMsgCount;
		this.spu = spu;
		this.db = db;
		msgBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				AppUtils.acitvityTransition(activity, R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
	}

	public void init(String customerId) {
		this.customerId = customerId;
		showUnreadMsgCount();
	}

	public void showUnreadMsgCount() {
		int count = 0;
		try {
			List<TalkRecordsEntity> records = db.findAll(Selector.from(TalkRecordsEntity.class)
					.where("csrId", "=", spu.getUserId()));
			if (records != null) {
				for (TalkRecordsEntity record : records) {
					if (!TextUtils.equals(record.getUserId(), customerId)) {
						count += record.getNoReadNum();
					}
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (count > 0) {
			unreadMsgCount.setText(count > 99 ? "99+" : String.valueOf(count));
			unreadMsgCount.setVisibility(View.VISIBLE);
		} else {
			unreadMsgCount.setVisibility(View.GONE);
		}
	}
}
