/*
 * Lists the conversation records of the signed-in user (csrId) from the local xUtils database,
 * using a list and an adapter held by MyApplication so the data outlives this fragment. A swipe
 * menu deletes a conversation together with its stored messages. A tap clears that row's unread
 * count on screen and in the database, lowers the host activity's total badge and opens
 * ChatActivity. A MessageRead event from EventBus reloads the list. Resume and pause post OFF and
 * ON to the floating message tip and report page start and end to the stats service.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.service.FlightMsgTipService;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.home.dto.MessageRead;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.XListView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 对话记录
 */
public class TalkRecordsFragment extends Fragment implements XListView.IXListViewListener{

	private XListView xlistView;
	private Handler handler = new Handler();
	private Context mContext;
	private Date lastDate = null;
	private List<TalkRecordsEntity> talkRecordsList = null;
	private MyApplication application;
	private DbUtils db;
	private SharePreferenceUtil spu;
	private BaseTask contractsTask;
	private int totalNoReadNum;
	private TextView chat_totalnum;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		LogUtils.customTagPrefix = "TalkRecordsFragment";
		View mBaseView = inflater.inflate(R.layout.fragment_talkrecords, null);
		// The total unread badge belongs to the host activity's layout, not this fragment's view,
		// so it is looked up through getActivity().
		chat_totalnum = (TextView) getActivity().findViewById(R.id.chat_totalnum);
		initControl(mBaseView);
		initEvent();
		// Registration here is paired with unregister in onDestroyView, so MessageRead events
		// reach only a live view.
		EventBus.getDefault().register(this);
		return mBaseView;
	}

	private void initEvent() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F,0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		xlistView.setMenuCreator(creator);
		xlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				TalkRecordsEntity item = (TalkRecordsEntity) application.getTalkListAdapter().getItem(position);
                switch (index) {
                    case 0:
                        // The creator adds a single menu item, so index 0 is the only case that
                        // can occur.
                        deleteTalkRecord(position);
                        break;
                }
                return false;
			}
		});
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Row 0 is not handled, and adapter items are read at position - 1, one below the list
			// position.
			if(position>0) {
				try {
					// 之后，将指定的联系人那一行的显示的消息数目变为0
					RecentContractsEntity customerBean;
					TextView nomsgnum = (TextView) view.findViewById(R.id.nomsgnum);
					// The empty-text checks keep parseInt away from blank labels; any other
					// non-numeric text is caught as a NumberFormatException below.
					if (!TextUtils.isEmpty(nomsgnum.getText().toString()) && !"".equals(chat_totalnum.getText().toString()) && !"".equals(nomsgnum.getText().toString())) {
						// The total badge drops by this row's count. For example, a total of 5
						// with 2 in this row leaves 3, and the badge stays shown. A result of 0 or
						// less clears and hides it.
						totalNoReadNum = Integer.parseInt(chat_totalnum.getText().toString()) - Integer.parseInt(nomsgnum.getText().toString());
						if(totalNoReadNum > 0){
							chat_totalnum.setText(totalNoReadNum + "");
							chat_totalnum.setVisibility(View.VISIBLE);
						}else{
							chat_totalnum.setText("");
							chat_totalnum.setVisibility(View.GONE);
						}
						nomsgnum.setText("0");
						nomsgnum.setVisibility(View.GONE);
					}
					TalkRecordsEntity talkRecordsEntity = (TalkRecordsEntity) application.getTalkListAdapter().getItem(position - 1);
					customerBean = new RecentContractsEntity();
					customerBean.setUserId(talkRecordsEntity.getUserId());
					customerBean.setUerName(talkRecordsEntity.getUerName());
					customerBean.setCsrRemark(talkRecordsEntity.getCsrRemark());
					customerBean.setLogoUrl(talkRecordsEntity.getLogoUrl());
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("cusinfo", customerBean);
					// The selected customer is stored in preferences before the chat screen
					// starts.
					spu.setCurrentCustomer(talkRecordsEntity.getUserId());
					// 从数据库中取出对话记录并更新未读消息数量
					TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", talkRecordsEntity.getUserId()));
					if(tr!=null){
						tr.setNoReadNum(0);
						db.update(tr, "noReadNum");
					}
					mContext.startActivity(intent);
					AppUtils.acitvityTransition(getActivity(), R.anim.slide_in_right,
							R.anim.slide_out_right);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
				}
			}
		});
	}

	/** 删除与某人的聊天记录，需要从数据库中也要删除
	 * @param position
	 */
	private void deleteTalkRecord(int position) {
        // Finds the stored record for this user and the swiped customer, and all ChatMsgEntity
        // rows whose userId is this user and whose customerId is that customer. Both are deleted,
        // then the adapter row is removed and redrawn. A DbException is only printed, and the row
        // then stays on screen.
        TalkRecordsEntity item = (TalkRecordsEntity) application.getTalkListAdapter().getItem(position);
        try {
            TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).and("userId", "=", item.getUserId()));
            List<ChatMsgEntity> chatMsgEntities = db.findAll(Selector.from(ChatMsgEntity.class).where("userId", "=", spu.getUserId()).and("customerId", "=", talkRecordsEntity.getUserId()));
            db.delete(talkRecordsEntity);
            db.deleteAll(chatMsgEntities);
            application.getTalkListAdapter().remove((TalkRecordsEntity) application.getTalkListAdapter().getItem(position));
            application.getTalkListAdapter().notifyDataSetChanged();
        }catch(DbException e){
            e.printStackTrace();
        }
	}

	/**
	 * Converts density-independent pixels with the current display metrics. For example, 90 dp at
	 * density 2.0 gives 180 px, which is the width of the delete item.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

	private void deleteTalkRecords() {
		
	}
	
	private void initControl(View mBaseView) {
		// The database handle, application and preference wrapper set here are used by every
		// handler that follows, so this must run before initEvent.
		db = DbKit.getDatabase();
		application = (MyApplication) mBaseView.getContext().getApplicationContext();
		spu = new SharePreferenceUtil(getActivity(), "userinfo");
		xlistView = (XListView) mBaseView.findViewById(R.id.talkrecords);
		xlistView.bindEmptyListView(R.drawable.empty_msg, R.string.empty_msg);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(false);
		xlistView.setDivider(null);
		xlistView.setDividerHeight(0);
		// ColorDrawable(0) is fully transparent, so pressed rows show no highlight.
		xlistView.setSelector(new ColorDrawable(0));
	}
	/**
	 * Under EventBus's onEventMainThread naming, this runs on the UI thread, so it can update
	 * views directly.
	 */
	public void onEventMainThread(MessageRead messageRead) {
		if(messageRead.isRead()){
			onRefresh();
		}
	}
	@Override
	public void onRefresh() {
		try {
			stopLoad();
			// The shared list is emptied first so that a reload replaces rows rather than
			// appending duplicates.
			application.getTalkRecordsList().clear();
			// The true flag orders by time descending, newest first. The last row is therefore the
			// oldest, and its time becomes lastDate, the cursor onLoadMore pages back from.
			talkRecordsList = db.findAll(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).orderBy("time", true));
			if (talkRecordsList != null && talkRecordsList.size() > 0) {
				lastDate = talkRecordsList.get(talkRecordsList.size() - 1).getTime();
				// 计算总的未读消息数量
				totalNoReadNum = 0;
				for (TalkRecordsEntity tre : talkRecordsList) {
					if(tre.getNoReadNum() > 0){
						totalNoReadNum += tre.getNoReadNum();
					}
					application.getTalkRecordsList().add(tre);
				}
				if(totalNoReadNum > 0){
					chat_totalnum.setText(totalNoReadNum + "");
					chat_totalnum.setVisibility(View.VISIBLE);
				}
			}
			application.getTalkListAdapter().notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
		  
	}

	@Override
	public void onLoadMore() {
		List<TalkRecordsEntity> moreTalkRecordsList = null;
		try {
			// Fetches at most 20 of this user's records older than lastDate, newest first. A
			// database error leaves the list null, and that is reported as having no more records.
			moreTalkRecordsList = db.findAll(Selector.from(TalkRecordsEntity.class).where("time", "<", lastDate).and("csrId", "=", spu.getUserId()).orderBy("time", true).limit(20));
		} catch (DbException e) {
			com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage());
		} 
		if (moreTalkRecordsList != null && moreTalkRecordsList.size() > 0) {
			lastDate = moreTalkRecordsList.get(moreTalkRecordsList.size() - 1).getTime();
			String today = DateUtils.getToday();
			for (TalkRecordsEntity tre : moreTalkRecordsList) {
				// A date whose first 10 characters equal today's string is cut to the text from
				// index 11 onward, so today's conversations show only that trailing part.
				if (!TextUtils.isEmpty(tre.getDate())&& today.equals(tre.getDate().substring(0, 10))) {
					tre.setDate(tre.getDate().substring(11));
				}
				application.getTalkRecordsList().add(tre);
			}
		} else {
			ToastUtils.toastMessage(getActivity(), "没有更多对话记录了", "i");
		}
		application.getTalkListAdapter().notifyDataSetChanged();
		stopLoad();
	}

	/**
	 * Called from onResume. It resets the list's loading state and reattaches the shared adapter,
	 * and any exception is logged instead of thrown.
	 */
	public void refreshView() {
		try {
			stopLoad();
			xlistView.setPullLoadEnable(false);
			xlistView.startRefresh(false);
			xlistView.setAdapter(application.getTalkListAdapter());
		} catch (Exception e) {
			com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Passing null as the refresh time is what XListView receives whenever loading stops.
		xlistView.setRefreshTime(null);
	}

	@Override
	public void onDestroyView() {
		//页面切换，显示右下角消息提醒
		EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
    @Override
    public void onResume() {
    	Log.w("百度统计", "TalkRecordsFragment.onResume()");
    	// The tip is hidden while this list is visible, since it shows the same unread messages.
    	EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.OFF);
    	super.onResume();
		// Records this fragment as the current page in the "userinfo" preferences on every resume.
		spu.setCurrentFragment("TalkRecordsFragment");
		refreshView();
		StatService.onPageStart(getActivity(), "TalkRecordsFragment");
    }
    @Override
    public void onPause() {
    	Log.w("百度统计", "TalkRecordsFragment.onPause()");
    	//页面切换，显示右下角消息提醒
		EventBus.getDefault().post(FlightMsgTipService.MsgTipDisplay.ON);
		super.onPause();
		StatService.onPageEnd(getActivity(), "TalkRecordsFragment");
		
    }
}
