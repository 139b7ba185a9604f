package com.solnodor.sellersbussiness.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.application.MyApplication;
import com.solnodor.sellersbussiness.appcommons.data.message.UnreadCounter;
import com.solnodor.sellersbussiness.bean.im.ChatMessageBean;
import com.solnodor.sellersbussiness.bean.im.ChatMessageResult;
import com.solnodor.sellersbussiness.bean.im.MessageType;
import com.solnodor.sellersbussiness.bean.im.SendType;
import com.solnodor.sellersbussiness.bean.tran.TranObject;
import com.solnodor.sellersbussiness.chat.ChatCallback;
import com.solnodor.sellersbussiness.chat.ChatManager;
import com.solnodor.sellersbussiness.chat.ChatSessionHelper;
import com.solnodor.sellersbussiness.config.EmotionConfig;
import com.solnodor.sellersbussiness.entities.ChatMsgEntity;
import com.solnodor.sellersbussiness.entities.RecentContractsEntity;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.fragment.ChatFragment;
import com.solnodor.sellersbussiness.fragment.HomeFragment;
import com.solnodor.sellersbussiness.fragment.NotificationTopCateFragment;
import com.solnodor.sellersbussiness.fragment.OrderGrfListFragment;
import com.solnodor.sellersbussiness.net.HttpRequestTask;
import com.solnodor.sellersbussiness.parse.impl.PromotionDetailParser;
import com.solnodor.sellersbussiness.service.NetworkStateListenService;
import com.solnodor.sellersbussiness.service.UserOnlinePolingService;
import com.solnodor.sellersbussiness.state.AppState;
import com.solnodor.sellersbussiness.util.ChatHelper;
import com.solnodor.sellersbussiness.util.DateUtils;
import com.solnodor.sellersbussiness.util.DialogUtil;
import com.solnodor.sellersbussiness.util.LoginHelper;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

	
	@ViewInject(R.id.layout_content) private RelativeLayout contentLayout;
	@ViewInject(R.id.button_home) private ImageButton homeButton;
	@ViewInject(R.id.button_order) private ImageButton orderButton;
	@ViewInject(R.id.base_badge) TextView badgeText;
	@ViewInject(R.id.button_chat) private ImageButton chatButton;
	@ViewInject(R.id.button_notification) private ImageButton notificationButton;
	@ViewInject(R.id.notify_badge) private TextView notifyBadge;
	@ViewInject(R.id.button_more) private ImageButton moreButton;
	@ViewInject(R.id.base_gallery) Gallery menuGallery;
	
	Context context;
	DbUtils dbManager;
	public View currentButton;
	UserPrefs userPrefs;
	MyApplication app;
	ChatManager chatManager;
	Dialog dialog;	
	private List<TalkRecordsEntity> talkRecords = null;
	private Handler handler = new Handler();
	AtomicInteger counter = new AtomicInteger(0);
	private ConnectionMonitor connectionMonitor;
	
	protected BroadcastReceiver messageReceiver = new MessageReceiver(this);
	

	protected BroadcastReceiver exitReceiver = new ExitReceiver(this);
	
	private void loadStoreInfo(Context context){
		UserPrefs userPrefs=new UserPrefs(this, "userinfo");
		
		// 存放请求参数
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("merchantId", userPrefs.getMerchantId());

		String urlTicket = "http://merchant.example/app/home/getStoreInfo.do";
		PromotionDetailParser transaction = new PromotionDetailParser();
		HttpRequestTask task = new HttpRequestTask(this, urlTicket, params,
				transaction, new StoreInfoCallback2(this,context,userPrefs));
		task.execute();
	}
	
	private void showOrderList(View v) {
		if (!userPrefs.isLoggedIn()) {
			LoginHelper.getInstance(this).login(this,  userPrefs.getUserId(), new PopupCallback(this, v));
		} else {
			userPrefs.setCurrentFragment("OrderGrfListFragment");
			FragmentActivity activity = this;
			FragmentManager manager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.fragment_container, new OrderGrfListFragment(), "MainActivity");
			transaction.commitAllowingStateLoss();
			setTabSelected(v);
		}
	}
	
	final void showMessageDialog(String title, String message) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.chat_dialog_order_phone);
		dialog.getWindow().setGravity(Gravity.CENTER);
		TextView titleTextView = (TextView) dialog.getWindow().findViewById(R.id.chat_dialog_order_string);
		TextView messageTextView = (TextView) dialog.getWindow().findViewById(R.id.chat_dialog_order_phone);
		titleTextView.setText(title);
		messageTextView.setText(message);
		dialog.getWindow().findViewById(R.id.chat_dialog_order_phone).setOnClickListener(  new DialogOkListener(this)
		);
	}

	final void setTabSelected(View v) {
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
			if(currentButton.getId() == R.id.button_more){
				moreButton.setBackgroundResource(R.drawable.chat_more_highlight);
			}
			if(currentButton.getId() == R.id.button_notification){
				notificationButton.setBackgroundResource(R.drawable.group_sort_high_icon);
			}
			if(currentButton.getId() == R.id.button_home){
				homeButton.setBackgroundResource(R.drawable.home_icon_nor);
			}
			if(currentButton.getId() == R.id.button_order){
				orderButton.setBackgroundResource(R.drawable.group_icon_nor);
			}
			if(currentButton.getId() == R.id.button_chat){
				chatButton.setBackgroundResource(R.drawable.chat_main_highlight);
			}
		}
		if ((badgeText.getVisibility() == 0 && v.getId() == R.id.button_chat)||(v.getId() == R.id.button_more)) {
			// stays clickable
		} else {
			v.setEnabled(false);
		}
		currentButton = v;
		if(v.getId() == R.id.button_more){
			moreButton.setBackgroundResource(R.drawable.chat_more_highlight_onclick);
	    }
		if(v.getId() == R.id.button_notification){
			notificationButton.setBackgroundResource(R.drawable.chat_more_nor_onclick);
		}
		if(v.getId() == R.id.button_home){
			homeButton.setBackgroundResource(R.drawable.home_icon_pre);
		}
		if(v.getId() == R.id.button_order){
			orderButton.setBackgroundResource(R.drawable.group_icon_pre);
		}
		if(v.getId() == R.id.button_chat){
			chatButton.setBackgroundResource(R.drawable.chat_main_highlight_onclick);
		}
	}

	final void initChatServices() {
		registerChatListener();
		ChatSessionHelper.startSession(this);
		ChatSessionHelper.loadSession(this);
		ChatSessionHelper.bindSession(this);
		scheduleChatDelay();
		scheduleOtherDelay();
	}

	private void scheduleChatDelay() {
		handler.postDelayed(new ChatDelayTask(this), 100L);
	}

	private void scheduleOtherDelay() {
		handler.postDelayed(new OtherDelayTask(this), 100L);
	}

	final void selectDefaultTab() {
		// without extras the home tab is opened
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			homeButton.performClick();
		}
	}

	public ChatMsgEntity buildChatMsgEntity(ChatMessageBean chatMessageBean) {
		int from = 1;
		if (chatMessageBean.sendType == SendType.customerToCSR) {
			from = 0;
		} else {
			from = 1;
		}
		
		ChatMsgEntity chatMessageEntity = new ChatMsgEntity();
		chatMessageEntity.setMessage(chatMessageBean.messageBody);
		chatMessageEntity.setFromOrTo(from);
		chatMessageEntity.setTime(new Date());
		chatMessageEntity.setDate(chatMessageBean.sendTime);
		chatMessageEntity.setFileType(chatMessageBean.fileType);
		chatMessageEntity.setFileName(chatMessageBean.fileName);
		chatMessageEntity.setCustomerId(chatMessageBean.customerId);
		chatMessageEntity.setUserId(userPrefs.getUserId());
		chatMessageEntity.setCustomerId(chatMessageBean.customerId);
		chatMessageEntity.setMsgId(chatMessageBean.msgId);
		
		RecentContractsEntity rce;
		try {
			rce = dbManager.findFirst(Selector.from(RecentContractsEntity.class).a("csrId", "=", userPrefs.getUserId()).b("userId","=", chatMessageBean.customerId) );
			
			if(rce!=null){
				chatMessageEntity.setLogoUrl(rce.getLogoUrl());
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		chatMessageEntity.setOnline(true);

		return chatMessageEntity;
	}

	public void refreshUnreadCount() {
		try {
			talkRecords = dbManager.findAll(Selector.from(TalkRecordsEntity.class).a("csrId", "=", userPrefs.getUserId()).orderBy("time",true));
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		if(talkRecords!=null && talkRecords.size()>0){
			int unreadCount = 0;
			for(TalkRecordsEntity entity:talkRecords){
				
				if (entity.getNoReadNum()>0 ) {
					unreadCount+=entity.getNoReadNum();
				}
			}

			if (unreadCount>0) {
				badgeText.setText(""+unreadCount);
				badgeText.setVisibility(View.VISIBLE);
				chatButton.setEnabled(true);
				
			}
		}
		
		UnreadCounter counter = new UnreadCounter(context);
		long count = counter.getUnread();
		if (count > 0) {
			notifyBadge.setVisibility(View.VISIBLE);
			notifyBadge.setText(""+count);
		}else{
			notifyBadge.setVisibility(View.GONE);
		}
	}


	protected void handleMessages(TranObject trObject) {
		if (AppState.exiting)
			return;

		ChatMessageResult msgResult = (ChatMessageResult) trObject.object;
		List<ChatMessageBean> msgList = msgResult.msgs;

		
		if (msgList != null && msgList.size()>0) {

			try {
				for (int i = 0, size = msgList.size(); i < size; i++) {
					ChatMessageBean messageBean = msgList.get(i);
					
					if(messageBean.messageType == MessageType.SYSTEM_PUSH_MSG){
						UnreadCounter counter = new UnreadCounter(context);
						counter.addMessage(messageBean);						
					} else {
						//登录错误
						if (messageBean.result == 1 && !userPrefs.isKickedOut() && !AppState.exiting) {
							if (messageBean.errorCode == MessageType.ALREADY_LOGIN.getMsgType()) {
								userPrefs.setSessionExpired(true);
								DialogUtil.showDialog(MainActivity.this, "\u8be5\u5728\u7ebf\u5ba2\u670d\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u624b\u673a\u6216\u7535\u8111\u5ba2\u6237\u7aef\u767b\u9646\uff0c\u60a8\u88ab\u8e22\u4e0b\u7ebf\u4e86!", "\u91cd\u65b0\u767b\u9646", "\u8fd4\u56de",new ReloginListener(
										MainActivity.this), new CancelListener(
										MainActivity.this));
							} else if (messageBean.errorCode == MessageType.SSO_LOGIN_INVAIL.getMsgType() && !AppState.exiting) {
								userPrefs.setSessionExpired(true);
								new StartActivity().autoLogin(context,null);
							}else if (messageBean.errorCode == MessageType.USER_INVAIL.getMsgType() && !AppState.exiting) {
								userPrefs.setSessionExpired(true);
								new StartActivity().autoLogin(context,null);
							}else if(messageBean.errorCode == MessageType.CERTIFICATE_OVERDATE.getMsgType()){
								//加密key失效
								chatManager.setCallback((ChatCallback) null);
							}
							
						} else {
							ChatMsgEntity chatMessageEntity = buildChatMsgEntity(messageBean);
							
							// messages from another client id are marked for upload
							if(!userPrefs.getCid().equals(messageBean.cid)){
								chatMessageEntity.setCid(messageBean.cid);
								chatMessageEntity.setUpload(true);
							}

							
							TalkRecordsEntity talkRecordsEntity =dbManager.findFirst(Selector.from(
										TalkRecordsEntity.class).a("csrId",
										"=", userPrefs.getUserId()).b(
										"userId", "=", messageBean.customerId));
							
							
							Date date = new Date();
							Date date2;
							if(talkRecordsEntity != null){
								date2 = DateUtils.parse(talkRecordsEntity.getDate());
							}else{
								date2 = new Date();
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date2);
								calendar.add(Calendar.SECOND, -120);
								date2 = calendar.getTime();
							}
							
							if(DateUtils.isWithin(date2, date, 90)){
								chatMessageEntity.setAfter(true);
							}else{
								chatMessageEntity.setAfter(false);
							}
							
							
							
							dbManager.b(chatMessageEntity);
							
							if(messageBean.sendType ==SendType.customerToCSR){
								if (TextUtils.isEmpty(badgeText.getText())) {
									badgeText.setText("1");
									badgeText.setVisibility(View.VISIBLE);
								}else{
									int leftCount = Integer.valueOf(badgeText.getText().toString());
									leftCount++;
									badgeText.setText(""+leftCount);
									badgeText.setVisibility(View.VISIBLE);
								}	
								
								chatButton.setEnabled(true);
								MediaPlayer player=MediaPlayer.create(this, R.raw.kf_order_complete);
							
								player.start();
							}
							
							ChatHelper.getInstance(this).contactBuyer(messageBean,new ContactBuyerCallback(this));
						}
					}
				}
			} catch (DbException e) {
				LogUtils.b(e.getMessage());
			}
		}
	}

	public void registerChatListener() {
		chatManager.register(new ChatListenerBinder(this));
	}

	@OnClick(R.id.button_more)
	public void barMoreOnclick(View view) {
		menuGallery.setVisibility(0);
		LayoutInflater inflater = getLayoutInflater();
		View popupWindow = inflater.inflate(R.layout.activity_menu2, null);
		LinearLayout gallery1 = (LinearLayout) popupWindow
				.findViewById(R.id.linearlayout_a);
		LinearLayout gallery2 = (LinearLayout) popupWindow
				.findViewById(R.id.linearlayout_b);
		LinearLayout gallery3 = (LinearLayout) popupWindow
				.findViewById(R.id.linearlayout_c);
		ImageView imageView = (ImageView)popupWindow.findViewById(R.id.imageView_close);
		gallery3.setOnClickListener(new MoreMenuThreeListener(this,popupWindow,view));
		gallery1.setOnClickListener(new MoreMenuOneListener(this,popupWindow,view));
		gallery2.setOnClickListener(new MoreMenuTwoListener(this,popupWindow,view));
		imageView.setOnClickListener(new MoreMenuCloseListener(this,popupWindow));
		menuGallery.getBackground().setAlpha(200);
		contentLayout.addView(popupWindow);
	}

	@OnClick(R.id.button_notification)
	public void barNotificationtOnclick(View view) {
		userPrefs.setCurrentFragment("NotificationTopCateFragment");
		FragmentActivity activity = this;
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment_container, new NotificationTopCateFragment(), "MainActivity");
		transaction.commitAllowingStateLoss();
		setTabSelected(view);
	}

	@OnClick(R.id.button_chat)
	public void barchatOnclick(View view) {
		if(TextUtils.isEmpty(userPrefs.getToken())||TextUtils.isEmpty(userPrefs.getCid())){
			ToastUtils.showToast(this, "\u60a8\u8fd8\u6ca1\u6709\u5f00\u901a\u5728\u7ebf\u5ba2\u670d", "i");
		}else{
			FragmentActivity activity = this;
			FragmentManager manager = activity.getSupportFragmentManager();
			userPrefs.setCurrentFragment("ChatFragment");
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.fragment_container, new ChatFragment(), "MainActivity");
			transaction.commitAllowingStateLoss();
			setTabSelected(view);
		}
	}

	@OnClick(R.id.button_home)
	public void homeBarOnclick(View view) {

		userPrefs.setCurrentFragment("HomeFragment");
		FragmentActivity activity = this;
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment_container, new HomeFragment(), "MainActivity");
		transaction.commitAllowingStateLoss();
		setTabSelected(view);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		LogUtils.a = "MainActivity";
		context = this;
		app = (MyApplication) getApplication();
		userPrefs = new UserPrefs(context, "userinfo");
		chatManager = ChatManager.getInstance(context);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		LogUtils.c(""+screenWidth);
		if(screenWidth>=EmotionConfig.screenThreshold){
			EmotionConfig.facePath = "face/biggif/";
		}else{
			EmotionConfig.facePath = "face/gif/";
		}
		
		connectionMonitor = new ConnectionMonitor(this);
        connectionMonitor.setCallback(new PollingCallback(this));
        connectionMonitor.start();
		UserOnlinePolingService.startAlarm(this, 1800, UserOnlinePolingService.class, "com.solnodor.sellersnussiness.service.KeepUserOnlineService");
		NetworkStateListenService.start(this);
		
		
		loadStoreInfo(context);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		connectionMonitor.stop();
		unregisterReceiver(exitReceiver);
	}

	/**
	 * 改写back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent = new Intent();
		     intent.setAction("com.solnodor.sellersbussiness.backKey");
		     sendBroadcast(intent);  
		     
			// 放入后台
			userPrefs.setAppInForeground( true);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(messageReceiver);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(dbManager ==null){
			dbManager = DbUtils.create(context);
		}
		
		handler.postDelayed(new UnreadRefreshTask(this), 10L);
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnodor.sellersbussiness.message");
		registerReceiver(messageReceiver, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.solnodor.sellersbussiness.exit");
		registerReceiver(exitReceiver, intentFilter2);
		
		NotificationManager mgr = app.getNotificationManager();
		if(mgr != null){
			mgr.cancel(0);
			app.setUnreadCount(0);
		}
		
		userPrefs.setAppInForeground(false);
		refreshUnreadCount();


	}
	@Override
	public void onStart() {
		super.onStart();
	}

	// 订单流程
	@OnClick(R.id.button_order)
	public void orderBarOnclick(View view) {

		showOrderList(view);
		
	}


	public void setCurrentButton(View view) {
		currentButton = view;
	}


}
