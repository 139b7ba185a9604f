/*
 * Lists products through ProductListAdapter in a pull-to-refresh XListView, filtered by a search
 * keyword and a product status from the arguments. onCreateView finds the list and runs initList.
 * initList sets up the adapter and starts its load, makes the adapter the list's refresh listener
 * and binds item clicks. onResume reloads only when the application's logged-in flag is set, then
 * sets it back to false.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.adapter.ProductListAdapter;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.commons.StringUtils;

/**
 * 商品数据列表
 *
 */
public class ProductListFragment extends Fragment {

	/**
	 * 当前列表控件
	 */
	private XListView listView;

	ProductListAdapter adapter;

	private View rootView;

	private ListRefreshHelper listHelper;
	
	Activity activity;
	
	private void initViews() {
		listView = (XListView) rootView.findViewById(R.id.searchResultListView);
	}

	private void initList() {
		// 初始化
		adapter = new ProductListAdapter(getActivity(), listView);
		listHelper = new ListRefreshHelper(rootView);
		listHelper.setOnRefreshListener(new ProductListRefreshListener(this));
		adapter.setListHelper(listHelper);
		listHelper.showLoading();

		// 传过来
		Bundle bundle = getArguments();
		// getArguments must not be null here. The keyword is passed on only when non-empty, and a
		// missing productStatus reads as 0.
		String productSearch = bundle.getString("productSearch");
		if (!StringUtils.isEmpty(productSearch)) {
			adapter.setSearchKeyword(productSearch);
		}
		int productStatus = bundle.getInt("productStatus");
		adapter.setProductStatus(productStatus);

		// Loading starts before the adapter is attached to the list.
		adapter.loadData();

		listView.setAdapter(adapter);
		listView.setXListViewListener(adapter);
		listView.setPullLoadEnable(true);

		bindItemClick();
	}

	/***
	 * 重置列表，准备重新加载
	 */
	private void resetList() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}

	public void bindItemClick() {
		listView.setOnItemClickListener(new ProductListItemClickListener(this));
	}

	/***
	 * 重新回到本界面
	 */
	public void reload() {
		// Hides every state of listHelper, shows its loading state, hides the list, clears the
		// list's loading flag and reattaches the adapter. An exception is only logged and skips
		// the remaining steps.
		try {
			resetList();

			// 是否显示空白
			this.listHelper.hideAll();
			this.listHelper.showLoading();

			// 是否显示列表
			listView.setVisibility(View.GONE);
			listView.setLoading(false);
			// 是否可以加载多页
			listView.setPullLoadEnable(true);
			listView.setAdapter(adapter);

		} catch (Exception ex) {
			LogUtil.logException(ex.getMessage(), ex);
		}
	}

	@Override
	public void onAttach(Activity activity) {

		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_product_list, null);

		initViews();
		initList();

		return rootView;
	}

	@Override
	public void onPause() {
		Log.w("百度统计", "ProductListFragment.onPause()");
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计", "ProductListFragment.onResume()");
		super.onResume();

		// 返回的时候重来
		if (MyApplication.getInstance().isLoggedIn()) {
			// After one reload the flag is set back to false, so later resumes keep the current
			// list.
			reload();
			// 恢复
			MyApplication.getInstance().setLoggedIn(false);
		}

		StatService.onResume(this);
	}
}
