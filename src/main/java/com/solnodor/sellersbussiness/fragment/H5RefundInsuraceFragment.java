/*
 * Reuses H5Fragment but returns its own refund-insurance view, then gives an H5InitTask to the
 * handler to run 100 ms later. Pause and resume are reported to StatService after the superclass
 * calls.
 */
package com.solnodor.sellersbussiness.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;

@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
public class H5RefundInsuraceFragment extends H5Fragment {
	private View rootView;

	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    // The parent's returned view is discarded; only the side effects of its onCreateView are
	    // kept.
	    super.onCreateView(inflater,container,savedInstanceState);
		rootView = inflater.inflate(R.layout.layout_h5_refund_insurance, null);
		handler.postDelayed(new H5InitTask(this), 100);
		return rootView;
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
