package com.solnodor.sellersbussiness.butler.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.tracker.ChatTracker;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.views.TitleBarView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatFragment extends Fragment {

	private static final String TAGLEFT = "TalkRecordsFragment";
	private static final String TAGRIGHT = "ContractsFragment";
	
	private static FragmentManager fm;
	private ChatManager chatManager;

	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private View popView;

	private View mBaseView;
	
	@ViewInject(R.id.title_bar)
	private TitleBarView mTitleBarView;

	private LinearLayout status_online;
	private LinearLayout status_leaveaway;
	private LinearLayout status_suppend;
	private LinearLayout status_offline;
	
	private TextView chat_totalnum;
	
	private SharePreferenceUtil spu;
	private Activity mContext;
	
	private Handler handler = new Handler();
	private DbUtils db;
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private List<TalkRecordsEntity> talkRecordsList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		this.inflater = inflater;
		mBaseView = inflater.inflate(R.layout.fragment_news_father, null);
		ViewUtils.inject(this, mBaseView);
		chatManager = ChatManager.getInstance(mContext);
		db = DbKit.getDatabase();
		chat_totalnum = (TextView) mContext.findViewById(R.id.chat_totalnum);
		fm = getFragmentManager(); 
		handler.postDelayed(new Runnable() {
			  public void run() { 
				  initControl();
					initEvent();
					mTitleBarView.getTitleLeft().performClick(); //触发点击事件
			  }
		},100);
		return mBaseView;
	}
	
	protected void initControl() {
		popView = inflater.inflate(R.layout.userstatus_pop, null);
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		status_online = (LinearLayout) popView.findViewById(R.id.status_online);
		status_leaveaway = (LinearLayout) popView.findViewById(R.id.status_leaveaway);
		status_suppend = (LinearLayout) popView.findViewById(R.id.status_suppend);
		status_offline = (LinearLayout) popView.findViewById(R.id.status_offline);
		status_online.setOnClickListener(new StatusListener());
		status_leaveaway.setOnClickListener(new StatusListener());
		status_suppend.setOnClickListener(new StatusListener());
		status_offline.setOnClickListener(new StatusListener());
	}

	public void handleSwitch(boolean isLogin, final boolean isGetOfflineMsg) {
		if(isLogin){
			chatManager.chatLogin(new ChatManager.ChatManagerCallBack() {
				
				@Override
				public void handle(List list) {
					
				}

				@Override
				public void handle(Object... obj) {
					if(isGetOfflineMsg){
						getOfflineMsg();
					}
				}
			});
		}else {
			if(isGetOfflineMsg){
				getOfflineMsg();
			}
		}
	}

	public void showPop(View parent, int x, int y) {
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x,
				y + parent.getHeight() - 25);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public TitleBarView getmTitleBarView() {
		return mTitleBarView;
	}

	
	private void initEvent() {
		mTitleBarView.getImagebuttonRela().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				showPop(v, x, y);
				StatService.onEvent(mContext, "ChatSwitchstateClick", "切换状态", 1);
			}
		});
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消息
				if(mTitleBarView.getTitleLeft().isEnabled()){
					mTitleBarView.getTitleLeft().setEnabled(false);
					mTitleBarView.getTitleRight().setEnabled(true);
					if(spu == null){
						spu = new SharePreferenceUtil(mContext, "userinfo");
					}
					spu.setCurrentFragment(TAGLEFT);
					try{
						FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction(); 
						TalkRecordsFragment mleftFragment = new TalkRecordsFragment(); 
						mTransaction.replace(R.id.child_fragment, mleftFragment, TAGLEFT); 
						mTransaction.commitAllowingStateLoss();
					}catch(Exception e){
						
					}
				}
			}
		});
		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTitleBarView.getTitleRight().isEnabled()){
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					if(spu == null){
						spu = new SharePreferenceUtil(mContext, "userinfo");
					}
					spu.setCurrentFragment(TAGRIGHT);
					FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction(); 
					ContractsGroupFragment mleftFragment = new ContractsGroupFragment(); 
					mTransaction.replace(R.id.child_fragment, mleftFragment, TAGRIGHT); 
					mTransaction.commitAllowingStateLoss();
				}
				StatService.onEvent(mContext, "ChatContactsClick", "联系人PV", 1);
			}
		});
		mTitleBarView.getSettingIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(spu.getTicket())){
					Intent intent = new Intent(getActivity(), GroupManagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isSettingIcon", true);
					intent.putExtra("settingIcon", bundle);
					startActivity(intent);
				}else {
					DialogUtils.getCallbackConfirmDialog(mContext, "您还未登陆在线客服!", new DialogUtils.YesCallback(){
						public void callback(){
							
						}});
				}
				StatService.onEvent(mContext, "ChatSettingClick", "设置", 1);
			}
		});
		
	}
	
	
	@Override
	public void onResume(){
		ChatTracker.trackChatPage();
		Log.w("百度统计","ChatFragment.onResume()");
		super.onResume();
		spu = new SharePreferenceUtil(mContext, "userinfo");
		int status = spu.getUserStatus();
		if(status == UserStatus.online.getUserStatus()){
			mTitleBarView.getUserstatus().setBackgroundResource(
					R.drawable.state1);
		}else if(status == UserStatus.offline.getUserStatus()){
			mTitleBarView.getUserstatus().setBackgroundResource(
					R.drawable.state3);
		}else if(status == UserStatus.hangUp.getUserStatus()){
			mTitleBarView.getUserstatus().setBackgroundResource(
					R.drawable.state4);
		}else if(status == UserStatus.leave.getUserStatus()){
			mTitleBarView.getUserstatus().setBackgroundResource(
					R.drawable.state2);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnodor.sellersbussiness.status");
		mContext.registerReceiver(offlineReceiver, intentFilter);
		StatService.onResume(this);
	}
	
	public void onPause(){
		Log.w("百度统计","ChatFragment.onPause()");
		super.onPause();
		mContext.unregisterReceiver(offlineReceiver);
		StatService.onPause(this);
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		// 清空子FragmentManager,重新附加时会创建新的
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (IllegalArgumentException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	public class StatusListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.status_online:

				mTitleBarView.getUserstatus().setBackgroundResource(
						R.drawable.state1);
				if(spu.getUserStatus() == UserStatus.offline.getUserStatus()){
					ChatFragment.this.handleSwitch(true, true);
				}else if(spu.getUserStatus() == UserStatus.hangUp.getUserStatus()){
					ChatFragment.this.handleSwitch(false, true);
				}
				Constants.CHAT_STATUS = UserStatus.online.getUserStatus();
				spu.setUserStatus(Constants.CHAT_STATUS);
				chatManager.heartBeat();
				popupWindow.dismiss();
				break;
			case R.id.status_leaveaway:
				mTitleBarView.getUserstatus().setBackgroundResource(
						R.drawable.state2);
				if(spu.getUserStatus() == UserStatus.offline.getUserStatus()){
					ChatFragment.this.handleSwitch(true, true);
				}else if(spu.getUserStatus() == UserStatus.hangUp.getUserStatus()){
					ChatFragment.this.handleSwitch(false, true);
				}
				Constants.CHAT_STATUS = UserStatus.leave.getUserStatus();
				spu.setUserStatus(Constants.CHAT_STATUS);
				chatManager.heartBeat();
				popupWindow.dismiss();
				break;
			case R.id.status_suppend:
				mTitleBarView.getUserstatus().setBackgroundResource(
						R.drawable.state4);
				if(spu.getUserStatus() == UserStatus.offline.getUserStatus()){
					ChatFragment.this.handleSwitch(true, false);
				}
				Constants.CHAT_STATUS = UserStatus.hangUp.getUserStatus();
				spu.setUserStatus(Constants.CHAT_STATUS);
				chatManager.heartBeat();
				popupWindow.dismiss();
				break;
			case R.id.status_offline:
				mTitleBarView.getUserstatus().setBackgroundResource(
						R.drawable.state3);
				Constants.CHAT_STATUS = UserStatus.offline.getUserStatus();
				spu.setUserStatus(Constants.CHAT_STATUS);
				chatManager.heartBeat();
				chatManager.logout();
				
				popupWindow.dismiss();
				break;
			}
		}
	}
	
	//Broadcast for user status changes
	protected BroadcastReceiver offlineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.solnodor.sellersbussiness.status".equals(intent.getAction())){
				int status = intent.getIntExtra("userstatus", 0);
				if(status == UserStatus.offline.getUserStatus()){
					mTitleBarView.getUserstatus().setBackgroundResource(
							R.drawable.state3);
				}else if(status == UserStatus.online.getUserStatus()){
					mTitleBarView.getUserstatus().setBackgroundResource(
							R.drawable.state1);
				}
			}
		}

	};

	public void getOfflineMsg()  {
		chatManager.getRecentContracts(new ChatManager.ChatManagerCallBack() {
			
			@Override
			public void handle(List list) {
				try {
					if(list != null && list.size() > 0){
						int num = 0;
						for(int i = 0;i<list.size();i++){
							RecentContractsEntity rc = (RecentContractsEntity) list.get(i);
							if(rc.getOfflineNum() > 0){
								num += 1;
							}
						}
						atomicInteger = new AtomicInteger(num);
						chatManager.getOfflineMsg(new ChatManager.ChatManagerCallBack() {
							
							@Override
							public void handle(List offineList) {
								try {
									if(offineList != null){
										//逐条保存离线消息
										for(int j = 0;j<offineList.size();j++){
											ChatMsgEntity offlineMsg = (ChatMsgEntity) offineList.get(j);
											offlineMsg.setFromOrTo(ChatManager.getFromOrTo(SendType.customerToCSR, offlineMsg.getMessage()));
											offlineMsg.setOnline(true);
											db.saveBindingId(offlineMsg);
										}
									}
									//更新
									for(int i = 0;i<list.size();i++){
										RecentContractsEntity rc = (RecentContractsEntity) list.get(i);
										if(rc.getOfflineNum() > 0){
											String csrId = spu.getUserId();
											ChatMsgEntity offlineMsg = db.findFirst(Selector.from(ChatMsgEntity.class).where("userId", "=", csrId).and("customerId", "=", rc.userId).orderBy("date",true));
											TalkRecordsEntity tr = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", csrId).and("userId", "=", rc.userId));
											TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
											if(offlineMsg != null){
												if(tr == null){
													talkRecordsEntity.setUserId(offlineMsg.getCustomerId());
													RecentContractsEntity rce = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", csrId).and("userId", "=", offlineMsg.getCustomerId()));
													if(rce == null){ rce = rc; }
													talkRecordsEntity.setUerName(rce.getUerName());
													talkRecordsEntity.setCsrRemark(rce.getCsrRemark());
													talkRecordsEntity.setDate(DateUtils.getDateEN());
													talkRecordsEntity.setLogoUrl(rce.getLogoUrl());
													talkRecordsEntity.setTime(new Date());
													talkRecordsEntity.setCsrId(csrId);
													talkRecordsEntity.setNoReadNum(rc.getOfflineNum());
													talkRecordsEntity.setFileType(offlineMsg.fileType);
													talkRecordsEntity.setFileName(offlineMsg.fileName);
													talkRecordsEntity.setLastNoReadMessage(offlineMsg.getMessage());
													try {
														db.saveBindingId(talkRecordsEntity);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}else {
													tr.setLastNoReadMessage(offlineMsg.getMessage());
													tr.setTime(new Date());
													tr.setFileType(offlineMsg.fileType);
													tr.setFileName(offlineMsg.fileName);
													tr.setDate(DateUtils.getDateEN());
													tr.setNoReadNum(tr.getNoReadNum()+rc.getOfflineNum());
													try {
														db.update(tr, null);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}
											if(TAGLEFT.equals(spu.getCurrentFragment())){
												if(tr != null){
													if(MyApplication.getInstance().getTalkRecordsList().contains(tr)){
														MyApplication.getInstance().getTalkRecordsList().remove(tr);
													}
													MyApplication.getInstance().getTalkRecordsList().add(0,tr);
													MyApplication.getInstance().getTalkListAdapter().notifyDataSetChanged();
													chat_totalnum.setVisibility(View.VISIBLE);
												}else {
													MyApplication.getInstance().getTalkRecordsList().add(0,talkRecordsEntity);
													MyApplication.getInstance().getTalkListAdapter().notifyDataSetChanged();
													chat_totalnum.setVisibility(View.VISIBLE);
												}
											}
											atomicInteger.decrementAndGet();
											if(atomicInteger.get() == 0){
												talkRecordsList =  db.findAll(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).orderBy("time",true));
												if (null!=talkRecordsList&&talkRecordsList.size()>0) {
													int totalNoReadNum = 0;
													for (TalkRecordsEntity tre : talkRecordsList) {
														if (tre.getNoReadNum() > 0) {
															totalNoReadNum += tre.getNoReadNum(); // 未读消息统计
														}
													}
													if (totalNoReadNum > 0) {
														chat_totalnum.setText(""+totalNoReadNum); // 会话未读消息统计
														chat_totalnum.setVisibility(View.VISIBLE);
													}
												}
											}
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void handle(Object... obj) {

							}
						});
						if(atomicInteger.get() == 0 && num == 0 ){
							talkRecordsList =  db.findAll(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId()).orderBy("time",true));
							if (null!=talkRecordsList&&talkRecordsList.size()>0) {
								int totalNoReadNum = 0;
								for (TalkRecordsEntity tre : talkRecordsList) {
									if (tre.getNoReadNum() > 0) {
										totalNoReadNum += tre.getNoReadNum(); // 未读消息统计
									}
								}
								if (totalNoReadNum > 0) {
									chat_totalnum.setText(""+totalNoReadNum); // 会话未读消息统计
									chat_totalnum.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void handle(Object... obj) {

			}
		});
		
	}

}
