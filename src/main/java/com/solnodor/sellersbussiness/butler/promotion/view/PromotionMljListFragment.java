/*
 * Shows a pull-to-refresh list of promotions with a date filter and a keyword search, and opens a
 * detail screen for a tapped row. onCreateView inflates the layout, binds views in initView, wires
 * the adapter and every listener in addListener, and then reads the promotion type from the
 * arguments. PromotionMljListAdapter owns the data and the loading. The fragment only passes it
 * the search text through setCondition and asks it to reload through onRefresh. Two search bars
 * take turns being visible: a plain entry field, and a condition box with cancel, clear and search
 * controls.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.promotion.adapter.PromotionMljListAdapter;
import com.solnodor.sellersbussiness.butler.promotion.tracker.PromotionTracker;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;
import com.solnodor.sellersbussiness.platform.views.XListView;

public class PromotionMljListFragment extends Fragment{

	/**
	 * Host activity, stored in onAttach. It is the context for the detail Intent and the date
	 * dialog, and both are created only from click handlers that run after attach.
	 */
	private Activity activity;
	private View baseView;
	private XListView listView;
	private PromotionMljListAdapter adapter;
	private TextView queryData;
	private ImageView queryDateImage;
	/**
	 * Read from the arguments in initData and passed unchanged to the detail screen.
	 */
	private int promType;
	/**
	 * Default search bar. It is visible until the entry field is touched and is never shown at the
	 * same time as searchConditionLo_2.
	 */
	private RelativeLayout searchConditionLo_1 ;
	private LinearLayout searchConditionLo_2 ;
	private TextView searchCancel ;
	private TextView search ;
	private ImageView searchClear ;
	private EditText searchConditionEditText ;
	private EditText searchEditText ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null root, the layout is not attached here; the fragment framework adds the
		// returned view to the container.
		baseView = inflater.inflate(R.layout.promotion_manlijian_list, null);			
		// initView must run before addListener, which uses the bound view fields. initData can
		// come last because promType is read only when a row is tapped.
		initView();
		addListener();
		initData();
		return baseView;
	}

	private void initView(){
		listView = (XListView) baseView.findViewById(R.id.promotion_manlijian_list);
		queryData =  (TextView)baseView.findViewById(R.id.mlj_query_data);
		queryDateImage =  (ImageView)baseView.findViewById(R.id.mlj_query_data_img);
		searchEditText =  (EditText)baseView.findViewById(R.id.mlj_search_edit_text);
		searchConditionEditText =  (EditText)baseView.findViewById(R.id.mlj_search_condition_edit_text);
		searchConditionLo_1 = (RelativeLayout)baseView.findViewById(R.id.mlj_search_condition_lo_1);
		searchConditionLo_2 = (LinearLayout) baseView.findViewById(R.id.mlj_search_condition_lo_2); 
		searchCancel = (TextView) baseView.findViewById(R.id.mlj_search_cancel);
		search = (TextView) baseView.findViewById(R.id.mlj_search);
		searchClear = (ImageView) baseView.findViewById(R.id.mlj_search_clear);
	}

	private void initData(){
		// Needs an arguments Bundle, or this throws; if the key is absent, getInt yields 0.
		promType = getArguments().getInt("promType");
	}

	private void addListener() {
		// The adapter also receives the list view and is set below as the XListView listener, so
		// pull gestures reach it directly.
		adapter = new PromotionMljListAdapter(getActivity(),listView);
		View view = baseView;
		// Wraps the root view and is handed to the adapter, which drives its states; its retry
		// button calls onRefresh again.
		RequestLoadingWeb showErrorDialog = new RequestLoadingWeb(view);
		showErrorDialog.setAgainListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onRefresh();			
			}
		});

		adapter.setShowErrorDialog(showErrorDialog);
		// Put into the loading state before the first onRefresh, so the screen shows progress
		// while the initial request runs.
		showErrorDialog.statuesToInLoading();
		showErrorDialog.setAgainListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onRefresh();			
			}
		});

		// The first load starts before the adapter is attached to the list.
		adapter.onRefresh();
		listView.setAdapter(adapter);
		listView.setXListViewListener(adapter);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();
				// Indexes are shifted by one: list position 1 maps to adapter item 0, so the first
				// data row sits at position 1.
				bundle.putLong("promId", adapter.getItem(position - 1).getId());	
				bundle.putInt("promType", promType);
				bundle.putInt("fullType", adapter.getItem(position - 1).getFullMinusType());
				Intent intent = new Intent(activity, PromotionMljGiftDetailActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}

		});
		// One listener is shared by the date label and its icon, so tapping either opens the same
		// dialog, which receives the label and the adapter.
		View.OnClickListener selectDate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PromotionDateDialogView(activity,PromotionMljListFragment.this.queryData,adapter, true).show();
			}
		};
		queryData.setOnClickListener(selectDate);
		queryDateImage.setOnClickListener(selectDate);
		
		//  取消查询条件
		searchCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchConditionLo_1.setVisibility(View.VISIBLE) ;
				searchConditionLo_2.setVisibility(View.GONE) ;
				// The text is emptied first, so setCondition receives an empty string and the
				// following onRefresh reloads without a filter. setText also fires the
				// TextWatcher, which hides the clear icon.
				searchConditionEditText.setText("") ;
				adapter.setCondition(searchConditionEditText.getText().toString());
				adapter.onRefresh();
			}
		});
		// 显示查询条件输入框
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the entry field never handles it itself;
				// it only switches to the condition bar.
				searchConditionLo_1.setVisibility(View.GONE) ;	
				searchConditionLo_2.setVisibility(View.VISIBLE) ;	
				searchConditionEditText.setFocusable(true);
				return true;
			}
		});
		searchConditionEditText.addTextChangedListener(searchInputTextWatcherListener) ;
		//  清空查询条件
		searchClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only empties the box; the adapter keeps its previous condition until search
				// or cancel is tapped.
				searchConditionEditText.setText("");
				searchConditionEditText.setFocusable(true);
			}
		});
		//  商品查询
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed; an empty box searches with an empty
				// condition.
				adapter.setCondition(searchConditionEditText.getText().toString());
				adapter.onRefresh();
				
			}
		});
	}

	/**
	 * Shows the clear icon only while the condition box holds text. INVISIBLE, unlike GONE, keeps
	 * the bar's layout from shifting. onTextChanged and afterTextChanged both apply the same
	 * check.
	 */
	TextWatcher searchInputTextWatcherListener  = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
			String searchCondition = searchConditionEditText.getText().toString() ;
			if(StringUtils.isEmpty(searchCondition)){
				searchClear.setVisibility(View.INVISIBLE) ;
			}else{
				searchClear.setVisibility(View.VISIBLE) ;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String searchCondition = searchConditionEditText.getText().toString() ;
			if(StringUtils.isEmpty(searchCondition)){
				searchClear.setVisibility(View.INVISIBLE) ;
			}else{
				searchClear.setVisibility(View.VISIBLE) ;
			}
			
		}
	};
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity ;
		super.onAttach(activity);
	}


	@Override
	public void onResume() {
		// The tracker call runs before super.onResume. onPageStart and onPageEnd use the same page
		// name, which the statistics service needs in order to pair them.
		PromotionTracker.trackMljPage();
		Log.w("百度统计", "PromotionOnDiscountListFragment.onResume()");
		super.onResume();
		StatService.onPageStart(this.getActivity(), "PromotionOnDiscountListFragment");
	}
	@Override
	public void onPause() {
		Log.w("百度统计", "PromotionOnDiscountListFragment.onPause()");
		super.onPause();
		StatService.onPageEnd(this.getActivity(), "PromotionOnDiscountListFragment");
	}

}
