/*
 * Keeps process-wide state for the app, reachable from any class through the static instance
 * stored in onCreate. On start it sets up image loading, creates empty lists for recent talks,
 * recent contracts, notification categories, pending messages and read messages, and wraps each
 * one in an adapter built on the application context. It then opens a "userinfo" preferences store
 * and runs the app initializer and the common helper setup. Other code reads and writes the login
 * flag, token, city, phone, unread count, five buttons, web view and notification manager through
 * plain accessors. The API client is built lazily on first request.
 */
package com.solnodor.sellersbussiness.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import com.solnodor.sellersbussiness.adapter.NotificationCateAdapter;
import com.solnodor.sellersbussiness.adapter.PendingMsgAdapter;
import com.solnodor.sellersbussiness.adapter.ReadMsgAdapter;
import com.solnodor.sellersbussiness.adapter.RecentContractsAdapter;
import com.solnodor.sellersbussiness.adapter.TalkRecordsAdapter;
import com.solnodor.sellersbussiness.api.ApiClient;
import com.solnodor.sellersbussiness.appcommons.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.appcommons.views.ProgressWebView;
import com.solnodor.sellersbussiness.bean.notification.NotificationCateItemVo;
import com.solnodor.sellersbussiness.core.AppInitializer;
import com.solnodor.sellersbussiness.entities.CommonMsgEntity;
import com.solnodor.sellersbussiness.entities.RecentContractsEntity;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.CommonConstants;
import com.solnodor.sellersbussiness.util.commons.ClassLoaderHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	
	/**
	 * Null until onCreate runs, so any getInstance call made before the system creates the
	 * application gets null.
	 */
	private static MyApplication instance;
	
	private boolean loggedIn;//是否已登录
	String token;//接口口令
	private ProgressWebView webView;
	private NotificationManager notificationManager;
	/**
	 * Starts at zero and changes only through setUnreadCount, which stores any value, negative
	 * included, unchanged.
	 */
	private int unreadCount= 0;//未读总数
	//5个按钮，以便在其他类里可以调用
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private Button fourthButton;
	private Button fifthButton;
	
	// 最近联系人
	private TalkRecordsAdapter talkAdapter = null;
	private List<TalkRecordsEntity> talkRecords = null;
	
	// 最近成交人
	private List<RecentContractsEntity> recentContracts = null;
	private RecentContractsAdapter recentContractsAdapter = null;
	
	private UserPrefs userInfoStore;
	
	String phone;

	private boolean notificationsEnabled;
	/**
	 * False until setLoggedIn(true) is called, since boolean fields default to false.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}
	/**
	 * Reads a field declared further down; it stays false unless setUpdateAvailable(true) is
	 * called.
	 */
	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	String city;
	private boolean updateAvailable;
	
	
	// 系统通知分类
	private NotificationCateAdapter notificationCateAdapter = null;
	private List<NotificationCateItemVo> notificationCates = null;
	
	
	// 待处理消息加载
	private PendingMsgAdapter pendingMsgAdapter = null;
	private List<CommonMsgEntity> pendingMsgs = null;

	
	//已读消息加载
	private ReadMsgAdapter readMsgAdapter;
	private List<CommonMsgEntity> readMsgs;
	
	//单例模式实例化
	public static MyApplication getInstance() {
		// Returns the field assigned in onCreate rather than creating an object, so callers must
		// run after the application exists.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup so the initializer and helper calls later in this method
		// can already reach getInstance.
		instance = this;
		
		// 初始化ImageLoader
		ImageLoaderUtils.init(this);
		
		// Each list is created before its adapter, and the same list reference is handed to the
		// adapter constructor; the matching getter later returns that same list object.
		talkRecords = new LinkedList<TalkRecordsEntity>();
		talkAdapter = new TalkRecordsAdapter(this.getApplicationContext(), talkRecords);
		
		recentContracts = new ArrayList<RecentContractsEntity>();
		recentContractsAdapter = new RecentContractsAdapter(this.getApplicationContext(), recentContracts);

		notificationCates = new ArrayList<NotificationCateItemVo>();
		notificationCateAdapter = new NotificationCateAdapter(this.getApplicationContext(), notificationCates);
		
		pendingMsgs = new ArrayList<CommonMsgEntity>();
		pendingMsgAdapter = new PendingMsgAdapter(this.getApplicationContext(), pendingMsgs);

		readMsgs = new ArrayList<CommonMsgEntity>();
		readMsgAdapter = new ReadMsgAdapter(this.getApplicationContext(), readMsgs);
		
		//保存个人信息
		userInfoStore = new UserPrefs(this.getApplicationContext(), "userinfo");
		
		// Runs after every list, adapter and the preferences store exist, so anything it reaches
		// through the getters is already non-null.
		AppInitializer.init(this);
		//app公共部分帮助器的初始化
		initCommonHelper(this);
	}

	//app公共部分帮助器的初始化
	private void initCommonHelper(Context context){
		// The helper is built with the string "Boolean", and both the callback and the listener it
		// receives wrap this application.
		ClassLoaderHelper helper=new ClassLoaderHelper("Boolean");
		helper.init(new CommonHelperCallback(this), new CommonHelperListener(this));
	}
	
	
	/**
	 * Nothing in onCreate sets this, so it is null until some caller passes a manager to
	 * setNotificationManager.
	 */
	public NotificationManager getNotificationManager() {
		return notificationManager;
	}
	
	/**
	 * Each of the five button getters returns null until the matching setter has been called.
	 */
	public Button getFirstButton() {
		return firstButton;
	}

	public Button getSecondButton() {
		return secondButton;
	}

	public Button getThirdButton() {
		return thirdButton;
	}

	public Button getFourthButton() {
		return fourthButton;
	}
	
	public Button getFifthButton() {
		return fifthButton;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}
	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}
	
	public void setFirstButton(Button firstButton) {
		this.firstButton = firstButton;
	}
	
	public void setSecondButton(Button secondButton) {
		this.secondButton = secondButton;
	}
	
	public void setThirdButton(Button thirdButton) {
		this.thirdButton = thirdButton;
	}
	
	public void setFourthButton(Button fourthButton) {
		this.fourthButton = fourthButton;
	}
	
	public void setFifthButton(Button fifthButton) {
		this.fifthButton = fifthButton;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * The value is kept exactly as passed; no bounds check is done.
	 */
	public void setUnreadCount(int unread) {
		this.unreadCount = unread;
	}

	public String getToken() {
		return token;
	}
	
	public TalkRecordsAdapter getTalkAdapter() {
		return talkAdapter;
	}
	
	/**
	 * Returns the same LinkedList object that was handed to the talk adapter in onCreate.
	 */
	public List<TalkRecordsEntity> getTalkRecords() {
		return talkRecords;
	}
	
	public List<RecentContractsEntity> getRecentContracts() {
		return recentContracts;
	}

	public RecentContractsAdapter getRecentContractsAdapter() {
		return recentContractsAdapter;
	}
	
	public List<NotificationCateItemVo> getNotificationCates() {
		return notificationCates;
	}

	public NotificationCateAdapter getNotificationCateAdapter() {
		return notificationCateAdapter;
	}

	public List<CommonMsgEntity> getPendingMsgs() {
		return pendingMsgs;
	}

	public PendingMsgAdapter getPendingMsgAdapter() {
		return pendingMsgAdapter;
	}
	
	public List<CommonMsgEntity> getReadMsgs() {
		return readMsgs;
	}

	public ReadMsgAdapter getReadMsgAdapter() {
		return readMsgAdapter;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Created once in onCreate, so it is non-null after the application has started.
	 */
	public UserPrefs getUserInfoStore() {
		return userInfoStore;
	}
	
	public String getCity() {
		return city;
	}

	private ApiClient apiClient;
	/**
	 * Synchronized so that two threads calling at the same time for the first time build only one
	 * client; every later call returns the cached instance.
	 */
	public synchronized ApiClient getApiClient() {
		if (apiClient == null) {
			try {
				apiClient = new ApiClient("http://service.test.example/", CommonConstants.API_PARAM, false, this);
			} catch (SecurityException e) {
				apiClient = new ApiClient("http://service.test.example/", CommonConstants.API_PARAM, false, this);
			}
		}
		return apiClient;
	}

	/**
	 * Null until setWebView is called; no view is created here.
	 */
	public ProgressWebView getWebView() {
		return webView;
	}
	public void setWebView(ProgressWebView webView) {
		this.webView = webView;
	}


	
}
