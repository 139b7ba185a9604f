/*
 * Instant-discount promotion list. onCreateView inflates its own layout, whose ids carry a
 * _discount suffix (plus linearLayout_sort); initViews stores each widget, and initListeners wires
 * an OnDiscountListAdapter, a ListRefreshHelper and helper-class listeners built with this
 * fragment. Unlike the mlj and gift screens, sorting is driven by a click on the whole header
 * layout rather than by a separate text and icon. The package-private fields are the state those
 * helpers read and update. Views must be found before listeners are attached, and StatService is
 * told of each resume and pause.
 */
package com.solnodor.sellersbussiness.fragment;

import android.annotation.SuppressLint;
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
import com.solnodor.sellersbussiness.adapter.OnDiscountListAdapter;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.XListView;

/**
 * 立减促销列表页面
 */
public class PromotionOnDiscountListFragment extends Fragment {
	Activity activity;
	private View rootView;
	private XListView listView;
	OnDiscountListAdapter adapter;
	// ==================头部控件===================
	TextView sortText;// 排序文本
	/**
	 * The header row is the single sort click target. It is private because only initListeners
	 * uses it.
	 */
	private LinearLayout headerLayout;// 列表头整体布局
	private EditText searchEdit;// 搜索框触发文本框
	// ==================搜索栏控件==================
	RelativeLayout searchBar;// 整个搜索栏布局[搜索栏]
	EditText keywordEdit;// 搜索关键字输入文本框[搜索栏]
	ImageView clearIcon;// 清除搜索关键字的图标[搜索栏]
	LinearLayout emptyLayout;// [搜索栏]
	private TextView clearButton;// 清空按钮[搜索栏]
	/** 确认按钮 */
	private TextView confirmButton;
	// 搜索框编辑事件
	TextWatcher searchWatcher = new DiscountSearchWatcher(this);

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// A missing id leaves its field null and makes initListeners throw when it attaches a
		// listener.
		listView = (XListView) rootView
				.findViewById(R.id.xListView_refresh_discount);
		// 列表头
		sortText = (TextView) rootView.findViewById(R.id.textView_sort_discount);
		headerLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_sort);
		searchEdit = (EditText) rootView
				.findViewById(R.id.editText_search_discount);
		// 搜索栏部分
		keywordEdit = (EditText) rootView
				.findViewById(R.id.editText_searchKeyword_discount);
		searchBar = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_searchBar_discount);
		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_empty_discount);
		clearButton = (TextView) rootView
				.findViewById(R.id.textView_clear_discount);
		confirmButton = (TextView) rootView
				.findViewById(R.id.textView_confirm_discount);
		clearIcon = (ImageView) rootView
				.findViewById(R.id.imageView_clear_discount);
	}

	/**
	 * 初始化控件事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initListeners() {
		// The annotation on this method silences lint for the touch listener on searchEdit, which
		// lint flags when touch handling does not also call performClick. The refresh listener is
		// registered and refresh() is fired before the load-more listener is set.
		adapter = new OnDiscountListAdapter(getActivity(), listView);
		// 基于根视图创建刷新辅助对象
		ListRefreshHelper helper = new ListRefreshHelper(rootView);
		// 注册刷新事件
		helper.setRefreshListener(new DiscountRefreshListener(this));
		// 关联适配器处理刷新
		adapter.setRefreshHelper(helper);
		// 触发一次刷新
		helper.refresh();
		// 注册加载更多事件
		helper.setLoadListener(new DiscountLoadListener(this));
		// 关联适配器显示加载进度条
		adapter.startLoading();
		// 适配器
		listView.setAdapter(adapter);
		// 加载刷新
		listView.setXListViewListener(adapter);
		// 启用加载更多
		listView.setPullLoadEnable(true);
		// 点击列表项
		listView.setOnItemClickListener(new DiscountItemClickListener(this));
		// 头部点击事件
		DiscountHeaderClickListener headerClickListener = new DiscountHeaderClickListener(
				this);
		// The header listener receives clicks anywhere on the sort row, including taps on the
		// non-clickable sortText inside it.
		headerLayout.setOnClickListener(headerClickListener);
		// 清除按钮点击
		clearButton.setOnClickListener(new DiscountClearClickListener(this));
		// 搜索框触发事件
		searchEdit.setOnTouchListener(new DiscountSearchTouchListener(this));
		// 搜索框编辑监听
		keywordEdit.addTextChangedListener(searchWatcher);
		// 清除按钮点击监听
		clearIcon.setOnClickListener(new DiscountClearIconClickListener(this));
		// 确认按钮点击
		confirmButton
				.setOnClickListener(new DiscountConfirmClickListener(this));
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
		// the container.
		rootView = inflater.inflate(R.layout.fragment_promotion_ol_list, null);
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
