/*
 * Shows the stored order notifications of one message type and subtype. The rows are
 * CommonMsgEntity records from the local database, shown in a pull-to-refresh list that pages
 * backward in time six rows at a time. onCreateView reads the two types from the arguments,
 * injects the views, sets the title and posts the first load 100 ms later. onRefresh fills
 * MyApplication's pending message list with the newest rows and keeps the time of the oldest one
 * in lastTime. onLoadMore then fetches rows strictly older than lastTime and appends them. The
 * list and its adapter belong to MyApplication, so every screen using them sees the same contents.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.butler.notification.view.NotificationOrderListFragmentHelpers.*;

import java.util.Date;
import java.util.List;

/**
 * 订单通知列表
 * 
 */
public class NotificationOrderListFragment extends Fragment implements XListView.IXListViewListener {   

	/***
	 * 当前列表
	 */
	private XListView listView;
	
	/***
	 * 标题栏
	 */
	@ViewInject(R.id.title_text_content)
	private TextView titleView;
	
	@ViewInject(R.id.header_title_text)
	private TextView editButton;
	
	@ViewInject(R.id.action_image)
	private ImageView actionImage;
	
	Context appContext;

	private Handler handler = new Handler();

	// 依赖的App
	MyApplication app;
	Integer msgType;
	Integer subMsgType;

	/***
	 * 本地数据库
	 */
	private DbUtils dbUtils;
	SharePreferenceUtil userInfoPrefs;
	RequestLoadingWeb listStateHelper;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity();

		LogUtils.customTagPrefix = "NotificationOrderListFragment";

		View mainView = inflater.inflate(R.layout.fragment_notification_order,
				null);
		ViewUtils.inject(this, mainView);
		app = (MyApplication) appContext.getApplicationContext();
		
		// The arguments hold both types as strings, so Integer.valueOf parses them; a missing or
		// non-numeric value throws NumberFormatException and no view is returned.
		msgType = Integer.valueOf(getArguments().getString("msgType"));
		subMsgType = Integer.valueOf(getArguments().getString("subMsgType"));
		
		initViews(mainView);
		bindListeners();
		updateTitle();

		handler.postDelayed(new NotificationOrderDelayedLoader(this), 100);

		return mainView;
	}

	public void onDestroyView() {

		super.onDestroyView();
	}

	
	/**
	 * 重新计算TITLE
	 */
	private void updateTitle() {
		editButton.setText("编辑");

		// A title is set only for system push messages with one of the three subtypes below; any
		// other pair leaves titleView as it is.
		if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType.intValue()) {

			if (CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {
				// 取消订单
				titleView.setText("取消订单提醒");
			} else if (CommonMsgEntity.ORDER_REMIND.equals(subMsgType)) {
				// 下单提醒
				titleView.setText("下单提醒");
			} else if (CommonMsgEntity.PAY_REMIND.equals(subMsgType)) {
				// 付款提醒
				titleView.setText("付款提醒");
			}
			
		}

	}


	// 日志的最后一条
	private Date lastTime = null;
	/**
	 * Holds the page most recently read by onRefresh; lastTime above is the time of the oldest
	 * message loaded so far and stays null until a query returns a row.
	 */
	private List<CommonMsgEntity> messages = null;

	/***
	 * 初始化视图变量
	 * 
	 * @param mainView
	 */
	private void initViews(View mainView) {
		dbUtils = DbKit.getDatabase();

		userInfoPrefs = new SharePreferenceUtil(getActivity(), "userinfo");

		listView = (XListView) mainView.findViewById(R.id.dialog_set_close);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);

		listView.setDivider(null);
		
		listStateHelper = new RequestLoadingWeb(mainView);
		
		// Colour 0 has zero alpha, so pressed items show no highlight.
		listView.setSelector(new ColorDrawable(0x0000000));
	}

	/***
	 * 绑定控件与行为的处理关系
	 */
	private void bindListeners() {

		listView.setOnItemClickListener(new NotificationOrderItemClickListener(this));
		listStateHelper.setAgainListener(new NotificationOrderRefreshListener(this));
		
		editButton.setOnClickListener(new NotificationOrderEditClickListener(this));
		actionImage.setOnClickListener(new NotificationOrderActionClickListener(this));
	}

	
	/*******************************************************
	 * 分页加载的支持内容
	 *******************************************************/
	
	/**
	 * 初始加载或者刷新列表
	 */
	@Override
	public void onRefresh() {
		// Clearing the shared list first makes a refresh replace earlier pages instead of adding
		// to them. orderBy("time", true) sorts newest first, so limit(6) takes the six newest rows
		// and the last row is the oldest; rows from 10:06 down to 10:01 leave lastTime at 10:01.
		// Any exception is only logged, after the list was already cleared.
		try {
			// 清空
			app.getPendingMsgs().clear();
			
			// The cancel-order title covers two stored subtypes, unpaid and paid cancellations, so
			// this branch matches either through an OR group instead of subMsgType itself.
			if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType.intValue() && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {
				// 取消订单时加载2个叶签
				messages = dbUtils.findAll(Selector.from(CommonMsgEntity.class)
						.where("msgType", "=", msgType)
						.and(WhereBuilder.
								b("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
								.or("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)
							)
						.orderBy("time", true).limit(6));
			} else {
				messages = dbUtils.findAll(Selector.from(CommonMsgEntity.class)
						.where("msgType", "=", msgType)
						.and("subMsgType", "=", subMsgType)
						.orderBy("time", true).limit(6));
			}
			
			listStateHelper.statuesToNormal();
			resetListView();

			// The list becomes visible only when rows were found; reload hides it, so an empty
			// result keeps it hidden.
			if (messages != null && messages.size() > 0) {
				lastTime = messages.get(messages.size() - 1).getTime();
				app.getPendingMsgs().addAll(messages);
				app.getPendingMsgAdapter().notifyDataSetChanged();

				// 显示
				listView.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/***
	 * 翻到底部，查询更多消息
	 */
	@Override
	public void onLoadMore() {

		// Uses the same filters as onRefresh plus time < lastTime, so each page starts strictly
		// before the oldest row shown; with lastTime at 10:01 the next call returns up to six
		// older rows and moves lastTime to the oldest of them. A DbException leaves moreList null,
		// which is then handled as no more data.
		List<CommonMsgEntity> moreList = null;
		try {
			if (MessageType.SYSTEM_PUSH_MSG.getMsgType() == msgType.intValue() && CommonMsgEntity.VIRTUAL_CANCEL_ORDER.equals(subMsgType)) {
				// 取消订单时加载2个叶签
				moreList = dbUtils.findAll(Selector.from(CommonMsgEntity.class)
						.where("time", "<", lastTime)
						.and("msgType", "=", msgType)
						.and(WhereBuilder.
								b("subMsgType", " = ", CommonMsgEntity.NOT_PAY_CANCEL_ORDER_REMIND)
								.or("subMsgType", " = ", CommonMsgEntity.PAY_CANCEL_ORDER_REMIND)
							)
						.orderBy("time", true).limit(6));
			} else {
				moreList = dbUtils
						.findAll(Selector.from(CommonMsgEntity.class)
								.where("time", "<", lastTime)
								.and("msgType", "=", msgType)
								.and("subMsgType", "=", subMsgType)
								.orderBy("time", true).limit(6));
			}
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage());
		}

		if (moreList != null && moreList.size() > 0) {
			lastTime = moreList.get(moreList.size() - 1).getTime();
			// 增加
			app.getPendingMsgs().addAll(moreList);
			app.getPendingMsgAdapter().notifyDataSetChanged();
		} else {
			// An empty page leaves lastTime unchanged, so the next pull repeats the same query.
			ToastUtils.toastMessage(getActivity(), "没有更多订单消息了", "i");
		}

		resetListView();
	}

	

	/***
	 * 重新回到本界面
	 */
	public void reload() {
		// Puts the screen back in its loading state: stops header and footer, switches the state
		// helper to loading, hides the list and reattaches the shared adapter. onResume calls it
		// on every return to the foreground; an exception is logged and skips the remaining steps.
		try {

			resetListView();

			// 是否显示空白
			listStateHelper.statuesToNormal();
			listStateHelper.statuesToInLoading();

			// 是否显示列表
			listView.setVisibility(View.GONE);
			listView.startRefresh(false);
			listView.setPullLoadEnable(true);
			listView.setAdapter(app.getPendingMsgAdapter());

		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * Shared by onRefresh, onLoadMore and reload to end header and footer progress and clear the
	 * shown refresh time.
	 */
	private void resetListView() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计", "ContractsFragment.onPause()");
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计", "ContractsFragment.onResume()");
		super.onResume();

		reload();

		StatService.onResume(this);
	}

}
