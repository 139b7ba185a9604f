/*
 * Shows a pull-to-refresh list of customer service representatives for one customer and sends an
 * assignment request when a row is tapped. onCreate reads the customerId extra, builds the
 * adapter, wires the row click and schedules CsrListInitRunnable; every onResume reloads the list
 * through refreshList. The adapter is both the data source and the XListView listener, so loading
 * and paging behaviour lives there. An assignment runs through ImRequestTask with CsrAssignParser
 * and reports to CsrAssignCallback, while onTranResult here does nothing.
 */
package com.solnodor.sellersbussiness.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.adapter.CsrListAdapter;
import com.solnodor.sellersbussiness.bean.im.CsrVo;
import com.solnodor.sellersbussiness.bean.tran.TranObject;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.parse.impl.CsrAssignParser;
import com.solnodor.sellersbussiness.task.ImRequestTask;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPreferences;

import java.util.HashMap;

@ContentView(R.layout.csr_list_activity)
public class CsrListActivity extends BaseActivity 
{
	@ViewInject(R.id.csr_list_lv)
	private XListView listView;
	private Context context;
	private Handler handler = new Handler();
	
	/**
	 * Taken from the launching intent once in onCreate and sent with every assignment request.
	 */
	private String customerId;
	CsrListAdapter adapter;
	
	private void assignCsr(CsrVo csr)
	{
		// Login name and token are read from the "userinfo" preferences at tap time, so they
		// reflect the current session.
		UserPreferences userPrefs = new UserPreferences(this, "userinfo");
		HashMap<Object, Object> parmers = new HashMap<Object, Object>();
		
		parmers.put("", userPrefs.getLoginName());
		parmers.put("", userPrefs.getLoginToken());
		parmers.put("", csr.getId());
		parmers.put("customerId", customerId);
		
		ImRequestTask asgnCsrTask = new ImRequestTask(this, "", parmers, new CsrAssignParser(), new CsrAssignCallback(this));
		asgnCsrTask.start(new String[0]);
	}
	
	private void setupItemClick()
	{
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The tapped item is fetched through the list itself and cast to CsrVo, so every
				// row the list reports must hold a CsrVo.
				CsrVo csr = (CsrVo)parent.getItemAtPosition(position);
				assignCsr(csr);
			}});
	}
	
	private void initListView()
	{
		// The adapter gets the list view too, and it is installed as the list's listener before
		// any data is loaded.
		adapter = new CsrListAdapter(context, listView);
		
		listView.setXListViewListener(adapter);
		// Load-more stays off until refreshList has loaded data and turns it on.
		listView.setPullLoadEnable(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// A fully transparent selector hides the tap highlight, and with the divider removed rows
		// sit flush.
		listView.setSelector(new ColorDrawable(0x00000000));
	}
	
	@OnClick(R.id.csr_return_icon)
	public void csrReturnIconOnclick(View v)
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this);
		
		context = this;
		
		Bundle extras = this.getIntent().getExtras();
		// The intent must carry extras; customerId is null when the "customerId" key is absent.
		customerId = extras.getString("customerId");
		
		initListView();
		setupItemClick();
		
		// The initial work is posted to run 100 ms after onCreate returns, on the main thread.
		handler.postDelayed(new CsrListInitRunnable(this), 100);
	}
	
	public void refreshList()
	{
		try
		{
			// Data is loaded before the adapter is attached; any exception is logged and leaves
			// the list as it was.
			adapter.loadData();

			listView.setAdapter(adapter);
			listView.setXListViewListener(adapter);
			listView.setPullLoadEnable(true);
		}
		catch(Exception ex)
		{
			LogUtil.error(ex.getMessage(), ex);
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
		
		// Runs on every resume, including the first one right after onCreate, so the list is
		// reloaded each time the screen returns.
		refreshList();
		
		StatService.onResume(this);
	}

	@Override
	public void onTranResult(TranObject result) {
	}
}
