package com.solnodor.sellersbussiness.butler.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.message.OrderMessageHandle;
import com.solnodor.sellersbussiness.butler.common.service.FlightMsgTipService;
import com.solnodor.sellersbussiness.butler.common.service.GetMsgService;
import com.solnodor.sellersbussiness.butler.common.service.NetworkStateListenService;
import com.solnodor.sellersbussiness.butler.common.service.UserOnlinePolingService;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.HomeWatcher;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.common.util.ContactBuyerUtil;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.GestureValidateUtil;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.common.util.PermissionValidateUtil;
import com.solnodor.sellersbussiness.butler.home.adapter.HomeAdViewPagerAdapter;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.home.dto.AdHomeVo;
import com.solnodor.sellersbussiness.butler.home.dto.MessageRead;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMessageBean;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ChatMessageResult;
import com.solnodor.sellersbussiness.butler.im.bean.vo.MessageType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.ReadedMessage;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;
import com.solnodor.sellersbussiness.butler.im.bean.vo.UserStatus;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.im.biz.ChatRunnable;
import com.solnodor.sellersbussiness.butler.im.view.ChatFragment;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationOnceRead;
import com.solnodor.sellersbussiness.butler.notification.view.NotificationTopCateFragment;
import com.solnodor.sellersbussiness.butler.order.view.ToolFragment;
import com.solnodor.sellersbussiness.butler.setting.view.SettingFragment;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterInfoParse;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterItemVo;
import com.solnodor.sellersbussiness.butler.tool.ToolCenterVo;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.bean.model.TranObject;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.DateUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ThreadHandlerLoadUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 主页面<br/>
 * 处理登陆逻辑<br/>
 * 处理消息推送<br/>
 * 加载主页面，聊天，工具,首页,通知,我等页面的底部按钮栏<br/>
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
	public static final String EXIT = "exit";
	public static final String LOGOUT = "logout";
	@ViewInject(R.id.home_ad_vp)
	private ViewPager homeAdViewPager;
	@ViewInject(R.id.bar_shouye)
	private ImageButton bar_shouye;
	@ViewInject(R.id.tool_has_new)
	private ImageView toolHasNew;
	@ViewInject(R.id.bar_tool)
	private ImageButton bar_tool;
	@ViewInject(R.id.bar_chat)
	private ImageButton bar_chat;
	@ViewInject(R.id.bar_my)
	private ImageButton bar_my;
	@ViewInject(R.id.buttom_bar_group)
	private LinearLayout buttomBarGroup;
	@ViewInject(R.id.chat_totalnum)
	private TextView chat_totalnum;
	@ViewInject(R.id.bar_tongzhi)
	private ImageButton bar_tongzhi;
	@ViewInject(R.id.order_totalnum)
	private TextView orderTotalnum;

	public View currentButton;
	private DbUtils db;
	private MyApplication application;
	protected static final String TAG = "MainActivity";
	private Context context;
	@ViewInject(R.id.layout)
	private RelativeLayout layout;
	@ViewInject(R.id.ad_show)
	private RelativeLayout adLayout;
	@ViewInject(R.id.gallery)
	private Gallery gallery;
	private HomeWatcher mHomeWatcher;
	private ChatManager chatManager;
	private LoginManager loginManager;
	private Dialog myDialog;
	private SharePreferenceUtil spu;
	private SharePreferenceUtil spuSessionMap;
	private List<AdHomeVo> adHomeVoList = new ArrayList<AdHomeVo>();
	private List<Bitmap> adBitmapList = new ArrayList<Bitmap>();

	/**
	 * 会话表
	 */
	private List<TalkRecordsEntity> talkRecordsList = null;
	private Handler handler = new Handler();

	private AtomicInteger atomicInteger = new AtomicInteger(0);

	/**
	 * 接收聊天消息的广播
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solnodor.sellersbussiness.message".equals(intent.getAction())) {

				/**
				 * 处理收到的聊天消息
				 */
				TranObject msg = (TranObject) intent.getSerializableExtra("chatmessage");

				getMessage(msg);
			}
		}
	};

	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solnodor.sellersbussiness.exit".equals(intent.getAction())) {

				MainActivity.this.finish();
			}
		}
	};

	private Handler adPagerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HomeAdViewPagerAdapter mAdapter = new HomeAdViewPagerAdapter(context, adHomeVoList, adBitmapList);
			homeAdViewPager.setAdapter(mAdapter);
		}
	};

	/**
	 * 加载广告图片后刷新广告页
	 */
	Runnable setImageNetWork = new Runnable() {

		@Override
		public void run() {
			setBitmapList();
			adPagerHandler.obtainMessage().sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		ViewUtils.inject(this);
		LogUtils.customTagPrefix = TAG;
		context = this;
		application = (MyApplication) getApplication();
		spu = new SharePreferenceUtil(context, "userinfo");
		spuSessionMap = new SharePreferenceUtil(context, "sessionmap");
		chatManager = ChatManager.getInstance(context);
		loginManager = LoginManager.getInstance(context);
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int widthPixels = dm.widthPixels;
		LogUtils.i(widthPixels + "");
		if (widthPixels >= Constants.RESOLUSIONWITH) {
			Constants.FACE_PATH = "face/biggif/";
		} else {
			Constants.FACE_PATH = "face/gif/";
		}

		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if (!spu.getIsOnBack()) {
					Intent i = new Intent();
					i.setAction("com.solnodor.sellersbussiness.backKey");
					sendBroadcast(i);
					spu.setIsOnBack(true);
					spu.setBackToFront(true);
				}
			}

			@Override
			public void onHomeLongPressed() {
				Log.e(TAG, "onHomeLongPressed");
			}
		});
		mHomeWatcher.startWatch();
		/**
		 * 启动服务保持用户在线
		 */
		UserOnlinePolingService.startService(MainActivity.this, 1560,
				UserOnlinePolingService.class, "com.solnodor.sellersnussiness.service.KeepUserOnlineService");

		/**
		 * 启动网络监听服务
		 */
		NetworkStateListenService.startService(MainActivity.this);
		activate(context);

		adLayout.setVisibility(View.GONE);
	}

	public void onEventMainThread(HomeAdViewPagerAdapter.CloseOrReceive closeOrReceive) {

		if (closeOrReceive == HomeAdViewPagerAdapter.CloseOrReceive.close) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(NotificationOnceRead notificationNum) {
		orderTotalnum.setVisibility(View.GONE);
		orderTotalnum.setText("");
	}

	public void onEventMainThread(ToolFragment.ToolHasNewEvent toolHasNewEvent) {
		if (toolHasNewEvent.toolHasNew) {
			toolHasNew.setVisibility(View.VISIBLE);
		} else {
			toolHasNew.setVisibility(View.GONE);
		}
	}

	private void setBitmapList() {
		this.setAdHomeVoList();
		for (AdHomeVo adHomeVo : adHomeVoList) {
			try {
				URL url = new URL(adHomeVo.getAdImgUrl());
				Bitmap imgBitmap = BitmapFactory.decodeStream(url.openStream());
				adBitmapList.add(imgBitmap);
			} catch (MalformedURLException e) {
				adLayout.setVisibility(View.GONE);
				e.printStackTrace();
			} catch (IOException e) {
				adLayout.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}

	}

	private void setAdHomeVoList() {
		SharePreferenceUtil spuAd = new SharePreferenceUtil(context, "openad");
		String str = spuAd.getAdJson();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			if (!"".equals(jsonObject.getString("home"))) {
				str = jsonObject.getString("home");
				JSONTokener jsonParser = new JSONTokener(str);
				JSONArray temp = (JSONArray) jsonParser.nextValue();
				if (temp.length() == 0) {
					adLayout.setVisibility(View.GONE);
				}
				for (int i = 0; i < temp.length(); i++) {
					JSONObject jobject = temp.getJSONObject(i);
					AdHomeVo adHomeVo = new AdHomeVo();
					if (!jobject.isNull("adId") && !"".equals(jobject.getString("adId"))) {
						adHomeVo.setAdId(Long.valueOf(jobject.getString("adId")));
					}
					if (!jobject.isNull("adStartTime") || !"".equals(jobject.getString("adStartTime"))) {
						adHomeVo.setAdStartTime(sdf.parse(jobject.getString("adStartTime")));
					}
					if (!jobject.isNull("adEndTime") || !"".equals(jobject.getString("adEndTime"))) {
						adHomeVo.setAdEndTime(sdf.parse(jobject.getString("adEndTime")));
					}
					if (!(jobject.isNull("adPriority"))) {
						adHomeVo.setAdPriority(jobject.getLong("adPriority"));
					}
					if (!jobject.isNull("adImgUrl") || !"".equals("adImgUrl")) {
						adHomeVo.setAdImgUrl(jobject.getString("adImgUrl"));
					}
					if (!jobject.isNull("adUrl") || !"".equals("adUrl")) {
						adHomeVo.setAdUrl(jobject.getString("adUrl"));
					}
					if (!jobject.isNull("adUrlAndroid") || !"".equals("adUrlAndroid")) {
						adHomeVo.setAdUrlAndroid(jobject.getString("adUrlAndroid"));
					}
					if (!jobject.isNull("adSubBtnTitle") || !"".equals("adSubBtnTitle")) {
						adHomeVo.setAdSubBtnTitle(jobject.getString("adSubBtnTitle"));
					}
					if (!jobject.isNull("adSubNote") || !"".equals("adSubNote")) {
						adHomeVo.setAdSubNote(jobject.getString("adSubNote"));
					}
					if (!jobject.isNull("adSubTitle") || !"".equals("adSubTitle")) {
						adHomeVo.setAdSubTitle(jobject.getString("adSubTitle"));
					}
					if (!jobject.isNull("adDisplayRule") || !"".equals("adDisplayRule")) {
						adHomeVo.setAdDisplayRule(jobject.getLong("adDisplayRule"));
					}
					Date date = new Date();
					if (date.after(adHomeVo.getAdStartTime()) && date.before(adHomeVo.getAdEndTime())) {
						if (this.isDisplay(adHomeVo)) {
							adHomeVoList.add(adHomeVo);
						}
					}
				}

				if (adHomeVoList.size() == 0) {
					adLayout.setVisibility(View.GONE);
				}
				Collections.sort(adHomeVoList);
			}
		} catch (JSONException e) {
			adLayout.setVisibility(View.GONE);
			e.printStackTrace();
		} catch (ParseException e) {
			adLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	private boolean isDisplay(AdHomeVo adHomeVo) {
		boolean isDisplay = true;
		SharePreferenceUtil spuAd = new SharePreferenceUtil(context, "openad");
		if (adHomeVo.getAdDisplayRule() != Constants.AD_EVERYDAY) {
			boolean isExist = false;
			Set<String> adIdSet = new HashSet<String>();
			Set<String> adIdSet2 = new HashSet<String>();
			if (spuAd.getAdIdSet() != null) {
				adIdSet.addAll(spuAd.getAdIdSet());
				adIdSet2.addAll(spuAd.getAdIdSet());
			}
			if (adHomeVo.getAdDisplayRule() == Constants.AD_ONCE_EVERYDAY) {
				if (!adIdSet.isEmpty()) {
					for (String adId : adIdSet2) {
						if (adId.equals(adHomeVo.getAdId().toString())) {
							isExist = true;
							return isExist;
						}
					}
					if (spuAd.getIsTodayShow() && !isExist) {
						adIdSet.add(adHomeVo.getAdId().toString());
						return isDisplay;
					} else {
						isDisplay = false;
					}

				} else {
					if (spuAd.getIsTodayShow()) {
						return isDisplay;
					}
					isDisplay = false;
				}
				spuAd.setAdIdSet(adIdSet);
			} else if (adHomeVo.getAdDisplayRule() == Constants.AD_UNTIL_CONFIRM) {
				if (spuAd.getAdConfirmIdSet() != null && spuAd.getAdConfirmIdSet().contains(adHomeVo.getAdId().toString())) {
					isDisplay = false;
				}
			} else if (adHomeVo.getAdDisplayRule() == Constants.AD_UNTIL_TABACTION) {
				if (spuAd.getAdCloseIdSet() != null && spuAd.getAdCloseIdSet().contains(adHomeVo.getAdId().toString())) {
					isDisplay = false;
				} else if (spuAd.getAdConfirmIdSet() != null && spuAd.getAdConfirmIdSet().contains(adHomeVo.getAdId().toString())) {
					isDisplay = false;
				}
			}
		}
		return isDisplay;
	}

	public void refreshNoReadNum() {
		try {
			talkRecordsList = db.findAll(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId())
					.orderBy("time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (talkRecordsList != null && talkRecordsList.size() > 0) {
			int totalNoReadNum = 0;
			for (TalkRecordsEntity tre : talkRecordsList) {
				if (tre.getNoReadNum() > 0) {
					totalNoReadNum += tre.getNoReadNum();
				}
			}
			if (totalNoReadNum > 0) {
				chat_totalnum.setText(totalNoReadNum + "");
				chat_totalnum.setVisibility(View.VISIBLE);
				bar_chat.setEnabled(true);
			} else if (totalNoReadNum == 0) {
				chat_totalnum.setVisibility(View.GONE);
				chat_totalnum.setText("");
			}
		}
		OrderMessageHandle orderMessageHandle = new OrderMessageHandle(context);
		long orderNoReadMsgNum = orderMessageHandle.getOrderTotalNoReadNums();

		if (orderNoReadMsgNum > 0) {
			orderTotalnum.setVisibility(View.VISIBLE);
			orderTotalnum.setText(orderNoReadMsgNum + "");
		} else {
			orderTotalnum.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = (Fragment) fm.findFragmentById(R.id.fl_content);

		fragment.onActivityResult(requestCode, resultCode, data);

	}

	private void getToolsData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appType", "1");
		params.addQueryStringParameter("appVer", MyApplication.appVersionName);
		params.addQueryStringParameter("buildVer", MyApplication.appVersionCode + "");
		params.addQueryStringParameter("osVer", URLEncoder.encode(Build.VERSION.RELEASE));
		params.addQueryStringParameter("deviceType", "3");
		if (spu.getGroupLevel() != 0) {
			params.addQueryStringParameter("merchantType", "1");
		} else {
			params.addQueryStringParameter("merchantType", "0");
		}
		BulterHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://seller.marketplace.example/app/home/toolsCenterInfo", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				ToolCenterVo toolCenterVo = ToolCenterInfoParse.parse(resp.result);
				if (application.getToolCenterVo() != null) {
					for (ToolCenterItemVo toolCenterItemVo : toolCenterVo.getToolCenterItemVoList()) {
						if (application.getToolCenterVo().getToolCenterItemVoList().contains(toolCenterItemVo)
								&& (!application.getToolCenterVo().getToolCenterItemVoList()
										.get(application.getToolCenterVo().getToolCenterItemVoList().indexOf(toolCenterItemVo)).isItemNew())) {
							toolCenterVo.getToolCenterItemVoList().get(toolCenterVo.getToolCenterItemVoList().indexOf(toolCenterItemVo))
									.setItemNew(false);
						}
					}
				}

				application.setToolCenterVo(toolCenterVo);
				for (ToolCenterItemVo toolCenterItemVo : application.getToolCenterVo().getToolCenterItemVoList()) {
					if (toolCenterItemVo.isItemNew()) {
						toolHasNew.setVisibility(View.VISIBLE);
						break;
					}
				}

			}
		});
	}

	private void copyMsgBean(ChatMsgEntity chatMsgEntity, ChatMessageBean chatMessageBean) {
		chatMessageBean.customerId = chatMsgEntity.getCustomerId();
		chatMessageBean.sendType = chatMsgEntity.getFromOrTo() == 0 ? SendType.customerToCSR : SendType.csrToCustomer;
		chatMessageBean.fileName = chatMsgEntity.getFileName();
		chatMessageBean.fileType = chatMsgEntity.getFileType();
		chatMessageBean.messageType = MessageType.getMessageType(chatMsgEntity.getMsgType());
		chatMessageBean.messageBody = chatMsgEntity.getMessage();
		chatMessageBean.csrId = chatMsgEntity.getUserId();
	}

	public interface CheckPermission {
		public void checkPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (db == null) {
			db = DbKit.getDatabase();
		}
		handler.postDelayed(new Runnable() {

			public void run() {
				initData();
			}
		}, 10);

		if (spu.getBackToFront()) {
			chatManager.getHisMsg(1, 50, new ChatManager.ChatManagerCallBack() {
				@Override
				public void handle(Object... obj) {
				}

				@Override
				public void handle(List hisMsgList) {
					List<ChatMsgEntity> tempList = null;
					try {
						if (hisMsgList != null && hisMsgList.size() > 0) {
							tempList = new LinkedList<ChatMsgEntity>();
							for (Object obj : hisMsgList) {
								ChatMsgEntity entity = (ChatMsgEntity) obj;

								ChatMsgEntity chatMsg = db.findFirst(Selector.from(ChatMsgEntity.class)//
										.where("msgId", "=", entity.getMsgId())//
										.and("date", "=", entity.getDate()));

								if (chatMsg == null) {

									/**
									 * 超过90天的历史消息不保存
									 */
									Date sendTime = DateUtils.getDate(entity.getDate());
									Calendar calendar = Calendar.getInstance();
									calendar.add(Calendar.DAY_OF_MONTH, -90);
									if (sendTime.before(calendar.getTime())) {
										tempList.add(entity);
									}
									entity.setFromOrTo(ChatManager.getFromOrTo(entity.getFromOrTo() == 0 ? SendType.customerToCSR : SendType.csrToCustomer,
											entity.getMessage()));

									continue;
								}

								tempList.add(entity);
							}
							hisMsgList.removeAll(tempList);
							db.saveBindingIdAll(hisMsgList);

							for (Object obj : hisMsgList) {
								ChatMsgEntity chatMsgEntity = (ChatMsgEntity) obj;
								ChatMessageBean cmb = new ChatMessageBean();
								copyMsgBean(chatMsgEntity, cmb);
								ContactBuyerUtil.getInstance(MainActivity.this).contactBuyer(cmb, new ContactBuyerUtil.ChatCallback() {

									@Override
									public void handle(RecentContractsEntity user, ChatMessageBean cmb) {
										TalkRecordsEntity tr = null;
										try {
											tr = (TalkRecordsEntity) db.findFirst(Selector.from(TalkRecordsEntity.class)
													.where("csrId", "=", spu.getUserId()).and("userId", "=", user.getUserId()));
										} catch (DbException e1) {
											e1.printStackTrace();
										}
										TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
										if (tr == null) {
											talkRecordsEntity.setUserId(cmb.customerId);
											talkRecordsEntity.setUerName(user.getUerName());
											talkRecordsEntity.setCsrRemark(user.getCsrRemark());
											talkRecordsEntity.setLogoUrl(user.getLogoUrl());
											talkRecordsEntity.setTime(new Date());
											talkRecordsEntity.setCsrId(spu.getUserId());
											if (cmb.sendType == SendType.customerToCSR) {
												talkRecordsEntity.setNoReadNum(1);
											}
											talkRecordsEntity.setFileType(cmb.fileType);
											talkRecordsEntity.setFileName(cmb.fileName);
											if (cmb.messageType != null && MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
												talkRecordsEntity.setDate(DateUtils.getDateEN());
												talkRecordsEntity.setLastNoReadMessage(cmb.messageBody);
											}
											try {
												db.saveBindingId(talkRecordsEntity);
											} catch (DbException e) {
												e.printStackTrace();
											}
										} else {
											if (cmb.messageType != null && MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
												tr.setLastNoReadMessage(cmb.messageBody);
												tr.setTime(new Date());
												tr.setFileType(cmb.fileType);
												tr.setFileName(cmb.fileName);
												tr.setDate(DateUtils.getDateEN());
											}
											if (cmb.sendType == SendType.customerToCSR || MessageType.REDIRECT_MSG.equals(cmb.messageType)) {
												tr.setNoReadNum(tr.getNoReadNum() + 1);
											}

											try {
												db.update(tr, null);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										RecentContractsEntity rc = null;
										try {
											rc = (RecentContractsEntity) db.findFirst(Selector.from(RecentContractsEntity.class)
													.where("userId", "=", user.getUserId())
													.and("csrId", "=", spu.getUserId()));

											if (rc == null) {
												user.setOnline(true);
												user.setCsrId(spu.getUserId());
												user.setTime(new Date());
												db.saveBindingId(user);
											} else {
												user.setId(rc.getId());
												user.setCsrId(rc.getCsrId());
												user.setOnline(true);
												user.setTime(new Date());
												db.update(user, null);
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
										if (cmb.csrId.equals(spu.getUserId()) || MessageType.REDIRECT_MSG.equals(cmb.messageType)) {
											if ("TalkRecordsFragment".equals(spu.getCurrentFragment())) {
												if (tr != null) {
													if (application.getTalkRecordsList().contains(tr)) {
														application.getTalkRecordsList().remove(tr);
													}
													application.getTalkRecordsList().add(0, tr);
													application.getTalkListAdapter().notifyDataSetChanged();
													if (cmb.sendType == SendType.customerToCSR) {

														if (TextUtils.isEmpty(chat_totalnum.getText())) {
															chat_totalnum.setText("1");
															chat_totalnum.setVisibility(View.VISIBLE);
														} else {
															chat_totalnum.setText(talkRecordsEntity.getNoReadNum() + "");
															chat_totalnum.setVisibility(View.VISIBLE);
														}
													}
												} else {
													application.getTalkRecordsList().add(0, talkRecordsEntity);
													application.getTalkListAdapter().notifyDataSetChanged();
													if (cmb.sendType == SendType.customerToCSR) {
														if (TextUtils.isEmpty(chat_totalnum.getText())) {
															chat_totalnum.setText("1");
															chat_totalnum.setVisibility(View.VISIBLE);
														} else {
															chat_totalnum.setText(talkRecordsEntity.getNoReadNum() + "");
															chat_totalnum.setVisibility(View.VISIBLE);
														}
													}
												}
											} else if ("ContractsFragment".equals(spu.getCurrentFragment())) {
												if (rc != null) {
													rc.setOnline(true);
													if (application.getCustomerBindIDList().contains(rc)) {
														application.getCustomerBindIDList().remove(rc);
													}
													application.getCustomerBindIDList().add(0, rc);
													application.getContractListAdapter().notifyDataSetChanged();
												} else {
													application.getCustomerBindIDList().add(0, user);
													application.getContractListAdapter().notifyDataSetChanged();
												}
											}
										}

									}
								});

							}
							Message msg = handler.obtainMessage(1);
							handler.sendMessage(msg);
						}
					} catch (DbException e) {

						initData();
						e.printStackTrace();
					}

				}
			});
		}
		spu.setBackToFront(false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnodor.sellersbussiness.message");
		registerReceiver(msgReceiver, intentFilter, Constants.MESSAGE_PERMISSION, null);

		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("com.solnodor.sellersbussiness.exit");
		registerReceiver(exitReceiver, exitFilter);

		NotificationManager manager = application.getMnotificationManager();
		if (manager != null) {
			manager.cancel(0);
			application.setMessageNum(0);
		}
		spu.setIsOnBack(false);
		refreshNoReadNum();
		getToolsData();
		if (this.spu.getGestureFlag().equals("0")) {
			GestureValidateUtil.getInstance(this).gestureValiate();
		}
	}

	/**
	 * 密钥校验，缺失时重新加载
	 */
	public void checkKey() {
		ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Boolean");
		threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {

			@Override
			public Object handle() {
				Boolean isSuccess = true;
				if (StringUtils.isEmpty(MyApplication.getInstance().getSalt()) || StringUtils.isEmpty(MyApplication.getInstance().getUcKey())
						|| StringUtils.isEmpty(MyApplication.getInstance().getVisitorServiceSalt())) {
					isSuccess = KeyUtils.loadKey();
				}
				return isSuccess;
			}
		}, new ThreadHandlerLoadUtils.OutputCallback() {

			@Override
			public void handle(Object obj) {
				try {
					Boolean isSuccess = (Boolean) obj;
					if (!isSuccess) {
						DialogUtils.getCallbackConfirmDialog(MainActivity.this, "获取信息失败，请稍后重试！", new DialogUtils.YesCallback() {

							@Override
							public void callback() {
								context.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit"));
								MainActivity.this.finish();
							}

						});
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	private void activate(final Context context) {
		chooseFragment();
		final SharePreferenceUtil spu = new SharePreferenceUtil(this, "userinfo");// 当前用户的信息(如用户名称等)存放文件
		Map<Object, Object> paramMap = new ArrayMap<Object, Object>();
		paramMap.put("merchantId", spu.getMerchantId());
		BaseTask c = new BaseTask(MainActivity.this, "http://seller.marketplace.example/app/home/getStoreInfo.do", paramMap, new CommonParse(), new BaseTask.ResultCallBack() {

			@Override
			public void ComTaskResult(Object bean) {
				try {
					if (bean != null) {
						if (((CommonBean) bean).getCode() != 0) {
							if (((CommonBean) bean).getCode() == BulterResponseCode.EXCEPTION.code()) {
								CommonUtils.handleAccessCheckFaild((Activity) context);
							}
						} else {
							if (!TextUtils.isEmpty(spu.getTicket()) && !TextUtils.isEmpty(spu.getCid())
									&& !ChatRunnable.isRunning) {
								chatManager.chatLogin(new ChatManager.ChatManagerCallBack() {

									@Override
									public void handle(Object... obj) {
										if (db == null) {
											db = DbKit.getDatabase();
										}
										SharePreferenceUtil sputil = new SharePreferenceUtil(context, "userinfo");
										User uerTemp = null;
										try {
											uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spu.getUserId()));
										} catch (DbException e) {
											e.printStackTrace();
										}
										sputil.setUserStatus(UserStatus.online.getUserStatus());
										if (uerTemp != null && uerTemp.getPushFlag() == 0) {
											Intent intentService = new Intent(context, GetMsgService.class);
											context.startService(intentService);
										}
									}

									@Override
									public void handle(List list) {
									}
								});
							}
						}
					} else {
						spu.setUserStatus(UserStatus.offline.getUserStatus());
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		c.execute();
	}

	public void getOfflineMsg() {
		chatManager.getRecentContracts(new ChatManager.ChatManagerCallBack() {

			@Override
			public void handle(List list) {
				try {
					if (list != null && list.size() > 0) {
						int num = 0;
						for (int i = 0; i < list.size(); i++) {
							RecentContractsEntity rc = (RecentContractsEntity) list.get(i);
							if (rc.getOfflineNum() > 0) {
								num++;
							}
						}
						atomicInteger = new AtomicInteger(num);
						chatManager.getOfflineMsg(new ChatManager.ChatManagerCallBack() {

							@Override
							public void handle(List offlineList) {
								ChatMsgEntity offlineMsg;
								try {
									if (offlineList != null) {

										for (int j = 0; j < offlineList.size(); j++) {
											offlineMsg = (ChatMsgEntity) offlineList.get(j);
											offlineMsg.setFromOrTo(ChatManager.getFromOrTo(SendType.customerToCSR, offlineMsg.getMessage()));
											offlineMsg.setOnline(true);
											db.saveBindingId(offlineMsg);
										}
									}

									for (int i = 0; i < list.size(); i++) {
										RecentContractsEntity rc = (RecentContractsEntity) list.get(i);
										if (rc.getOfflineNum() > 0) {// 获取每个人的离线消息
											String csrId = spu.getUserId();
											offlineMsg = (ChatMsgEntity) db.findFirst(Selector.from(ChatMsgEntity.class).where("userId", "=", csrId)
													.and("customerId", "=", rc.getUserId()).orderBy("date", true));
											TalkRecordsEntity tr = (TalkRecordsEntity) db.findFirst(Selector.from(TalkRecordsEntity.class)
													.where("csrId", "=", csrId).and("userId", "=", rc.getUserId()));
											if (offlineMsg != null) {
												if (tr == null) {
													TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
													talkRecordsEntity.setUserId(offlineMsg.getCustomerId());
													RecentContractsEntity rce = (RecentContractsEntity) db.findFirst(Selector.from(RecentContractsEntity.class)
															.where("csrId", "=", csrId)
															.and("userId", "=", offlineMsg.getCustomerId()));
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
												} else {
													tr.setLastNoReadMessage(offlineMsg.getMessage());
													tr.setTime(new Date());
													tr.setFileType(offlineMsg.fileType);
													tr.setFileName(offlineMsg.fileName);
													tr.setDate(DateUtils.getDateEN());
													tr.setNoReadNum(tr.getNoReadNum() + rc.getOfflineNum());
													try {
														db.update(tr, null);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}
											}

											atomicInteger.decrementAndGet();
											if (atomicInteger.get() == 0) {
												refreshNoReadNum();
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
						if (atomicInteger.get() == 0 && num == 0) {
							refreshNoReadNum();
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

	private void initData() {
		updateDb();
		permissionValidate();
	}

	private void updateDb() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
				talkRecordsEntity.setUserId("");
				try {
					db.saveBindingId(talkRecordsEntity);
					db.delete(talkRecordsEntity);
				} catch (DbException e) {
					try {
						db.dropTable(TalkRecordsEntity.class);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
				RecentContractsEntity recentContractsEntity = new RecentContractsEntity();
				recentContractsEntity.setUserId("");
				try {
					db.saveBindingId(recentContractsEntity);
					db.delete(recentContractsEntity);
				} catch (DbException e) {
					try {
						db.dropTable(RecentContractsEntity.class);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
				ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
				chatMsgEntity.setUserId("");
				chatMsgEntity.setSendByButton(true);
				try {
					db.saveBindingId(chatMsgEntity);
					db.delete(chatMsgEntity);
				} catch (DbException e) {
					try {
						db.dropTable(ChatMsgEntity.class);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
			}
		}, 100);

	}

	private void permissionValidate() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				PermissionValidateUtil validateUtils = PermissionValidateUtil.getInstance(context);
				validateUtils.permissionValidate(MainActivity.this, spu.getUserId(), new CheckPermission() {

					@Override
					public void checkPermission() {

					}
				});
			}
		}, 100);

	}

	private void chooseFragment() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bar_shouye.performClick();
			return;
		}
	}

	/**
	 * 底部导航栏事件
	 */
	@OnClick(R.id.bar_chat)
	public void barchatOnclick(View view) {
		if (spu.getGroupLevel() != 0) {
			ToastUtils.toastMessage(MainActivity.this, "该功能即将开放，敬请期待！", "i");
		}
		chatManager.isOpenIm(new ChatManager.ChatManagerCallBack() {

			@Override
			public void handle(Object... obj) {
				if (obj == null) {
					ToastUtils.toastMessage(MainActivity.this, "检查在线客服是否开通接口调用失败", "i");
				} else {
					if (obj.length <= 0) {
						ToastUtils.toastMessage(MainActivity.this, "检查在线客服是否开通接口调用失败", "i");

					} else {
						String result = (String) obj[0];
						if (spu.getGroupLevel() == 0) {
							if ("2".equals(result)) {
								FragmentManager fm = MainActivity.this.getSupportFragmentManager();
								spu.setCurrentFragment("ChatFragment");
								FragmentTransaction ft = fm.beginTransaction();
								ChatFragment chatFragment = new ChatFragment();
								ft.replace(R.id.fl_content, chatFragment, "MainActivity");
								ft.commitAllowingStateLoss();
								setButton(view);
							} else {
								ToastUtils.toastMessage(MainActivity.this, "当前账号未授权为客服,请用主账号登录后台去设置", "i");
							}
						} else {
							ToastUtils.toastMessage(MainActivity.this, "该功能即将开放，敬请期待！", "i");
						}
					}
				}

			}

			@Override
			public void handle(List list) {

			}
		});
		StatService.onEvent(context, "ChatAreaClick", "聊天", 1);
	}

	@OnClick(R.id.bar_tool)
	public void toolBarOnclick(View view) {
		spu.setCurrentFragment("ToolFragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ToolFragment toolFragment = new ToolFragment();
		ft.replace(R.id.fl_content, toolFragment, "MainActivity");
		ft.commitAllowingStateLoss();
		setButton(view);
		StatService.onEvent(context, "ToolsAreaClick", "工具", 1);
	}

	/**
	 * 刷新首页
	 */
	public void onEventMainThread(RefreshHomeEvent refreshHomeEvent) {
		homeBarOnclick(bar_shouye);
	}

	@OnClick(R.id.bar_shouye)
	public void homeBarOnclick(View view) {
		spu.setCurrentFragment("HomeFragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		HomeFragment homeFragment = new HomeFragment();
		ft.replace(R.id.fl_content, homeFragment, "MainActivity");
		ft.commitAllowingStateLoss();
		setButton(view);
		StatService.onEvent(context, "HomeAreaClick", "首页", 1);
	}

	@OnClick(R.id.bar_tongzhi)
	public void barNotificationtOnclick(View view) {
		spu.setCurrentFragment("NotificationTopCateFragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		NotificationTopCateFragment nf = new NotificationTopCateFragment();
		ft.replace(R.id.fl_content, nf, "MainActivity");
		ft.commitAllowingStateLoss();
		setButton(view);
		StatService.onEvent(context, "NoticeAreaClick", "通知", 1);
	}

	@OnClick(R.id.bar_my)
	public void barMyOnclick(View view) {
		spu.setCurrentFragment("SettingFragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SettingFragment sf = new SettingFragment();
		ft.replace(R.id.fl_content, sf, "MainActivity");
		ft.commitAllowingStateLoss();
		setButton(view);
		StatService.onEvent(context, "SettingAreaClick", "我的", 1);
	}

	public void doExit() {
		DialogUtils.getCustomConfirm((Activity) context, R.string.confirm_exit_text, new DialogUtils.YesCallback() {

			@Override
			public void callback() {
				spu.setExit(true);

				logout(context, chatManager, spu, spuSessionMap, EXIT);
			}

		});
	}

	public void logout(final Context context, final ChatManager chatManager, final SharePreferenceUtil spuUserInfo, final SharePreferenceUtil spuSessionMap,
			final String flg) {
		chatManager.logout();

		final ProgressDialog progressDialog = DialogUtils.getSimpleLoading(context, "加载中，请稍候……");

		// 调用http退出
		RequestParams params = new RequestParams();
		try {
			long appTime = new Date().getTime();
			String signMsg = "userId=" + spuUserInfo.getUserId() + "&ticketId=" + spuUserInfo.getCommonticket() + "&deviceCode=" + APPConfig.deviceUUid + "&hash="
					+ Encode.MD5(spuUserInfo.getUserId() + appTime + KeyUtils.getSalt()) + "&time=" + appTime + "&signDif="
					+ AESUtils.getInstance(KeyUtils.getSalt()).decrypt(spuUserInfo.getSignDif());

			params.addQueryStringParameter("signMsg", RSAUtils.encryptWithPublicKey(signMsg, KeyUtils.getUcKey()));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		params.addQueryStringParameter("r", String.valueOf(Math.random()));
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.POST, "https://member.marketplace.example/mobile/logoutV2.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				LogUtils.e(error.getMessage(), error);
				try {
					MainActivity.this.handleQuit(context, spuUserInfo, spuSessionMap, flg);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					progressDialog.dismiss();
					MainActivity.this.handleQuit(context, spuUserInfo, spuSessionMap, flg);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

		});
	}

	public void handleQuit(Context context, SharePreferenceUtil spuUserInfo, SharePreferenceUtil spuSessionMap, String flg) throws Exception {
		/** 退出登录 */
		if (LOGOUT.equals(flg)) {

			DbUtils db = DbKit.getDatabase();
			if (db.tableIsExist(User.class)) {
				User uerTemp = db.findFirst(Selector.from(User.class).where("userId", "=", spuUserInfo.getUserId()));
				if (uerTemp != null) {
					uerTemp.setAutoLoginFlg(0);
					uerTemp.setSaut("");
				}
				db.update(uerTemp, WhereBuilder.b("userId", "=", spuUserInfo.getUserId()), "autoLoginFlg");
			}
			spuUserInfo.clear();
			spuSessionMap.clear();
		}
		UserOnlinePolingService.stopService(context, UserOnlinePolingService.class, "com.solnodor.sellersnussiness.service.KeepUserOnlineService");
		NetworkStateListenService.stopService(context);
		context.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit"));
		if (LOGOUT.equals(flg)) {
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	private void setButton(View v) {
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
			if (currentButton.getId() == R.id.bar_my) {
				bar_my.setBackgroundResource(R.drawable.icon_my_normal);
			}
			if (currentButton.getId() == R.id.bar_tongzhi) {
				bar_tongzhi.setBackgroundResource(R.drawable.mail_normal);
				;
			}
			if (currentButton.getId() == R.id.bar_shouye) {
				bar_shouye.setBackgroundResource(R.drawable.home_normal);
				;
			}
			if (currentButton.getId() == R.id.bar_tool) {
				bar_tool.setBackgroundResource(R.drawable.icon_tool_normal);
			}
			if (currentButton.getId() == R.id.bar_chat) {
				bar_chat.setBackgroundResource(R.drawable.message_bar);
				;
			}
		}
		if ((chat_totalnum.getVisibility() != View.VISIBLE || v.getId() != R.id.bar_chat) && v.getId() != R.id.bar_my && v.getId() != R.id.bar_tool) {
			v.setEnabled(false);
		}
		currentButton = v;

		if (v.getId() == R.id.bar_my) {
			bar_my.setBackgroundResource(R.drawable.icon_my_select);
		}
		if (v.getId() == R.id.bar_tongzhi) {
			bar_tongzhi.setBackgroundResource(R.drawable.mail_highlight);
		}
		if (v.getId() == R.id.bar_shouye) {
			bar_shouye.setBackgroundResource(R.drawable.home_highlight);
		}
		if (v.getId() == R.id.bar_tool) {
			bar_tool.setBackgroundResource(R.drawable.icon_tool_select);
		}
		if (v.getId() == R.id.bar_chat) {
			bar_chat.setBackgroundResource(R.drawable.message_highlight);
		}
	}

	public View getCurrentButton() {
		return currentButton;
	}

	public void setCurrentButton(View currentButton) {
		this.currentButton = currentButton;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doExit();
			onKeyDown = false;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	private void showAlertDialog(String content, String confirm) {
		myDialog = new android.app.AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.order_simple_dialog);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		TextView dialogContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_content);
		TextView confirmContent = (TextView) myDialog.getWindow().findViewById(R.id.order_dialog_confirm);

		dialogContent.setText(content);
		confirmContent.setText(confirm);
		myDialog.getWindow().findViewById(R.id.order_dialog_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		startService(new Intent(this, FlightMsgTipService.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mHomeWatcher.stopWatch();
		this.unregisterReceiver(exitReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(msgReceiver);
		spu.setGestureFlag("0");
	}

	public ChatMsgEntity getChatInfo(ChatMessageBean cmb) {
		ChatMsgEntity info = new ChatMsgEntity();
		info.setMessage(cmb.messageBody);
		info.setFromOrTo(ChatManager.getFromOrTo(cmb.sendType, cmb.messageBody));
		info.setDate(cmb.sendTime);
		info.setFileType(cmb.fileType);
		info.setFileName(cmb.fileName);
		info.setCustomerId(cmb.customerId);
		info.setUserId(spu.getUserId());
		info.setCustomerId(cmb.customerId);
		info.setMsgId(cmb.msgId);
		if (null != cmb.messageType) {
			info.setMsgType(cmb.messageType.getMsgType());
		}
		try {
			RecentContractsEntity rc = (RecentContractsEntity) db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=",
					spu.getUserId()).and("userId", "=", cmb.customerId));
			if (null != rc) {
				info.setLogoUrl(rc.getLogoUrl());
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		info.setOnline(true);
		return info;
	}

	protected void getMessage(TranObject msg) {
		if (!ChatRunnable.isStop) {
			ChatMessageResult chatMessageResult = (ChatMessageResult) ((TranObject) msg).object;
			List<ChatMessageBean> msgs = chatMessageResult.msgs;
			if (msgs != null && msgs.size() > 0) {
				try {
					for (int i = 0, msgSize = msgs.size(); i < msgSize; i++) {
						ChatMessageBean cmb = msgs.get(i);
						ChatMsgEntity chatMsgEntityTemp;
						if (cmb.messageType == MessageType.SYSTEM_PUSH_MSG) {
							OrderMessageHandle orderMessageHandle = new OrderMessageHandle(context);
							orderMessageHandle.handleMsg(cmb);
						} else {
							if (cmb.result == 1 && !spu.getDialogShow() && !ChatRunnable.isStop) {
								if (cmb.errorCode == MessageType.ALREADY_LOGIN.getMsgType()) {
									spu.setDialogShow(true);
									DialogUtils.getCallbackConfirmDialog(MainActivity.this,
											"该在线客服账号已在其他手机或电脑客户端登陆，您被踢下线了!", "重新登陆", "返回",
											new DialogUtils.YesCallback() {

												@Override
												public void callback() {
													spu.setDialogShow(false);
													chatManager.chatLogin(new ChatManager.ChatManagerCallBack() {

														@Override
														public void handle(Object... obj) {
															getOfflineMsg();
														}

														@Override
														public void handle(List list) {
														}
													});
												}
											}, new DialogUtils.BackCallback() {

												@Override
												public void callback() {
													chatManager.logout();
												}
											});
								} else if (cmb.errorCode == MessageType.SSO_LOGIN_INVAIL.getMsgType() && !ChatRunnable.isStop) {
									spu.setDialogShow(true);
									loginManager.autoLogin(null);

								} else if (cmb.errorCode == MessageType.USER_INVAIL.getMsgType() && !ChatRunnable.isStop) {
									spu.setDialogShow(true);
									loginManager.autoLogin(null);

								} else if (cmb.errorCode == MessageType.CERTIFICATE_OVERDATE.getMsgType()) {
									chatManager.chatLogin(null);
								}
							} else {
								chatMsgEntityTemp = getChatInfo(cmb);
								if (!spu.getCid().equals(cmb.cid)) {
									chatMsgEntityTemp.setCid(cmb.cid);
									chatMsgEntityTemp.setUpload(true);
								}
								TalkRecordsEntity entity1 = (TalkRecordsEntity) db.findFirst(Selector.from(TalkRecordsEntity.class)
										.where("csrId", "=", spu.getUserId()).and("userId", "=", cmb.customerId));
								db.save(chatMsgEntityTemp);
								if (cmb.sendType == SendType.customerToCSR || MessageType.REDIRECT_MSG.equals(cmb.messageType)) {
									if (TextUtils.isEmpty(chat_totalnum.getText())) {
										chat_totalnum.setText("1");
										chat_totalnum.setVisibility(View.VISIBLE);
									} else {
										chat_totalnum.setText((Integer.valueOf(chat_totalnum.getText().toString()) + 1) + "");
										chat_totalnum.setVisibility(View.VISIBLE);
									}
									bar_chat.setEnabled(true);
									MediaPlayer.create(MainActivity.this, R.raw.gj_sound_ticktock).start();

								}

								ContactBuyerUtil.getInstance(MainActivity.this).contactBuyer(cmb, new ContactBuyerUtil.ChatCallback() {

									@Override
									public void handle(RecentContractsEntity user, ChatMessageBean cmb) {
										TalkRecordsEntity tr = null;
										try {
											tr = (TalkRecordsEntity) db.findFirst(Selector.from(TalkRecordsEntity.class)
													.where("csrId", "=", spu.getUserId()).and("userId", "=", user.getUserId()));
										} catch (DbException e1) {
											e1.printStackTrace();
										}
										TalkRecordsEntity talkRecordsEntity = new TalkRecordsEntity();
										if (tr == null) {
											talkRecordsEntity.setUserId(cmb.customerId);
											talkRecordsEntity.setUerName(user.getUerName());
											talkRecordsEntity.setCsrRemark(user.getCsrRemark());
											talkRecordsEntity.setLogoUrl(user.getLogoUrl());
											talkRecordsEntity.setTime(new Date());
											talkRecordsEntity.setCsrId(spu.getUserId());
											if (cmb.sendType == SendType.customerToCSR) {
												talkRecordsEntity.setNoReadNum(1);
											}
											talkRecordsEntity.setFileType(cmb.fileType);
											talkRecordsEntity.setFileName(cmb.fileName);
											if (cmb.messageType != null && MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
												talkRecordsEntity.setDate(DateUtils.getDateEN());
												talkRecordsEntity.setLastNoReadMessage(cmb.messageBody);
											}
											try {
												db.saveBindingId(talkRecordsEntity);
											} catch (DbException e) {
												e.printStackTrace();
											}
										} else {
											if (cmb.messageType != null && MessageType.REDIRECT_MSG.getMsgType() != cmb.messageType.getMsgType()) {
												tr.setLastNoReadMessage(cmb.messageBody);
												tr.setTime(new Date());
												tr.setFileType(cmb.fileType);
												tr.setFileName(cmb.fileName);
												tr.setDate(DateUtils.getDateEN());
											}
											if (cmb.sendType == SendType.customerToCSR || MessageType.REDIRECT_MSG.equals(cmb.messageType)) {
												tr.setNoReadNum(tr.getNoReadNum() + 1);
											}

											try {
												db.update(tr, null);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										RecentContractsEntity rc = null;
										try {
											rc = (RecentContractsEntity) db.findFirst(Selector.from(RecentContractsEntity.class)
													.where("userId", "=", user.getUserId())
													.and("csrId", "=", spu.getUserId()));

											if (rc == null) {
												user.setOnline(true);
												user.setCsrId(spu.getUserId());
												user.setTime(new Date());
												db.saveBindingId(user);
											} else {
												user.setId(rc.getId());
												user.setCsrId(rc.getCsrId());
												user.setOnline(true);
												user.setTime(new Date());
												db.update(user, null);
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
										if (cmb.csrId.equals(spu.getUserId()) || MessageType.REDIRECT_MSG.equals(cmb.messageType)) {
											if ("TalkRecordsFragment".equals(spu.getCurrentFragment())) {
												if (tr != null) {
													if (application.getTalkRecordsList().contains(tr)) {
														application.getTalkRecordsList().remove(tr);
													}
													application.getTalkRecordsList().add(0, tr);
													application.getTalkListAdapter().notifyDataSetChanged();
													if (cmb.sendType == SendType.customerToCSR) {

														if (TextUtils.isEmpty(chat_totalnum.getText())) {
															chat_totalnum.setText("1");
															chat_totalnum.setVisibility(View.VISIBLE);
														} else {
															chat_totalnum.setVisibility(View.VISIBLE);
														}
													}
												} else {
													application.getTalkRecordsList().add(0, talkRecordsEntity);
													application.getTalkListAdapter().notifyDataSetChanged();
													if (cmb.sendType == SendType.customerToCSR) {
														if (TextUtils.isEmpty(chat_totalnum.getText())) {
															chat_totalnum.setText("1");
															chat_totalnum.setVisibility(View.VISIBLE);
														} else {
															chat_totalnum.setVisibility(View.VISIBLE);
														}
													}
												}
											} else if ("ContractsFragment".equals(spu.getCurrentFragment())) {
												if (rc != null) {
													rc.setOnline(true);
													if (application.getCustomerBindIDList().contains(rc)) {
														application.getCustomerBindIDList().remove(rc);
													}
													application.getCustomerBindIDList().add(0, rc);
													application.getContractListAdapter().notifyDataSetChanged();
												} else {
													application.getCustomerBindIDList().add(0, user);
													application.getContractListAdapter().notifyDataSetChanged();
												}
											}
										}

									}
								});
							}
							if (cmb.messageType == MessageType.MESSAGETYPE_READ) {
								ReadedMessage readedMessage = new ReadedMessage();
								if (readedMessage.messageParse(cmb.messageBody)) {
									try {
										List<TalkRecordsEntity> tranList = db.findAll(Selector.from(TalkRecordsEntity.class).where("userId",
												"=", readedMessage.getCustomerId()));
										for (TalkRecordsEntity te : tranList) {
											te.setNoReadNum(0);
											db.saveOrUpdate(te);
											application.getTalkListAdapter().notifyDataSetChanged();
										}
										com.solnodor.sellersbussiness.platform.util.LogUtils.e("mainactivity1");
									} catch (DbException e) {
										com.solnodor.sellersbussiness.platform.util.LogUtils.e(e.getMessage(), e);
									}
								}
								refreshNoReadNum();
								MessageRead messageRead = new MessageRead();
								messageRead.setRead(true);
								EventBus.getDefault().postSticky(messageRead);
							}
						}
					}
				} catch (DbException e2) {
					LogUtils.e(e2.getMessage());
				}
			}
		}
	}

	public static class RefreshHomeEvent {

	}
}
