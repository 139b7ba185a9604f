/*
 * Runs the settings screen of the seller app. It inflates the settings layout, injects its views
 * and reads the signed-in user's row from the local database to set the two push toggles. Clicks,
 * toggles and dialog buttons go to listener classes that each receive this fragment. Logout and
 * account switching both go through requestLogout. It ends the chat session, sends a signed
 * request to the server and leaves the local cleanup to clearLocalSession, which also runs
 * directly when signing fails.
 */
package com.solnodor.sellersbussiness.butler.setting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.service.NetworkStateListenService;
import com.solnodor.sellersbussiness.butler.common.service.UserOnlinePolingService;
import com.solnodor.sellersbussiness.butler.common.sys.APPConfig;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.home.bean.entity.User;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.biz.ChatManager;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.platform.bean.vo.AppVersionUpdateVo;
import com.solnodor.sellersbussiness.platform.util.AESUtils;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.security.RSAUtils;
import com.solnodor.sellersbussiness.butler.setting.view.SettingFragmentHelpers.*;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingFragment extends Fragment {
	/**
	 * Belongs to the host activity's layout, not this fragment's, so it is looked up with
	 * getActivity() and is null if that layout has no such view.
	 */
	private TextView unreadBadge;	
	ChatManager userDataManager;
	
	private Context context;
	Activity activity;
	SharePreferenceUtil userInfoPrefs;
	SharePreferenceUtil sessionPrefs;
	User currentUser;
	DbUtils dbManager;
	private View rootView;
	@ViewInject(R.id.update_layout)
	private RelativeLayout updateLayout;
	@ViewInject(R.id.push_layout)
	private LinearLayout pushLayout;
	@ViewInject(R.id.set_push_setting)
	ToggleButton pushToggle;
	@ViewInject(R.id.set_order_switch)
	ToggleButton orderPushToggle;
	@ViewInject(R.id.order_push_layout)
	LinearLayout orderPushLayout;
	@ViewInject(R.id.help_layout)
	private RelativeLayout helpLayout;
	@ViewInject(R.id.message_layout)
	private RelativeLayout messageLayout;
	@ViewInject(R.id.account_layout)
	private RelativeLayout accountLayout;
	@ViewInject(R.id.cache_layout)
	private RelativeLayout cacheLayout;
	@ViewInject(R.id.logout_button)
	private Button logoutButton;
	@ViewInject(R.id.sw_account_button)
	private Button switchAccountButton;
	@ViewInject(R.id.version_text)
	TextView versionText;
	private AtomicInteger requestCounter = new AtomicInteger(0);
	AlertDialog alertDialog;
	AppVersionUpdateVo versionUpdateVo;
	protected static final BaseTask.ResultCallBack placeholder = null;
	private List<TalkRecordsEntity> talkRecords = null;
	
	public SettingFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Views are injected into the annotated fields only after inflation, and the listeners
    	// below need them, so these three steps must stay in this order.
    	rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    	ViewUtils.inject(this, rootView);
    	
    	context = getActivity();
    	userInfoPrefs = new SharePreferenceUtil(context, "userinfo");
    	sessionPrefs = new SharePreferenceUtil(context, "sessionmap");
    	userDataManager = ChatManager.getInstance(context);
		
    	dbManager = DbKit.getDatabase();
		unreadBadge = (TextView)getActivity().findViewById(R.id.msg_unreadNum);
		
		// If the query throws, currentUser stays null and both toggles keep their layout defaults.
		try {
			currentUser = dbManager.findFirst(Selector.from(User.class).where("userId", "=", userInfoPrefs.getUserId()));
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
    	pushLayout.setOnClickListener(new PushLayoutClickListener(this));
    	messageLayout.setOnClickListener(new MessageLayoutClickListener(this));
    	helpLayout.setOnClickListener(new HelpLayoutClickListener(this));
    	updateLayout.setOnClickListener(new UpdateLayoutClickListener(this));
    	cacheLayout.setOnClickListener(new CacheLayoutClickListener(this));
    	accountLayout.setOnClickListener(new AccountLayoutClickListener(this));

    	/** 初始化  */
    	activity = getActivity();
    	new Handler().postDelayed(new DelayedInitRunnable(this), 100L);
    	
			new Thread(new BackgroundRunnable(this)).start();

    	// A push flag of 1 means push is off, so the toggle is unchecked and the order row hidden;
    	// 0 means on. For the order flag, 0 checks the toggle and 1 unchecks it. Any other value
    	// leaves the toggle as it is.
    	if(currentUser!=null && currentUser.getPushFlag() == 1){
    		pushToggle.setChecked(false);
    		orderPushLayout.setVisibility(View.GONE);
    	} else if(currentUser!=null && currentUser.getPushFlag() == 0){
    		pushToggle.setChecked(true);
    		orderPushLayout.setVisibility(View.VISIBLE);
    		if(currentUser.getOrderPushFlag() == 0){
    			orderPushToggle.setChecked(true);
    		} else if(currentUser.getOrderPushFlag() == 1){
    			orderPushToggle.setChecked(false);
    		}
    	}
		// Listeners are attached only after the initial setChecked calls, so loading the stored
		// state does not fire them.
		orderPushToggle.setOnCheckedChangeListener(new OrderPushCheckedListener(this));
		pushToggle.setOnCheckedChangeListener(new PushCheckedListener(this));
    	return rootView;
    }
    
    /**
     * Created when the fragment is constructed, before onCreateView runs.
     */
    Handler handler = new SettingHandler(this);
        
	/** scanCode 为 1 时显示清理缓存确认框，否则显示提示框 */
	final void showConfirmDialog(String msg, int scanCode) {
		// If the activity is finishing, show() is skipped but the window is still set up. With
		// scanCode 1 the dialog gets the clean layout with cancel, confirm and close buttons. With
		// any other value, such as 0, it gets the second layout with only a confirm button.
		alertDialog = new AlertDialog.Builder(activity).create();
		if (!activity.isFinishing()) {
			alertDialog.show();
		}

		// The window is set up after show(), because the custom content view replaces the dialog's
		// default content.
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		if (scanCode == 1) {
			alertDialog.getWindow().setContentView(R.layout.net_clean_dialog);
			TextView text_msg = (TextView) alertDialog.getWindow().findViewById(R.id.netAboutMsg_dialog);
			text_msg.setText(msg);
			alertDialog.getWindow().findViewById(R.id.cancelBt_dialog).setOnClickListener(new CleanDialogCancelListener(this));
			alertDialog.getWindow().findViewById(R.id.confirm_dialog).setOnClickListener(new CleanDialogConfirmListener(this));
			alertDialog.getWindow().findViewById(R.id.dialog_close_img).setOnClickListener(new CleanDialogCloseListener(this));
		} else {
			alertDialog.getWindow().setContentView(R.layout.net_clean_dialog2);
			TextView text_msg = (TextView) alertDialog.getWindow().findViewById(R.id.netAboutMsg_dialog2);
			text_msg.setText(msg);
			alertDialog.getWindow().findViewById(R.id.confirm_dialog2).setOnClickListener(new NoticeDialogConfirmListener(this));
		}
	}
	
	
	final boolean isOrderPushDisabled(){
		// True when the order toggle is unchecked, which matches an order push flag of 1.
		return !orderPushToggle.isChecked();
	}

    final void bindLogoutButtons() {
    	logoutButton.setOnClickListener(new LogoutClickListener(this));
    	switchAccountButton.setOnClickListener(new SwitchAccountClickListener(this));
    }
    
    public void showLogoutDialog() {
        DialogUtils.getCustomConfirm(activity, R.string.alert_confirm_quit_message, new LogoutConfirmHandler(this));
    }
    
    public void requestLogout(final Context context, final ChatManager cm, final SharePreferenceUtil userPrefs, final SharePreferenceUtil sessionPrefs,
    		final String action) {
		// The chat session is ended before any network work, so it is closed even if signing or
		// the request fails later.
		cm.logout();
		final ProgressDialog dialog = DialogUtils.getSimpleLoading(context, "加载中，请稍候……");

		RequestParams params = new RequestParams();
		String signMsg = null;
		// The same timestamp goes into the MD5 hash and the time parameter, so the hash uses
		// userId followed by this time and the salt.
		long time = new Date().getTime();

		try {
			// Fields are joined as key=value pairs with ampersands. The stored signDif is
			// AES-decrypted with the salt, and the whole string is then RSA-encrypted with the
			// public key into signMsg.
			String msg = "userId=" + userPrefs.getUserId() + "&ticketId="
					+ userPrefs.getCommonticket() + "&deviceCode="
					+ APPConfig.deviceUUid + "&hash="
					+ Encode.MD5(userPrefs.getUserId() + time + KeyUtils.getSalt())
					+ "&time=" + time + "&signDif="
					+ AESUtils.getInstance(KeyUtils.getSalt()).decrypt(userPrefs.getSignDif());
			signMsg = RSAUtils.encryptWithPublicKey(msg, KeyUtils.getUcKey());
			params.addQueryStringParameter("signMsg", signMsg);

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			// Encryption failure sends no logout request; as for any answer, the progress dialog
			// is dismissed and the local session cleared.
			dialog.dismiss();
			try {
				clearLocalSession(context, userPrefs, sessionPrefs, action);
			} catch (DbException e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			return;
		}

		// A random value makes each query string different from earlier ones.
		params.addQueryStringParameter("r", String.valueOf(Math.random()));
		// The constructor argument is the xUtils connection timeout in milliseconds, here ten
		// seconds.
		HttpUtils httpUtils = new HttpUtils(10000);
		
		// The dialog, context, both preference stores and the action are passed on to
		// LogoutCallback together.
		httpUtils.send(HttpMethod.POST, "https://member.store.example/mobile/logoutV2.do", params,
			new LogoutCallback(this, dialog, context, userPrefs, sessionPrefs, action));
    }
	
	public void clearLocalSession(final Context context, final SharePreferenceUtil userPrefs, final SharePreferenceUtil sessionPrefs, final String action) throws DbException{
		// Only the "logout" action turns off auto login on the stored user row. Any other action
		// leaves that flag as it was.
		if ("logout".equals(action)) {
			DbUtils db = DbKit.getDatabase();
    		if( db.tableIsExist(User.class) ) {
    			// This lookup needs the userId from userPrefs, so it must run before the
    			// preferences are cleared below.
    			User user = db.findFirst(Selector.from(User.class).where("userId", "=", userPrefs.getUserId()));
    			if( user != null ) {
    				user.setAutoLoginFlg(0); // 退出登录时关闭自动登录
    				db.update(user, new String[0]);
    			}
    		}
		}
		
		// Both stores are cleared for every action, so the user id and session data are gone
		// before the services stop.
		userPrefs.clear(); // 清空用户信息
		sessionPrefs.clear(); // 清空会话信息
		/** 停止轮询 */
		UserOnlinePolingService.stopService(context, UserOnlinePolingService.class,
				"com.solnodor.sellersnussiness.service.KeepUserOnlineService");
		/** 停止监听网络状态变化 */
		NetworkStateListenService.stop(context);

		// Sent for every action so that other screens listening for this action can close.
		context.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit")); // 通知其他页面关闭

		// Only "logout" opens the login screen. For any other action, starting the next screen is
		// left to the caller.
		if ("logout".equals(action)) {
			Intent intent = new Intent();
    		intent.setClass(context, LoginActivity.class);
    		context.startActivity(intent);
		}
	}
	
	public void showExitDialog() {
		// The confirm dialog shows the exit message, and ExitConfirmHandler decides what happens
		// on confirm.
		DialogUtils.getCustomConfirm(activity, R.string.alert_confirm_exit_message, new ExitConfirmHandler(this));
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计",  "SettingFragment.onPause()");
		super.onPause();
		// Baidu Mobile Stats records this fragment as a page, so each onPause call is paired with
		// the onResume call below.
		StatService.onPause(this);
	}
	@Override
	public void onResume() {
		Log.w("百度统计", "SettingFragment.onResume()");
		super.onResume();
		StatService.onResume(this);
	}
}
