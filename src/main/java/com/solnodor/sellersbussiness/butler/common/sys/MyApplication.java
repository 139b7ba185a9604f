/*
 * Keeps process-wide state for the app. It holds a static instance reachable through getInstance,
 * list adapters with their backing lists for chat, contacts and notifications, key strings, shared
 * preferences, UI buttons and refresh flags. onCreate builds these in a fixed order: it
 * initialises the database, publishes the instance, creates each adapter over a fresh list, sets
 * up preferences and configuration, starts key loading through ThreadHandlerLoadUtils, and reads
 * the version name and code from the package manager. Most other members are plain getters and
 * setters over these fields.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Button;

import com.lidroid.xutils.BitmapUtils;
import com.solnodor.sellersbussiness.butler.common.h5.ProgressWebView;
import com.solnodor.sellersbussiness.butler.common.http.AppHttpApiV1;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.im.adapter.ContractListAdapter;
import com.solnodor.sellersbussiness.butler.im.adapter.TalkListAdapter;
import com.solnodor.sellersbussiness.butler.im.bean.entity.CommonMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.notification.adapter.NotificationCateAdapter;
import com.solnodor.sellersbussiness.butler.notification.adapter.NotificationOrderEditListAdapter;
import com.solnodor.sellersbussiness.butler.notification.adapter.NotificationOrderListAdapter;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationCateItemVo;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterVo;
import com.solnodor.sellersbussiness.platform.loader.ImageLoaderUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.CommonApplication;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ThreadHandlerLoadUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Suppresses lint's NewApi check for the whole class, so calls to APIs newer than the minimum SDK
 * are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class MyApplication extends Application {

	/**
	 * Starts at 0. setMessageNum replaces the value rather than adding to it.
	 */
	private int messageNum=0;
	private NotificationManager mnotificationManager;
	/**
	 * Built lazily by getAppHttp and stays null until that method is first called.
	 */
	private AppHttpApiV1 mAppApi;

	private TalkListAdapter talkListAdapter = null;
	private List<TalkRecordsEntity> talkRecordsList = null;
	private List<RecentContractsEntity> customerBindIDList = null;

	//通知相关界面adapter
	private NotificationCateAdapter notificationCateAdapter;
	private List<NotificationCateItemVo> notiCateList;


	private boolean isMember; //是否有通知中心权限
	private boolean isBlackMember;//通知中心当前是否置顶，
	private NotificationOrderListAdapter notificationOrderListAdapter;
	private List<CommonMsgEntity> notiOrderList;
	private NotificationOrderEditListAdapter notificationOrderEditListAdapter;
	private List<CommonMsgEntity> notiOrderEditList;
	private ToolCenterVo toolCenterVo;
	private boolean notificationsEnabled;


	private ContractListAdapter contractListAdapter = null;
	private boolean isFirstClickContracts;//首次点击通讯录
	private int defaultGroupId; //通讯录默认id
	private int blackGroupId; //通讯录黑名单id
	private SharePreferenceUtil spu;
	/**
	 * Assigned in onCreate, so getInstance returns null before that point.
	 */
	private static MyApplication instance;
	/**
	 * salt, visitorServiceSalt and ucKey start null. If any of them is empty, loadKey calls
	 * KeyUtils.loadKey.
	 */
	private String salt;
	private String visitorServiceSalt;
	private String ucKey;
	private BitmapUtils bitmapUtils;
	//商品列表主界面 导航按钮
	private Button leftButton;
	private Button rightButton;
	private Button discountButton;
	private Button mljButton;
	private Button giftButton;
	/**
	 * All three flags start false and change only through their setters.
	 */
	private boolean isProductRefresh = false;
	private boolean isOrderRefresh = false;
	private boolean isGrfRefresh = false;
	private ProgressWebView webView;

	
	/**
	 * Public and also returned by getActivityList, so both give the same mutable list. No code
	 * here adds or removes entries.
	 */
	public List<Activity> activityList= new ArrayList<Activity>();
	/**
	 * These static copies are filled at the end of onCreate, so they are null and 0 before then.
	 */
	public static String appVersionName;
	public static int appVersionCode;
	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		// This runs before super.onCreate and before instance is set, so anything it triggers
		// cannot use getInstance yet.
		DbKit.initDatabase(this);
		super.onCreate();

		instance=this;
		ImageLoaderUtils.setInstance(this);
		bitmapUtils = new BitmapUtils(this);
		//通讯
		talkRecordsList = new LinkedList<TalkRecordsEntity>();
		// Each adapter receives the list created on the line before it. The matching getter
		// returns that same list object, so changes made through the getter affect the list the
		// adapter was given.
		talkListAdapter = new TalkListAdapter(getApplicationContext(), talkRecordsList);

        //通讯录
		customerBindIDList = new ArrayList<RecentContractsEntity>();
		contractListAdapter = new ContractListAdapter(getApplicationContext(), customerBindIDList);
		//通知
		notiCateList = new ArrayList<NotificationCateItemVo>();
		notificationCateAdapter = new NotificationCateAdapter(
				getApplicationContext(), notiCateList);
		notiOrderList = new ArrayList<CommonMsgEntity>();
		notificationOrderListAdapter = new NotificationOrderListAdapter(
				getApplicationContext(), notiOrderList);
		notiOrderEditList = new ArrayList<CommonMsgEntity>();
		notificationOrderEditListAdapter = new NotificationOrderEditListAdapter(
				getApplicationContext(), notiOrderEditList);

        // The preferences file is named userinfo, and getSpu returns this same helper to every
        // caller.
        spu = new SharePreferenceUtil(getApplicationContext(), "userinfo");
        APPConfig.init(this);
		// onCreate does not act on the outcome of key loading. A failure only produces a log line.
		loadKey(this);
		appVersionCode = getAppVersionCode(this);
		appVersionName = getAppVersionName(this);
	}

	private void loadKey(Context context) {
		ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Boolean");
		threadHandlerLoadUtils.execute(
				new ThreadHandlerLoadUtils.InputCallback() {
					public Object handle() {
						Boolean isSuccess = true;
						// When all three fields already hold text, nothing is loaded and the
						// result is true. If any is null or empty, KeyUtils.loadKey runs and its
						// Boolean becomes the result.
						if(StringUtils.isEmpty(salt) || StringUtils.isEmpty(visitorServiceSalt) || StringUtils.isEmpty(ucKey)){
							isSuccess = KeyUtils.loadKey();
						}
						return isSuccess;
					}
				}, 
				new ThreadHandlerLoadUtils.OutputCallback() {
					public void handle(Object obj) {
						try {
							// A null or non-Boolean result throws here, on the cast or the
							// unboxing. The exception is caught and logged below and goes no
							// further.
							Boolean isSuccess = (Boolean)obj;
							if(!isSuccess){
								Log.e("MyApplication","加载失败");
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
	}

	/**
	 * Synchronized, so two threads making the first call at once still create only one instance.
	 * Later calls return the cached one.
	 */
	public synchronized AppHttpApiV1 getAppHttp()
	{
	    if (mAppApi == null)
	    {
	        try
	        {
	            mAppApi = new AppHttpApiV1("http://api.test.example/", CommonApplication.sVersion,false,this);
	        } catch (SecurityException e)
	        {
	            // A SecurityException from the first construction leads to one more attempt with
	            // the same arguments. If that attempt also throws, the exception propagates to the
	            // caller.
	            mAppApi = new AppHttpApiV1("http://api.test.example/", CommonApplication.sVersion,false,this);
	        }
	    } 
	    return mAppApi;
	}
	 public NotificationManager getMnotificationManager() {
			return mnotificationManager;
		}

		public void setMnotificationManager(
				NotificationManager mnotificationManager) {
			this.mnotificationManager = mnotificationManager;
		}

		public int getMessageNum() {
			return messageNum;
		}

		public void setMessageNum(int messageNum) {
			this.messageNum = messageNum;
		}
	
	public TalkListAdapter getTalkListAdapter() {
		return talkListAdapter;
	}


	public void setTalkListAdapter(TalkListAdapter talkListAdapter) {
		this.talkListAdapter = talkListAdapter;
	}


	public List<TalkRecordsEntity> getTalkRecordsList() {
		return talkRecordsList;
	}


	public void setTalkRecordsList(List<TalkRecordsEntity> talkRecordsList) {
		this.talkRecordsList = talkRecordsList;
	}


	public List<RecentContractsEntity> getCustomerBindIDList() {
		return customerBindIDList;
	}


	public void setCustomerBindIDList(List<RecentContractsEntity> customerBindIDList) {
		this.customerBindIDList = customerBindIDList;
	}


	public ContractListAdapter getContractListAdapter() {
		return contractListAdapter;
	}

	public void setContractListAdapter(ContractListAdapter contractListAdapter) {
		this.contractListAdapter = contractListAdapter;
	}


	public String getSalt() {
		return salt;
	}


	public void setSalt(String salt) {
		this.salt = salt;
	}


	public SharePreferenceUtil getSpu() {
		return spu;
	}


	public void setSpu(SharePreferenceUtil spu) {
		this.spu = spu;
	}


	public String getVisitorServiceSalt() {
		return visitorServiceSalt;
	}

	public void setVisitorServiceSalt(String visitorServiceSalt) {
		this.visitorServiceSalt = visitorServiceSalt;
	}

	public String getUcKey() {
		return ucKey;
	}

	public void setUcKey(String ucKey) {
		this.ucKey = ucKey;
	}

	public NotificationCateAdapter getNotificationCateAdapter() {
		return notificationCateAdapter;
	}

	public void setNotificationCateAdapter(
			NotificationCateAdapter notificationCateAdapter) {
		this.notificationCateAdapter = notificationCateAdapter;
	}

	public List<NotificationCateItemVo> getNotiCateList() {
		return notiCateList;
	}

	public void setNotiCateList(List<NotificationCateItemVo> notiCateList) {
		this.notiCateList = notiCateList;
	}

	/**
	 * Alias of getNotiCateList that returns the same list object.
	 */
	public List<NotificationCateItemVo> getNotificationCates() {
		return notiCateList;
	}

	public NotificationOrderListAdapter getNotificationOrderListAdapter() {
		return notificationOrderListAdapter;
	}

	public void setNotificationOrderListAdapter(
			NotificationOrderListAdapter notificationOrderListAdapter) {
		this.notificationOrderListAdapter = notificationOrderListAdapter;
	}

	public List<CommonMsgEntity> getNotiOrderList() {
		return notiOrderList;
	}

	public void setNotiOrderList(List<CommonMsgEntity> notiOrderList) {
		this.notiOrderList = notiOrderList;
	}

	/**
	 * Alias of getNotiOrderList. getPendingMsgAdapter below likewise returns
	 * notificationOrderListAdapter.
	 */
	public List<CommonMsgEntity> getPendingMsgs() {
		return notiOrderList;
	}

	public NotificationOrderListAdapter getPendingMsgAdapter() {
		return notificationOrderListAdapter;
	}

	public NotificationOrderEditListAdapter getNotificationOrderEditListAdapter() {
		return notificationOrderEditListAdapter;
	}

	public void setNotificationOrderEditListAdapter(
			NotificationOrderEditListAdapter notificationOrderEditListAdapter) {
		this.notificationOrderEditListAdapter = notificationOrderEditListAdapter;
	}

	public List<CommonMsgEntity> getNotiOrderEditList() {
		return notiOrderEditList;
	}

	public void setNotiOrderEditList(List<CommonMsgEntity> notiOrderEditList) {
		this.notiOrderEditList = notiOrderEditList;
	}


	public Button getLeftButton() {
		return leftButton;
	}

	public void setLeftButton(Button leftButton) {
		this.leftButton = leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setRightButton(Button rightButton) {
		this.rightButton = rightButton;
	}

	public Button getDiscountButton() {
		return discountButton;
	}

	public void setDiscountButton(Button discountButton) {
		this.discountButton = discountButton;
	}

	public Button getMljButton() {
		return mljButton;
	}

	public void setMljButton(Button mljButton) {
		this.mljButton = mljButton;
	}

	public Button getGiftButton() {
		return giftButton;
	}

	public void setGiftButton(Button giftButton) {
		this.giftButton = giftButton;
	}

	public boolean isProductRefresh() {
		return isProductRefresh;
	}

	public void setProductRefresh(boolean isProductRefresh) {
		this.isProductRefresh = isProductRefresh;
	}

	public boolean isOrderRefresh() {
		return isOrderRefresh;
	}

	public void setOrderRefresh(boolean isOrderRefresh) {
		this.isOrderRefresh = isOrderRefresh;
	}

	public boolean isGrfRefresh() {
		return isGrfRefresh;
	}

	public void setGrfRefresh(boolean isGrfRefresh) {
		this.isGrfRefresh = isGrfRefresh;
	}

	public ProgressWebView getWebView() {
		return webView;
	}

	public void setWebView(ProgressWebView webView) {
		this.webView = webView;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Both version getters go through getPackageInfo with the app's own package name.
	 */
	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getAppVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Returns null, after logging, if the package manager lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return pi;
	}

	public BitmapUtils getBitmapUtils(){
		return bitmapUtils;
	}

	public boolean isFirstClickContracts() {
		return isFirstClickContracts;
	}

	public void setFirstClickContracts(boolean isFirstClickContracts) {
		this.isFirstClickContracts = isFirstClickContracts;
	}

	public int getDefaultGroupId() {
		return defaultGroupId;
	}

	public void setDefaultGroupId(int defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
	}

	public int getBlackGroupId() {
		return blackGroupId;
	}

	public void setBlackGroupId(int blackGroupId) {
		this.blackGroupId = blackGroupId;
	}


	public boolean isMember() {
		return isMember;
	}

	public void setMember(boolean isMember) {
		this.isMember = isMember;
	}

	public boolean isBlackMember() {
		return isBlackMember;
	}

	public void setBlackMember(boolean isBlackMember) {
		this.isBlackMember = isBlackMember;
	}

	public ToolCenterVo getToolCenterVo() {
		return toolCenterVo;
	}

	public void setToolCenterVo(ToolCenterVo toolCenterVo) {
		this.toolCenterVo = toolCenterVo;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

	/**
	 * SD卡插拔状态监听.
	 */
	private class MediaCardStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the mounted action does work: it asks the image loader to check its directory
			// again.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				ImageLoaderUtils.getInstance().checkDirectory();
			}
		}

		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media mount broadcasts carry a file: data URI, so without this scheme the filter
			// would not match them.
			intentFilter.addDataScheme("file");
			MyApplication.this.registerReceiver(this, intentFilter);
		}
	}


}
