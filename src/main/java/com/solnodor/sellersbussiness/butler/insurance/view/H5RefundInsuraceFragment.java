/*
 * Fragment that loads a web page into its inflated layout: shortly after the view is returned, a
 * delayed task builds a query URL from the stored common ticket and hands it to initWebview, while
 * resume and pause are reported to StatService.
 */
package com.solnodor.sellersbussiness.butler.insurance.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.h5.H5Fragment;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class H5RefundInsuraceFragment extends H5Fragment {
	private View baseView;
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null root, so no parent applies the XML root's layout parameters; the
		// view returned by super.onCreateView is not used.
		baseView = inflater.inflate(R.layout.refund_insurance_h5, null);

		// Runs 100 ms later on this Handler's looper, after onCreateView has already returned
		// baseView.
		handler.postDelayed(new Runnable() {
			public void run() {
				String ticket = MyApplication.getInstance().getSpu()
						.getCommonticket();
				// Appending Math.random() gives each load a different query string.
				String url = "http://apps.shop.example/yfx/m/index.do?ticket="
						+ ticket + "&r=" + Math.random();
				initWebview(url);
			}
		}, 100);
		return baseView;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
