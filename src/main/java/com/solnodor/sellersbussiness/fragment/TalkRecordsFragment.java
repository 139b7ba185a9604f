package com.solnodor.sellersbussiness.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.control.XListView;
import com.solnodor.sellersbussiness.control.XListViewListener;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.util.DateUtils;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.ToastUtils;

import java.util.Date;
import java.util.List;

/**
 * Conversation list backed by the application-wide record list and adapter, so the data outlives
 * this fragment.
 */
public class TalkRecordsFragment extends Fragment implements XListViewListener{

	Context context;
	int unreadCount ;
	TextView unreadBadge;
	private XListView listView;
	private Handler handler = new Handler();
	private Date lastTime = null;
	private List<TalkRecordsEntity> records = null;
	MyApplication app;
	UserPrefs userInfoPrefs;
	DbUtils dbManager;
	/** 初始化界面 */
	private void initViews(View view){
		// DbUtils setup is repeated on each view creation.
		dbManager = DbUtils.create(context);
		dbManager.b(true);
		dbManager.a(false);
		app = (MyApplication)view.getContext().getApplicationContext();
		userInfoPrefs = new UserPrefs(getActivity(), "userinfo");
		listView = (XListView)view.findViewById(R.id.xListView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(0));
		
	}
	/** 绑定事件*/
	private void bindListeners() {
		listView.setOnItemClickListener(new TalkItemClickListener(this));
	}
	
	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(null);
	}
	/**
	 * 下拉
	 */
	@Override
	public void onRefresh() {
		try {
			stopRefreshing();
			// Refresh reloads every record for the current user from the database into the shared
			// list. The list is cleared first so rows are not duplicated.
			app.getTalkRecords().clear();
			records = dbManager.b(Selector.from(TalkRecordsEntity.class)
					.a("csrId","=",userInfoPrefs.getUserId()).orderBy("time", true)
					);
			if(records!=null && records.size()>0){
				// Records are sorted by time with the true flag, so the last element marks where
				// load-more continues. The "<" filter in onLoadMore assumes this is a descending
				// sort.
				lastTime = records.get(records.size()-1).getTime();
				unreadCount = 0;
				for (TalkRecordsEntity record : records) {
					if(record.getNoReadNum()>0){
						unreadCount+=record.getNoReadNum();
					}
					app.getTalkRecords().add(record);
				}
				// The badge is only shown, never hidden, so a count that drops to zero leaves the
				// old number visible.
				if(unreadCount > 0){
					unreadBadge.setText(""+unreadCount);
					unreadBadge.setVisibility(View.VISIBLE);
				}
				app.getTalkAdapter().notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		List<TalkRecordsEntity> temp = null;
		try {
			// Pages of 20 records older than lastTime. If no refresh has run, lastTime is null and
			// the comparison may match nothing.
			temp = dbManager.b(Selector
					.from(TalkRecordsEntity.class)
					.a("time","<",lastTime)
					.b("csrId","=",userInfoPrefs.getUserId()).orderBy("time", true).a(20));
		} catch (DbException e) {
			LogUtil.logMessage(e.getMessage());
		}
		if(temp != null && temp.size()>0){
			lastTime = temp.get(temp.size()-1).getTime();
			String nowTimeStr = DateUtils.getToday();
			for (TalkRecordsEntity user : temp) {
				// Today's dates are shortened to their time part. This assumes the format
				// "yyyy-MM-dd HH:mm…", where the first 10 characters are the date and the time
				// starts at index 11. For example, "2020-01-02 13:45" becomes "13:45".
				if(!TextUtils.isEmpty(user.getDate()) && nowTimeStr.equals(user.getDate().substring(0, 10))){
					user.setDate(user.getDate().substring(11));
				}
				app.getTalkRecords().add(user);
			}
			app.getTalkAdapter().notifyDataSetChanged();
		} else{
			ToastUtils.show(getActivity(), "没有更多对话记录了", "i");
		}
		stopRefreshing();
	}
	
	
	public void resetList(){
		try{
			stopRefreshing();
			// Both pull actions are disabled each time the page resumes, so onRefresh and
			// onLoadMore only run if enabled elsewhere.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			listView.setAdapter(app.getTalkAdapter());
		}catch(Exception e){
			LogUtil.logError(e.getMessage(), e);
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	context = getActivity();
    	LogUtils.customTagPrefix = "TalkRecordsFragment";
    	// Inflating with a null parent drops the root layout params from the XML.
    	View view = inflater.inflate(R.layout.fragment_talk_records, null);
    	unreadBadge = (TextView)getActivity().findViewById(R.id.msg_unreadNum);
		initViews(view);
		bindListeners();
		// The first load is delayed 100 ms, after view creation returns.
		handler.postDelayed(new InitialLoadRunnable(this), 100L);
		return view;
    }
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records this page as the current one in the user prefs.
		userInfoPrefs.setCurrentPage("TalkRecordsFragment");
		resetList();
		StatService.onResume(this);
	}
}
