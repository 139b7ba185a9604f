/*
 * Shows a refreshable XListView whose entries are filtered by a status tab, and copies that tab's
 * label into the title. onCreateView binds the views, then builds the adapter and refresh helper,
 * then reads this year's InshopFestival rows from the local xUtils database. It starts a network
 * request only when that query returns null. resetList puts the list back into its first loading
 * state, and onResume calls it once whenever the application reports an update, clearing the flag
 * afterwards.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.a;
import com.lidroid.xutils.db.sqlite.g;
import com.lidroid.xutils.exception.DbException;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.adapter.GrfListAdapter;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.control.ListRefreshHelper;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.entities.InshopFestival;
import com.solnodor.sellersbussiness.parse.impl.BeanResponseParser;
import com.solnodor.sellersbussiness.task.HttpRequestTask;
import com.solnodor.sellersbussiness.util.LogUtil;

import java.util.Date;
import java.util.List;

public class GrfListFragment extends Fragment{
	ListRefreshHelper refreshHelper;
	View rootView;
	private XListView listView;
	GrfListAdapter adapter;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	Activity activity;
	PopupWindow sortPopupWindow;
	PopupWindow popupWindow;
	TextView titleText;
	private Handler handler = new Handler();
	List<InshopFestival> festivals;
	View.OnClickListener filterClickListener = new GrfFilterClick(this);
	View.OnClickListener sortClickListener = new GrfSortClick(this);
	
	// maps the id of a status tab to its condition code
	final int conditionCode(int id) {
		switch (id) {
		case 2131100219:
			return 10;
		case 2131100220:
			return 110;
		case 2131100221:
			return 120;
		case 2131100222:
			return 140;
		case 2131100223:
			return 70;
		case 2131100224:
			return 100;
		case 2131100225:
			return 30;
		}
		// Any id outside the seven cases gives 1000. A missing "condition" argument reads as 0 and
		// so ends here.
		return 1000;
	}
	
	private void bindViews() {
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.grf_tab_header);
		listView = (XListView) rootView.findViewById(R.id.list);
		titleText = (TextView) rootView.findViewById(R.id.tab_title);
		footerLayout = (RelativeLayout) rootView.findViewById(R.id.grf_list_footer);
	}
	
	/**
	 * Must run after bindViews, because it uses listView, titleText and rootView. festivals is
	 * still null at this point on first creation, so the real list reaches the adapter later, in
	 * loadFestivals.
	 */
	private void setupList() {
		adapter = new GrfListAdapter(getActivity(), listView);
		refreshHelper = new ListRefreshHelper(rootView);
		refreshHelper.setOnRefreshListener(new GrfRefreshListener(this));
		adapter.setRefreshHelper(refreshHelper);
		refreshHelper.show();
		adapter.setFestivals(festivals);
		Bundle bundle = this.getArguments();
		// The "condition" argument is a view id, not a code. It is translated through
		// conditionCode for the adapter, and it is also looked up in a freshly inflated grf_header
		// so that tab's text can become the title. The id therefore has to exist in that header
		// layout.
		if(bundle!=null){
			adapter.setCondition(Integer.valueOf(conditionCode(bundle.getInt("condition"))));
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.grf_header, null);
			TextView btn = ((TextView)view.findViewById(bundle.getInt("condition")));
			titleText.setText(btn.getText());
		}
		adapter.load();
		listView.setAdapter(adapter);
		listView.setXListViewListener(adapter);
		listView.setPullLoadEnable(true);
		headerLayout.setOnClickListener(new GrfHeaderClick(this));
		footerLayout.setOnClickListener(new GrfFooterClick(this));
		listView.setOnItemClickListener(new GrfItemClickListener(this));
	}
	
	/**
	 * Queries rows whose yeraNum equals Date.getYear(). That value counts years from 1900, not the
	 * calendar year.
	 */
	private void loadFestivals() {
		final a db = a.a(getActivity());
		db.b(true);
		try {
			festivals = db.b(g.a(InshopFestival.class).a("yeraNum", "=", Integer.valueOf(new Date().getYear())));
			adapter.setFestivals(festivals);
			// Only a null result triggers the download. The callback is also given db alongside
			// this fragment.
			if (festivals == null) {
				new HttpRequestTask(getActivity(), "http://seller.example/app/order/findFestival", null, new BeanResponseParser(),
						new FestivalCallback(this, db))
						.start(new String[0]);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops both the pull-to-refresh and the load-more animations, then clears the refresh time
	 * label by passing null.
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}
	
	/**
	 * Hides the list, clears its finished flag, re-enables pull loading and sets the same adapter
	 * again. Any exception is logged, not thrown, so a failure partway through leaves the later
	 * steps undone.
	 */
	public void resetList() {
		try {
			stopListRefresh();
			refreshHelper.reset();
			refreshHelper.show();
			this.listView.setVisibility(View.GONE);
			this.listView.setLoadFinished(Boolean.valueOf(false));
			this.listView.setPullLoadEnable(true);
			this.listView.setAdapter(adapter);
	    } catch (Exception e) {
	      LogUtil.error(e.getMessage(), e);
	    }
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout parameters are not applied
		// against a container.
		rootView = inflater.inflate(R.layout.fragment_grf_list, null);
		bindViews();
		setupList();
		// Must follow setupList, because it calls adapter.setFestivals and the adapter is created
		// there.
		loadFestivals();
		return rootView;
	}
	
	@Override
	public void onPause() {
		Log.w("\u767e\u5ea6\u7edf\u8ba1", "GrfListFragment.onPause()");

		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		Log.w("\u767e\u5ea6\u7edf\u8ba1", "GrfListFragment.onResume()");

		super.onResume();
		// The flag is cleared only after resetList has run, so each reported update resets the
		// list exactly once.
		if(MyApplication.getInstance().isUpdateAvailable()){
			resetList();
			MyApplication.getInstance().setUpdateAvailable(false);
		}
		StatService.onResume(this);
	}
}
