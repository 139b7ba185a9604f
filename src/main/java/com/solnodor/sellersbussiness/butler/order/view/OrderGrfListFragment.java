/*
 * Holds an order screen whose list type and condition come from the arguments. onCreateView
 * injects the title bar, reads orderOrGrf and condition, then posts OrderGrfDelayedLoader 100 ms
 * later. onDestroyView removes pending handler work so that loader cannot run against a destroyed
 * view.
 */
package com.solnodor.sellersbussiness.butler.order.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.butler.order.view.OrderGrfListFragmentHelpers.*;

import java.lang.reflect.Field;

/**
 * 订单数据列表
 *
 */
public class OrderGrfListFragment extends Fragment {

	/**
	 * 标题控件
	 */
	@ViewInject(2131100403)
	OrderTitleBarView titleBar;
	
	/**
	 * Both stay 0 when there are no arguments, and Bundle.getInt also gives 0 for a missing key.
	 */
	int orderOrGrf,condition;
	Bundle arguments;
	private Handler handler = new Handler();
	private View rootView;
	
	/***
	 * 绑定标题的菜单处理关系
	 */
	final void bindTitleListeners() {
		
		titleBar.getTitleLeft().setOnClickListener(new OrderGrfLeftClickListener(this));
		titleBar.getTitleRight().setOnClickListener(new OrderGrfRightClickListener(this));
		
	}

	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}



	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.fragment_order_grf,null);
		ViewUtils.inject(this,rootView);

		arguments = getArguments();
		if(arguments != null) {
			orderOrGrf = arguments.getInt("orderOrGrf");
			condition = arguments.getInt("condition");

		}

		
		handler.postDelayed(new OrderGrfDelayedLoader(this),100);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// A null token removes every callback and message, including the delayed loader if it has
		// not run yet.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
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
			LogUtils.e(ex.getMessage(),ex);
		} catch (NoSuchFieldException ex) {
			LogUtils.e(ex.getMessage(),ex);
		} catch (IllegalAccessException ex) {
			LogUtils.e(ex.getMessage(),ex);
		}
	}

	@Override
	public void onPause() {
		Log.w("百度统计","OrderGrfListFragment.onPause()");
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("百度统计","OrderGrfListFragment.onResume()");
		super.onResume();


		StatService.onResume(this);
	}
}
