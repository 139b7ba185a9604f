/*
 * Shows the top level of notification categories. Each onCreateView clears the application's
 * shared category list and adds two fixed entries: "订单提醒" with the system push message type and
 * "后台通知" with no type. Because the list is cleared first, a recreated view adds no duplicates. The
 * adapter also belongs to the application, and onResume redraws it from the shared list each time
 * the screen returns. Item clicks go to NotificationCateItemClickListener, built with this
 * fragment.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.notification.adapter.NotificationCateAdapter;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationCateItemVo;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.butler.notification.view.NotificationTopCateFragmentHelpers.*;

/**
 * 最顶层的推送通知分类
 *
 */
public class NotificationTopCateFragment extends Fragment {	

	/**
	 * 用户信息
	 */
	SharePreferenceUtil userInfoPrefs;
	
	/**
	 * 当前列表数据
	 */
	@ViewInject(R.id.ws_listview)
	protected ListView listView;
	
	@ViewInject(R.id.title_text_content)
	private TextView titleText;
	
	@ViewInject(R.id.header_title_text)
	private TextView subtitleText;
	
	@ViewInject(R.id.action_image)
	private ImageView arrowImage;
	
	private MyApplication app;

	private Context context;
	
	/**
	 * Null until onCreateView takes it from MyApplication.
	 */
	private NotificationCateAdapter adapter = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_ws_list,
				container, false);
		
		ViewUtils.inject(this, mainView);
		context = getActivity();
		
		app = (MyApplication) getActivity().getApplication();
		userInfoPrefs = new SharePreferenceUtil(context, "userinfo");
		
		// 重置
		resetTitle();
		
		// 填充
		app.getNotificationCates().clear();
		app.getNotificationCates().add(new NotificationCateItemVo("订单提醒", MessageType.SYSTEM_PUSH_MSG.getMsgType(), null));
		app.getNotificationCates().add(new NotificationCateItemVo("后台通知", null, null));
		
		adapter = app.getNotificationCateAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// 绑定条目
		listView.setOnItemClickListener(new NotificationCateItemClickListener(this));
		
		return mainView;
	}

	/**
	 * The category screen shows no arrow and an empty subtitle; only the title text is set.
	 */
	private void resetTitle() {		
		this.arrowImage.setVisibility(View.GONE);
		this.subtitleText.setText("");
		titleText.setText("所有通知");
		
	}	
	
	/**
	 * Needs onCreateView to have run first, since adapter is null before then.
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshAdapter();
	
		StatService.onResume(this);
	}
}
