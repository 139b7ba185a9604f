/*
 * Runs a seller login in two network steps, each with encrypted, signed parameters. The login
 * button reads the trimmed account, password and remember-password flag and passes them to
 * requestLogin. handleUserInfo takes a login response, checks its fields in a fixed order and then
 * calls requestMerchantInfo with the ticket, user id and merchant id it found. Each failure path
 * reports to the user through showErrorDelayed. Saved accounts from the local database fill the
 * account field's drop-down when the screen is created.
 */
package com.solnodor.sellersbussiness.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.base.BaseActivity;
import com.solnodor.sellersbussiness.bean.tran.TranObject;
import com.solnodor.sellersbussiness.config.AppInitializer;
import com.solnodor.sellersbussiness.entities.User;
import com.solnodor.sellersbussiness.util.DialogUtil;
import com.solnodor.sellersbussiness.util.ErrorHandler;
import com.solnodor.sellersbussiness.util.HashUtils;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.commons.StringUtils;
import com.solnodor.sellersbussiness.util.crypto.RsaUtil;
import com.solnodor.sellersbussiness.util.net.IpAddressHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.loginBtn)
	Button loginButton;
	@ViewInject(R.id.regBtn)
	Button registerButton;
	@ViewInject(R.id.nameInput)
	AutoCompleteTextView accountInput;
	@ViewInject(R.id.pwdInput)
	EditText passwordInput;
	@ViewInject(R.id.rmbPwdCb)
	private CheckBox rememberPasswordBox;


	/**
	 * Set when the login button is pressed and kept for later use by other code.
	 */
	ProgressDialog progressDialog;
	JSONObject userJson;
	AlertDialog alertDialog;

	private Handler handler = new Handler();

	/**
	 * remPwdCb is 1 when the remember-password box was checked and 0 otherwise, and it is handed
	 * on unchanged to the response callback.
	 */
	public void requestLogin(String username, String password, final int remPwdCb, final Context context,final LoginCallback callback) {
		RequestParams params = new RequestParams();
		// One timestamp feeds both the encrypted signCode and the signMsg hash, so the two always
		// carry the same value.
		long const_timestamp = new Date().getTime();
		try {
			params.b("businessUserDto.userName", RsaUtil.encrypt(username, KeyProvider.getPublicKey()));
			params.b("password", RsaUtil.encrypt(password, KeyProvider.getPublicKey()));
			params.b("signCode", RsaUtil.encrypt(const_timestamp + "", KeyProvider.getPublicKey()));
		} catch (Exception e) {
			// Retry once with refreshed keys
			KeyProvider.refreshKeys();
			try {
				params.b("businessUserDto.userName", RsaUtil.encrypt(username, KeyProvider.getPublicKey()));
				params.b("password", RsaUtil.encrypt(password, KeyProvider.getPublicKey()));
				params.b("signCode", RsaUtil.encrypt(const_timestamp + "", KeyProvider.getPublicKey()));
			} catch (Exception e1) {
				// A second failure is only logged, and the request is still built and sent by the
				// steps below.
				LogUtil.error(e1.getMessage(), e1);
			}
		}

		params.b("deviceCode", AppInitializer.deviceCode);
		params.b("loginIp", IpAddressHelper.getIpAddress());
		params.b("appVersion", "1.9");
		params.b("mobileSystem", "android" + android.os.Build.VERSION.RELEASE);
		// The hash input is the raw username, then the same timestamp, then the sign secret, with
		// no separators. For example, user "a" at 1000 hashes "a1000" followed by the secret.
		params.b("signMsg", HashUtils.hash(username + const_timestamp + KeyProvider.getSignSecret()));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.a(10000L);
		httpUtils.a(HttpRequest.HttpMethod.POST, "https://member.store.example/mobile/loginV3.do", params, new LoginHttpCallback(this, context, callback, username, password, remPwdCb));
	}

	/**
	 * Clears the "sessionmap" preferences before anything else, so earlier session values are gone
	 * even if this request later fails.
	 */
	public void requestMerchantInfo(final Context context, final Long userid, final Long merchantId, final String isMainMerchant, final String ticket, final String username, final String password, final int remPwdCb, final String signDif, final LoginCallback callback) {
		UserPrefs userPrefs = new UserPrefs(context, "sessionmap");
		userPrefs.clear();

		long const_timestamp = new Date().getTime();
		RequestParams reqParams = new RequestParams();
		// Holds the same five fields, in the same order and with the same values, as the query
		// string below. The signature is computed over these pairs and then appended as signMsg.
		BasicNameValuePair[] signParams = {
				new BasicNameValuePair("merchantId", String.valueOf(merchantId)),
				new BasicNameValuePair("appTime", String.valueOf(const_timestamp)),
				new BasicNameValuePair("ticketId", ticket),
				new BasicNameValuePair("userId", userid.toString()),
				new BasicNameValuePair("isReqDif", "1")
		};

		// Signed query string, encrypted as a whole below
		String sign = "merchantId=" + merchantId + "&appTime=" + const_timestamp + "&ticketId=" +
				ticket + "&userId=" + userid + "&isReqDif=1&signMsg=" + ErrorHandler.sign(signParams, KeyProvider.getPrivateKey());

		try {
			// The whole signed query string is encrypted as a single value with the fixed key
			// string, not field by field.
			reqParams.b("paramStrs", RsaUtil.encrypt(sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB"));
			// A fresh random number is sent with every call, so two otherwise identical requests
			// still differ.
			reqParams.b("r", String.valueOf(Math.random()));
		} catch (Exception e) {
			LogUtil.error(e.getMessage(),e);
			// Encryption failure ends the call here, and no request is sent.
			showErrorDelayed(context, "登陆参数加密失败，请稍后再试!", callback);
			return;
		}


		HttpUtils httpUtils = new HttpUtils();
		httpUtils.a(10000L);
		httpUtils.a(HttpRequest.HttpMethod.POST, "https://seller.store.example/app/home/getMerchantInfo.do", reqParams, new MerchantInfoCallback(this, context, callback, username, password, remPwdCb, ticket, merchantId, userid, isMainMerchant, signDif));

	}

	/**
	 * The checks run in this order: ticketId, signDif, a non-empty user string, then merchantId
	 * and id inside the parsed user. The first one that fails shows its message and stops.
	 */
	final void handleUserInfo(final Context context, final JSONObject json, final String username, final String password, final int remPwdCb, final LoginCallback callback) {
		try {

			if (json.isNull("ticketId")) {
				showErrorDelayed(context, "ticket为空，登陆失败！", callback);
				return;
			}

			if (json.isNull("signDif")) {
				showErrorDelayed(context, "signDif为空，登陆失败！", callback);
				return;
			}

			if (StringUtils.isEmpty(json.getString("user"))) {
				showErrorDelayed(context, "获取用户信息失败!", callback);
				return;
			} else {
				// The user field holds JSON text and is parsed a second time here. If it is not an
				// object, the cast below throws, the outer catch only logs it, and the callback is
				// never told.
				Object userObj = new JSONTokener(json.getString("user")).nextValue();

				String signDif = json.getString("signDif");
				String ticket = json.getString("ticketId");

				JSONObject userJ = (JSONObject) userObj;

				if (userJ.isNull("merchantId")) {
					// A user with no merchantId gets a message asking them to register as a
					// merchant, and no merchant request is made.
					showErrorDelayed(context, "请先注册成为示例商城商家并完成商家入驻流程！", callback);
					return;
				}

				if (userJ.isNull("id")) {
					showErrorDelayed(context, "用户ID为空！", callback);
					return;
				}

				Long userid = userJ.getLong("id");

				Long merchantId = userJ.getLong("merchantId");

				String isMainMerchant = userJ.getString("isMainMerchant");

				requestMerchantInfo(context, userid, merchantId, isMainMerchant, ticket, username, password, remPwdCb, signDif, callback);
			}


		} catch (Exception ex) {
			// Any parse or missing-key error ends up here and is logged, with no message shown to
			// the user.
			LogUtil.error(ex.getMessage(), ex);
		}
	}


	public void bindInputListeners() {
		accountInput.addTextChangedListener(new AccountTextWatcher(this));
		passwordInput.addTextChangedListener(new AccountTextWatcher(this));

		accountInput.setOnItemClickListener(new AccountSelectListener(this));
	}

	@OnClick(R.id.loginBtn)
	public void loginBtnOnclick(View v) {
		// The progress dialog is shown before the request starts and stored in the field.
		progressDialog = DialogUtil.showProgress((Context) this, "加载中，请稍候……");

		int rememberPasswordSelected = rememberPasswordBox.isChecked() ? 1 : 0;

		// Both inputs are trimmed, so spaces around the account or password are never sent.
		requestLogin(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), rememberPasswordSelected, this, new LoginResultHandler(this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects the annotated views, which must happen before they are used below.
		ViewUtils.inject(this);

		// InitRunnable runs 100 ms later on the main thread, after onCreate has returned.
		handler.postDelayed(new InitRunnable(this), 100);
		loadSavedAccounts();
		// accountNames stays null when the User check fails, so in that case no drop-down adapter
		// is set.
		if (accountNames != null && accountNames.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, accountNames);
			accountInput.setAdapter(adapter);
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

		StatService.onResume(this);
	}

	/**
	 * Keyed by login name, so duplicate rows collapse and the last password read wins.
	 */
	private Map<String, String> savedAccounts = new HashMap<String, String>();

	public void loadSavedAccounts() {
		try {
			DbUtils db = DbUtils.a(this);
			db.b(true);
			if (db.c(User.class)) {
				List<User> userList = db.a(User.class);
				for (User user : userList) {
					savedAccounts.put(user.getLoginName(), user.getPassword());
				}

				accountNames = new String[savedAccounts.size()];
				// Names come out in HashMap order, so the drop-down order is not fixed.
				savedAccounts.keySet().toArray(accountNames);
			}

		} catch (DbException e) {
			LogUtil.error(e.getMessage(), e);
		}
	}

	private String[] accountNames = null;

	@Override
	public void onTranResult(TranObject tran) {

	}

	final void showErrorDelayed(final Context context, final String errorMessage, final LoginCallback callback) {
		// new Handler() binds to the calling thread's looper, and DelayedToast runs 2000 ms later
		// with the message and callback.
		new Handler().postDelayed(new DelayedToast(this, context, errorMessage, callback), 2000);
	}
}
