package com.solnodor.sellersbussiness.fragment;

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
import com.solnodor.sellersbussiness.activity.LoginActivity;
import com.solnodor.sellersbussiness.bean.AppVersionUpdateVo;
import com.solnodor.sellersbussiness.chat.ChatManager;
import com.solnodor.sellersbussiness.config.AppInitializer;
import com.solnodor.sellersbussiness.core.AppModule;
import com.solnodor.sellersbussiness.entities.TalkRecordsEntity;
import com.solnodor.sellersbussiness.entities.User;
import com.solnodor.sellersbussiness.service.NetworkStateListenService;
import com.solnodor.sellersbussiness.service.UserOnlinePolingService;
import com.solnodor.sellersbussiness.util.CryptoHelper;
import com.solnodor.sellersbussiness.util.DialogUtil;
import com.solnodor.sellersbussiness.util.HashUtils;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.security.RsaUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings screen for push switches, cache, update, help and logout. Most click and toggle
 * handlers are separate listener classes that get this fragment.
 */
public class SettingFragment extends Fragment {
	private TextView unreadBadge;	
	ChatManager userDataManager;
	
	private Context context;
	Activity activity;
	UserPrefs userInfoPrefs;
	UserPrefs sessionPrefs;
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
	protected static final AppModule placeholder = null;
	private List<TalkRecordsEntity> talkRecords = null;
	
	public SettingFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Inflating with attachToRoot false lets the fragment manager attach the view, and it must
    	// come first because ViewUtils.inject reads the @ViewInject fields from this view.
    	rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    	ViewUtils.inject(this, rootView);
    	
    	context = getActivity();
    	userInfoPrefs = new UserPrefs(context, "userinfo");
    	sessionPrefs = new UserPrefs(context, "sessionmap");
    	userDataManager = ChatManager.getInstance(context);
		
    	dbManager = DbUtils.create(context);
		dbManager.b(true);
		// The unread badge sits in the host activity's layout, not in this fragment, so the lookup
		// is on getActivity() and gives null if the host has no such view.
		unreadBadge = (TextView)getActivity().findViewById(R.id.msg_unreadNum);
		
		try {
			// If the query throws, currentUser stays null and the push toggles keep their layout
			// defaults.
			currentUser = dbManager.a(Selector.from(User.class).a("userId", "=", userInfoPrefs.getUserId()));
		} catch (DbException e) {
			LogUtil.logMessage(e.getMessage());
		}
    	pushLayout.setOnClickListener(new PushLayoutClickListener(this));
    	messageLayout.setOnClickListener(new MessageLayoutClickListener(this));
    	helpLayout.setOnClickListener(new HelpLayoutClickListener(this));
    	updateLayout.setOnClickListener(new UpdateLayoutClickListener(this));
    	cacheLayout.setOnClickListener(new CacheLayoutClickListener(this));
    	accountLayout.setOnClickListener(new AccountLayoutClickListener(this));

    	/** 初始化  */
    	activity = getActivity();
    	// Delayed init runs 100 ms after the view is created, on the main thread. The background
    	// thread below starts at once and has no ordering with it.
    	new Handler().postDelayed(new DelayedInitRunnable(this), 100L);
    	
			BackgroundRunnable threadTask = new BackgroundRunnable(this);
			new Thread(threadTask).start();

    	// A push flag of 1 means push is off and 0 means on, so the toggle's checked state is the
    	// inverse of the flag. Any other value leaves both toggles untouched.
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
		// Listeners go on after the initial setChecked calls so that restoring the saved state
		// does not fire them.
		orderPushToggle.setOnCheckedChangeListener(new OrderPushCheckedListener(this));
		pushToggle.setOnCheckedChangeListener(new PushCheckedListener(this));
    	return rootView;
    }
    
    /**
     * Field initializer, so this handler is created when the fragment is constructed and is tied
     * to the thread that constructs it.
     */
    Handler handler = new SettingHandler(this);
        
	/** scanCode 为 1 时显示清理缓存确认框，否则显示提示框 */
	final void showConfirmDialog(String msg, int scanCode) {
		// show() is skipped if the activity is finishing, but the window is still configured
		// below.
		alertDialog = new AlertDialog.Builder(activity).create();
		if (!activity.isFinishing()) {
			alertDialog.show();
		}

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
	
	
	/**
	 * True when the order push toggle is unchecked. This matches the flag convention, where 1
	 * means off.
	 */
	final boolean isOrderPushDisabled(){
		return !orderPushToggle.isChecked();
	}

    final void bindLogoutButtons() {
    	logoutButton.setOnClickListener(new LogoutClickListener(this));
    	switchAccountButton.setOnClickListener(new SwitchAccountClickListener(this));
    }
    
    public void showLogoutDialog() {
        DialogUtil.showConfirm(activity, R.string.alert_confirm_quit_message, new LogoutConfirmHandler(this));
    }
    
    /**
     * Disconnects chat before the network call, so the chat link is dropped even if the logout
     * request fails.
     */
    public void requestLogout(final Context context, final ChatManager cm, final UserPrefs userPrefs, final UserPrefs sessionPrefs,
    		final String action) {
		cm.disconnect();
		final ProgressDialog dialog = DialogUtil.showProgress(context, "加载中，请稍候……");

		RequestParams params = new RequestParams();
		String signDif = null;
		// The same millisecond timestamp goes into both the hash input and the plain time field,
		// so the server can recompute the hash.
		long time = new Date().getTime();

		try {
			String msg = "userId=" + userPrefs.getUserId() + "&ticketId="
					+ userPrefs.getTicketId() + "&deviceCode="
					+ AppInitializer.deviceCode + "&hash="
					+ HashUtils.hash(userPrefs.getUserId() + time + KeyProvider.getHashKey())
					+ "&time=" + time + "&signDif="
					+ new CryptoHelper(KeyProvider.getCipherKey()).encrypt(userPrefs.getSignDif());
			// The whole query string, with the separately encrypted signDif, is RSA-encrypted and
			// sent as one signMsg parameter.
			signDif = RsaUtil.encrypt(msg, KeyProvider.getRsaKey());
			params.b("signMsg", signDif);

		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
			// Encryption failure becomes an unchecked exception after the progress dialog is
			// shown, and nothing here dismisses it.
			throw new RuntimeException("参数加密失败");
		}

		// The random r parameter makes each request distinct.
		params.b("r", String.valueOf(Math.random()));
		HttpUtils httpUtils = new HttpUtils();
		// Timeout of 10000 ms, which is 10 seconds.
		httpUtils.a(10000L);
		
		httpUtils.send(HttpMethod.POST, "https://member.store.example/mobile/logoutV2.do", params,
			new LogoutCallback(this, dialog, context, userPrefs, sessionPrefs, action));
    }
	
	/**
	 * With action "logout", also turns off auto-login for the stored user and opens the login
	 * screen. Other actions only clear prefs, stop services and broadcast exit.
	 */
	public void clearLocalSession(final Context context, final UserPrefs userPrefs, final UserPrefs sessionPrefs, final String action) throws DbException{
		if ("logout".equals(action)) {
			DbUtils db = DbUtils.create(context);
			db.b(true);
    		// Skips the lookup when the User table does not exist yet, so a first-run logout does
    		// not fail on a missing table.
    		if( db.c(User.class) ) {
    			User user = db.a(Selector.from(User.class).a("userId", "=", userPrefs.getUserId()));
    			if( user != null ) {
    				user.setAutoLoginFlg(0); // 退出登录时关闭自动登录
    				db.a(user, new String[0]);
    			}
    		}
		}
		
		// Prefs are cleared after the DB lookup, because that lookup needs userPrefs.getUserId().
		userPrefs.clear(); // 清空用户信息
		sessionPrefs.clear(); // 清空会话信息
		/** 停止轮询 */
		UserOnlinePolingService.cancelAlarm(context, UserOnlinePolingService.class,
				"com.solnodor.sellersnussiness.service.KeepUserOnlineService");
		/** 停止监听网络状态变化 */
		NetworkStateListenService.stop(context);

		// Other pages listen for this action and close themselves.
		context.sendBroadcast(new Intent("com.solnodor.sellersbussiness.exit")); // 通知其他页面关闭

		if ("logout".equals(action)) {
			Intent intent = new Intent();
    		intent.setClass(context, LoginActivity.class);
    		// The caller passes the context. A non-activity context here would need
    		// FLAG_ACTIVITY_NEW_TASK.
    		context.startActivity(intent);
		}
	}
	
	public void showExitDialog() {
		DialogUtil.showConfirm(activity, R.string.alert_confirm_exit_message, new ExitConfirmHandler(this));
	}
	
	@Override
	public void onPause() {
		Log.w("百度统计",  "SettingFragment.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public void onResume() {
		Log.w("百度统计", "SettingFragment.onResume()");
		super.onResume();
		StatService.onResume(this);
	}
}
