/*
 * Shows a searchable, sortable, pull-to-refresh list of promotion gifts. onCreateView inflates the
 * layout, initViews looks up each widget into fields, and initListeners wires the adapter, a
 * RequestLoadingWeb helper and one helper-class listener per control. Each listener is built with
 * this fragment, so most view fields are package-private for those helpers to read and change. The
 * order inflate, find views, attach listeners must hold, since initListeners dereferences the
 * fields that initViews sets. Page visits are reported to StatService in onResume and onPause.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionGiftListAdapter;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;
import com.solnodor.sellersbussiness.butler.promotion.view.PromotionGiftListFragmentHelpers.*;

public class PromotionGiftListFragment extends Fragment {

	/**
	 * Set in onAttach, before any view is created, and kept for the helpers that need the host
	 * Activity.
	 */
	Activity activity;
	private View rootView;
	private XListView listView;
	PromotionGiftListAdapter adapter;
	// 头部控件
	TextView sortText;// 排序文本
	private ImageView sortIcon// 排序图标
			;
	private EditText searchEdit;// 搜索框触发文本框
	// 搜索栏控件
	RelativeLayout searchBar;// 整个搜索栏布局
	EditText keywordEdit;// 搜索关键字输入文本框
	ImageView clearIcon;// 清除搜索关键字的图标
	LinearLayout emptyLayout;
	private TextView clearButton;// 清空按钮
	/* 确认按钮 */private TextView confirmButton;
	// 搜索框编辑事件
	TextWatcher searchWatcher = new GiftSearchWatcher(this);

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Each lookup needs the id to exist in the inflated layout; a missing id leaves the field
		// null and makes initListeners throw on it.
		listView = (XListView) rootView.findViewById(R.id.xListView_refresh);
		// 列表头
		sortText = (TextView) rootView.findViewById(R.id.textView_sort);
		sortIcon = (ImageView) rootView.findViewById(R.id.imageView_sort);
		searchEdit = (EditText) rootView.findViewById(R.id.editText_search);
		// 搜索栏部分
		keywordEdit = (EditText) rootView
				.findViewById(R.id.editText_searchKeyword);
		searchBar = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_searchBar);
		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_empty);
		clearButton = (TextView) rootView.findViewById(R.id.textView_clear);
		confirmButton = (TextView) rootView.findViewById(R.id.textView_confirm);
		clearIcon = (ImageView) rootView.findViewById(R.id.imageView_clear);
	}

	/**
	 * 初始化控件事件
	 */
	private void initListeners() {
		// The adapter is built first so setShowErrorDialog can hand it the helper. Both the
		// refresh and the load-more listeners go through setAgainListener on the same helper, with
		// statuesToInLoading called between the two registrations.
		adapter = new PromotionGiftListAdapter(getActivity(), listView);
		// 基于根视图创建刷新辅助对象
		RequestLoadingWeb helper = new RequestLoadingWeb(rootView);
		// 注册刷新事件
		helper.setAgainListener(new GiftRefreshListener(this));
		// 关联适配器处理刷新
		adapter.setShowErrorDialog(helper);
		// 触发一次刷新
		helper.statuesToInLoading();
		// 注册加载更多事件
		helper.setAgainListener(new GiftLoadListener(this));
		// 关联适配器显示加载进度条
		adapter.onRefresh();
		// 适配器
		listView.setAdapter(adapter);
		// 加载刷新
		listView.setXListViewListener(adapter);
		// 启用加载更多
		listView.setPullLoadEnable(true);
		// 点击列表项
		listView.setOnItemClickListener(new GiftItemClickListener(this));
		// 排序点击事件
		GiftSortClickListener sortClickListener = new GiftSortClickListener(
				this);
		// One listener instance serves both the text and the icon, so a tap on either runs the
		// same sort handler.
		sortText.setOnClickListener(sortClickListener);
		sortIcon.setOnClickListener(sortClickListener);
		// 清除按钮点击
		clearButton.setOnClickListener(new GiftClearClickListener(this));
		// 搜索框触发事件
		searchEdit.setOnTouchListener(new GiftSearchTouchListener(this));
		// 搜索框编辑监听
		keywordEdit.addTextChangedListener(searchWatcher);
		// 清除按钮点击监听
		clearIcon.setOnClickListener(new GiftClearIconClickListener(this));
		// 确认按钮点击
		confirmButton.setOnClickListener(new GiftConfirmClickListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container. This is the same layout resource that PromotionMljListFragment uses.
		rootView = inflater.inflate(R.layout.fragment_promotion_mlj_list, null);
		// 初始化控件
		initViews();
		// 初始化控件事件
		initListeners();
		// 返回根视图
		return rootView;
	}

	@Override
	public void onResume() {
		// Paired with onPause below, which reports the end of the same page visit to StatService.
		Log.w("百度统计", "PromotionOnDiscountListFragment.onResume()");
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "PromotionOnDiscountListFragment.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

}
