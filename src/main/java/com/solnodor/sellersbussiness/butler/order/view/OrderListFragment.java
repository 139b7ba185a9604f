/*
 * Lists orders through OrderListAdapter in a pull-to-refresh XListView, with sort and filter
 * buttons and an optional mode for checking a chat buyer's orders. onCreateView inflates the
 * layout, finds the views and runs initList. initList reads the arguments, sets the adapter's
 * condition and buyer, starts the first load and binds the click listeners. The adapter is also
 * the list's refresh and load-more listener, so paging happens there. onResume reloads only when
 * the application's notifications flag is set, and then clears it.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.order.adapter.OrderListAdapter;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.butler.order.view.OrderListFragmentHelpers.*;

/**
 * 订单数据列表
 *
 */
public class OrderListFragment extends Fragment {

	/**
	 * 当前列表控件
	 */
	private XListView listView;

	RelativeLayout sortLayout;

	RelativeLayout filterLayout;

	TextView conditionText;

	View rootView;

	PopupWindow sortPopup, filterPopup;
	OrderListAdapter adapter;
	Activity activity;

	final int indexOfCondition(int condition) {
		// Maps a menu view id to an adapter condition index: order_list_condition_2 to _8 (the ids
		// the home counters and the chat order check pass) map to 2 through 8, and any other id,
		// including 0 when the argument is absent, maps to 1.
		int index = 1;
		switch (condition) {
			case R.id.order_list_condition_2: index = 2; break;
			case R.id.order_list_condition_3: index = 3; break;
			case R.id.order_list_condition_4: index = 4; break;
			case R.id.order_list_condition_5: index = 5; break;
			case R.id.order_list_condition_6: index = 6; break;
			case R.id.order_list_condition_7: index = 7; break;
			case R.id.order_list_condition_8: index = 8; break;
			default: index = 1; break;
		}

		return index;
	}

	/**
	 * Both listeners are built with this fragment when it is constructed, before any view exists.
	 */
	View.OnClickListener sortClickListener = new OrderListSortButtonListener(this);

	View.OnClickListener filterClickListener = new OrderListFilterButtonListener(this);

	private void initViews() {

		sortLayout = (RelativeLayout) rootView.findViewById(2131100405);
		listView = (XListView) rootView.findViewById(2131100409);
		conditionText = (TextView) rootView.findViewById(R.id.filter_type_name);
		filterLayout = (RelativeLayout) rootView.findViewById(2131100407);
	}

	RequestLoadingWeb listHelper;
	
	private void initList() {
		// 初始化
		adapter = new OrderListAdapter(getActivity(),listView);
		listHelper = new RequestLoadingWeb(rootView);
		listHelper.setAgainListener(new OrderListRefreshListener(this));
		adapter.setShowErrorDialog(listHelper);
		listHelper.statuesToInLoading();

		// 传递过来的状态调整
		Bundle bundle = getArguments();
		if(bundle != null) {

			// 状态
			adapter.setCondition( indexOfCondition(bundle.getInt("condition")) );
			// 核对订单（聊天）：只列出聊天中这位买家的订单
			if (bundle.getBoolean("is_check_order_view")) {
				// Only in check mode is the adapter limited to the buyer id from
				// "current_user_id".
				adapter.setEndUserId(bundle.getLong("current_user_id"));
			}
			// 标题
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View orderMenuView = inflater.inflate(R.layout.fragment_order_menu,null);
			TextView selectedTextView = (TextView)orderMenuView.findViewById(bundle.getInt("condition"));
			this.conditionText.setText(selectedTextView.getText());
		}

		// The first load is requested before the adapter is attached to the list.
		adapter.onRefresh();
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(adapter);
		listView.setPullLoadEnable(true);

		// 绑定按钮
		sortLayout.setOnClickListener(new OrderListSortClickListener(this));

		// 绑定按钮
		filterLayout.setOnClickListener(new OrderListFilterClickListener(this));

		// 绑定条目
		listView.setOnItemClickListener(new OrderListItemClickListener(this));

		// 核对订单（聊天）：选中的订单由按钮发给买家
		if (bundle != null && bundle.getBoolean("is_check_order_view")) {
			rootView.findViewById(R.id.check_order_btn_view).setVisibility(View.VISIBLE);
			// The listener is not kept in a field; it is built with the list and the send button.
			new OrderCheckListener(this, listView, (Button) rootView.findViewById(R.id.btn_check_order));
		}

	}
	
	/***
	 * 重置列表，准备重新加载
	 */
	private void resetList() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}

	/***
	 * 重新回到本界面
	 */
	public void reload(){
		// Returns the screen to its loading state: stops header and footer, resets the state
		// helper to loading, hides the list and reattaches the same adapter. An exception is
		// logged and skips the remaining steps.
		try {
			resetList();

			// 是否显示空白
			listHelper.statuesToNormal();
			listHelper.statuesToInLoading();

			// 是否显示列表
			listView.setVisibility(View.GONE);
			listView.startRefresh(false);
			listView.setPullLoadEnable(true);
			listView.setAdapter(adapter);

		} catch(Exception ex) {
			LogUtils.e(ex.getMessage(),ex);
		}

	}

	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_list,null);

		initViews();
		initList();
		
		return rootView;
	}

	@Override
	public void onPause() {
		Log.w("百度统计","OrderListFragment.onPause()");
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计","OrderListFragment.onResume()");
		super.onResume();

		// 返回的时候重来
		if(MyApplication.getInstance().isNotificationsEnabled()) {
			reload();
			// 恢复
			MyApplication.getInstance().setNotificationsEnabled(false);
		}

		StatService.onResume(this);
	}
}
