/*
 * List screen for one promotion type, chosen by the promType argument. onCreateView inflates the
 * list layout, collects each widget into fields, wires an MljListAdapter, a ListRefreshHelper and
 * one helper-class listener per control, then reads the arguments. The helpers get this fragment
 * and use its package-private fields, including promType, to act on the views. The refresh is
 * triggered during setup, before readArguments runs, so promType keeps its default 0 until setup
 * ends. StatService is notified on resume and pause.
 */
package com.solnodor.sellersbussiness.fragment;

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
import com.solnodor.sellersbussiness.adapter.MljListAdapter;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.XListView;

public class PromotionMljListFragment extends Fragment {

	Activity activity;
	private View rootView;
	private XListView listView;
	MljListAdapter adapter;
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
	TextWatcher searchWatcher = new MljSearchWatcher(this);
	// ================促销类型==============
	/** 促销类型 */int promType;

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The ids match the gift fragment's lookups. Each must exist in the inflated layout, or a
		// later setOnClickListener call throws NullPointerException.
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
		// Setup order: register the refresh listener, attach the helper to the adapter, call
		// refresh(), then register the load-more listener. The load listener is therefore set only
		// after refresh() has been called.
		adapter = new MljListAdapter(getActivity(), listView);
		// 基于根视图创建刷新辅助对象
		ListRefreshHelper helper = new ListRefreshHelper(rootView);
		// 注册刷新事件
		helper.setRefreshListener(new MljRefreshListener(this));
		// 关联适配器处理刷新
		adapter.setRefreshHelper(helper);
		// 触发一次刷新
		helper.refresh();
		// 注册加载更多事件
		helper.setLoadListener(new MljLoadListener(this));
		// 关联适配器显示加载进度条
		adapter.startLoading();
		// 适配器
		listView.setAdapter(adapter);
		// 加载刷新
		listView.setXListViewListener(adapter);
		// 启用加载更多
		listView.setPullLoadEnable(true);
		// 点击列表项
		listView.setOnItemClickListener(new MljItemClickListener(this));
		// 排序点击事件
		MljSortClickListener sortClickListener = new MljSortClickListener(this);
		// A shared instance means tapping either the sort text or its icon runs the same handler.
		sortText.setOnClickListener(sortClickListener);
		sortIcon.setOnClickListener(sortClickListener);
		// 清除按钮点击
		clearButton.setOnClickListener(new MljClearClickListener(this));
		// 搜索框触发事件
		searchEdit.setOnTouchListener(new MljSearchTouchListener(this));
		// 搜索框编辑监听
		keywordEdit.addTextChangedListener(searchWatcher);
		// 清除按钮点击监听
		clearIcon.setOnClickListener(new MljClearIconClickListener(this));
		// 确认按钮点击
		confirmButton.setOnClickListener(new MljConfirmClickListener(this));
	}

	/**
	 * 读取传入参数
	 */
	private void readArguments() {
		// Requires the fragment to be created with an arguments Bundle, since a null bundle throws
		// here. getInt returns 0 when the key is missing, so an absent promType reads as type 0.
		Bundle arguments = getArguments();
		promType = arguments.getInt("promType");
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are ignored. readArguments
		// comes after initListeners, so listener constructors see promType as 0.
		rootView = inflater.inflate(R.layout.fragment_promotion_mlj_list, null);
		// 初始化控件
		initViews();
		// 初始化控件事件
		initListeners();
		// 读取传入参数
		readArguments();
		// 返回根视图
		return rootView;
	}

	@Override
	public void onResume() {
		// Paired with onPause below, which closes the same StatService page visit.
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
