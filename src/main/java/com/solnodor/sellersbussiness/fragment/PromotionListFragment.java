/*
 * Main promotion screen. After inflating its layout it injects the title bar through xUtils
 * annotations, then posts a CountLoadTask to run 100 ms later. requestCounts sends two independent
 * HTTP requests, for type 0 and type 1, and each reply goes to a CountCallback that carries its
 * own type. bindTitleListeners attaches helper listeners to the title bar's left, center and right
 * areas, so it can only run after injection has set titleBar. On detach the support Fragment's
 * child fragment manager field is cleared by reflection.
 */
package com.solnodor.sellersbussiness.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.control.PromotionTitleBarView;
import com.solnodor.sellersbussiness.http.HttpRequestTask;
import com.solnodor.sellersbussiness.parse.impl.BeanResponseParser;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 促销-列表主界面
 */
public class PromotionListFragment extends Fragment {

	Activity activity;
	private View rootView;
	@ViewInject(R.id.PromotionTitleBarView_promotion_list)
	PromotionTitleBarView titleBar;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the fragment; the delayed count task runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * 绑定标题点击事件
	 */
	final void bindTitleListeners() {
		// 左/返回
		titleBar.getTitleLeft().setOnClickListener(
				new TitleLeftClickListener(this));
		// 中间
		titleBar.getTitleCenter().setOnClickListener(
				new TitleCenterClickListener(this));
		// 右
		titleBar.getTitleRight().setOnClickListener(
				new TitleRightClickListener(this));
	}

	/**
	 * 请求促销数量
	 * 
	 * @param promType
	 *            :0-满立降;1-满赠礼
	 */
	private void requestCount(Integer promType) {
		// Any failure while reading the merchant id or while building or sending the request is
		// logged and swallowed. One failed count therefore does not stop the other call in
		// requestCounts.
		try {
			Long merchantId = new UserPrefs(activity, "userinfo")
					.getMerchantId();
			// 构建请求参数
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("merchantId", merchantId);// 设置商家id
			String openUrl = null;
			// Unboxes promType: 0 selects the first count endpoint and every other value the
			// second, so only 0 and 1 are meaningful; a null value throws here and is caught
			// below.
			if (promType == 0)
				openUrl = "http://seller.example/app/promotion/countMljNumber";
			else
				openUrl = "http://seller.example/app/promotion/countGiftNumber";
			// 初始化请求任务
			HttpRequestTask requestTask = new HttpRequestTask(activity, openUrl,
					params, new BeanResponseParser(), new CountCallback(this,
							promType));
			// 发出请求
			requestTask.send(new String[0]);
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
		}
	}

	final void requestCounts() {
		// The two requests are sent back to back, and each CountCallback carries its own promType
		// so the two responses can be told apart.
		requestCount(0);
		requestCount(1);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Null parent, so the root's XML layout params are not resolved against the container; the
		// InflateParams suppression on this method covers that.
		rootView = inflater.inflate(R.layout.fragment_promotion_list, null);
		// 把Fragment中的控件注入
		ViewUtils.inject(this, rootView);
		// 延迟100毫秒开始查询每个促销项的数量
		handler.postDelayed(new CountLoadTask(this), 100);
		// ViewUtils.inject has already filled titleBar by the time the posted count task runs.
		return rootView;
	}

	@Override
	public void onDetach() {
		// super.onDetach runs first, so the reflection below happens after the framework's own
		// detach work.
		super.onDetach();
		// 通过反射清空子 FragmentManager
		try {
			// getDeclaredField only sees fields declared on Fragment itself. If the field is
			// absent, NoSuchFieldException is logged and detach still completes.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (IllegalArgumentException e) {
			LogUtil.error(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			LogUtil.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LogUtil.error(e.getMessage(), e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
