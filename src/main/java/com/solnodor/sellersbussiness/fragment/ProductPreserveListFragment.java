/*
 * Holds the product maintenance screen: a title bar, a search box with a clear button, a filter
 * button and a content layout with submit and cancel actions. onCreateView inflates and injects
 * the views, then posts ProductPreserveDelayedLoader 100 ms later. Each click and text handler is
 * a separate listener class built with this fragment.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.control.ProductTitleBarView;
import com.solnodor.sellersbussiness.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 商品列表
 *
 */
public class ProductPreserveListFragment extends Fragment {

	/**
	 * 标题控件
	 */
	@ViewInject(2131100462)
	ProductTitleBarView titleBar;

	/**
	 * 搜索控件
	 */
	@ViewInject(R.id.searchLayout)
	RelativeLayout searchLayout;

	/**
	 * 返回条件的布局
	 */
	@ViewInject(R.id.wp_product_preserve_content)
	LinearLayout contentLayout;

	/**
	 * 搜索输入框
	 */
	@ViewInject(R.id.searchInput)
	EditText searchInput;
	
	/**
	 * 搜索清除按钮
	 */
	@ViewInject(R.id.searchClear)
	private ImageView clearImage;
	
	/**
	 * 筛选按钮
	 */
	@ViewInject(R.id.filterImage)
	ImageView filterImage;
	
	/**
	 * 确定按钮
	 */
	@ViewInject(R.id.submit_text_view)
	private TextView submitText;

	/**
	 * 取消文本
	 */
	@ViewInject(R.id.wp_product_preserve_cancel)
	TextView cancelText;
	
	
	private Handler handler = new Handler();
	private View rootView;
	
	/***
	 * 绑定标题的菜单处理关系
	 */
	final void bindListeners() {

		/*****************************
		 * 标题栏
		 *****************************/
		titleBar.getTitleLeft().setOnClickListener(new ProductPreserveLeftClickListener(this));
		titleBar.getTitleRight().setOnClickListener(new ProductPreserveRightClickListener(this));

		/*******
		 * 搜索栏
		 ********/
		clearImage.setOnClickListener(new ProductPreserveClearClickListener(this));
		// textWatcher exists from construction, but searchInput and the other views stay null
		// until ViewUtils.inject runs. bindListeners therefore has to be called after
		// onCreateView.
		searchInput.addTextChangedListener(textWatcher);
		//搜索
		filterImage.setOnClickListener(new ProductPreserveFilterClickListener(this));
		//查询按钮
		submitText.setOnClickListener(new ProductPreserveSubmitClickListener(this));
		//取消
		cancelText.setOnClickListener(new ProductPreserveCancelClickListener(this));
	}
	
	/**
	 * Package-private like most injected views, so classes in this package, such as the listeners
	 * built with this fragment, can read and set it.
	 */
	String keyword;
	
	/**
	 * 搜索关键字的变化处理
	 */
	TextWatcher textWatcher = new ProductPreserveTextWatcher(this);
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}



	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.fragment_product_preserve_list,null);
		ViewUtils.inject(this,rootView);

		// The loader runs 100 ms later on the handler, after this method has returned the view.
		handler.postDelayed(new ProductPreserveDelayedLoader(this),100);
		
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private child fragment manager after detach, so a
			// later attach builds a new one instead of keeping the one bound to the old activity.
			// A missing or unwritable field is only logged.
			Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
			f.set(this, null);
		} catch(IllegalArgumentException ex) {
			LogUtil.logException(ex.getMessage(),ex);
		} catch (NoSuchFieldException ex) {
			LogUtil.logException(ex.getMessage(),ex);
		} catch (IllegalAccessException ex) {
			LogUtil.logException(ex.getMessage(),ex);
		}
	}

	@Override
	public void onPause() {
		Log.w("百度统计","ProductPreserveListFragment.onPause()");
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计","ProductPreserveListFragment.onResume()");
		super.onResume();


		StatService.onResume(this);
	}
}
