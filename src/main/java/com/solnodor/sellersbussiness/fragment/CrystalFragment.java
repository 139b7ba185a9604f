/*
 * Inflates the crystal page, fills the annotated crystalBar field by injection, and hands a
 * CrystalInitTask to the fragment's handler to run 100 ms later.
 */
package com.solnodor.sellersbussiness.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.control.CrystalBarView;

public class CrystalFragment extends Fragment {
	@ViewInject(R.id.crystal_page_bar)
	CrystalBarView crystalBar;
	private View rootView;
	private Handler handler = new Handler();

	/**
	 * Reads crystalBar, so it works only after the injection in onCreateView has filled that
	 * field. The left and right title views each get their own click handler that holds this
	 * fragment.
	 */
	final void bindListeners() {
		crystalBar.getTitleLeft().setOnClickListener(new TitleLeftClick(this));
		crystalBar.getTitleRight().setOnClickListener(
				new TitleRightClick(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_crystal, null);
		// bind the @ViewInject fields
		com.lidroid.xutils.h.a(this, rootView);

		handler.postDelayed(new CrystalInitTask(this), 100);
		return rootView;
	}
}
